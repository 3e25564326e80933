/*
 * Shows a paged, pull-to-refresh list of masters, or of companies when the vt extra is 2, for the
 * id passed in the id extra. Each request runs on a worker thread through run(), which fills the
 * shared data field and posts the reply state to handler. On the main thread, handler parses the
 * page, recomputes totalPage and gives the items to the adapter in a way chosen by listType.
 * listType must be set before every request, because the handler uses it to decide how to finish
 * the load. loadState stops a second load-more from starting while one is pending, and tapping a
 * row records the matching uid.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.adapter.CUMasterAdapter;
import com.evrorix.bean.CUMasterInfo;
import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.RefreshListView;

import java.util.ArrayList;

/** 推荐师傅或企业选择Activity
 * 
 */
public class CUMasterListActivity extends BaseActivity {
	private TextView titleTxt;
	private ImageButton backBtn;
	private Button sureBtn;
	private DataInfo data;
	/**
	 * did is sent as did_id. listType tells the handler which kind of load a reply finishes.
	 * currType selects both the request built in run and the branch taken in the handler.
	 */
	private int did, listType, currType = ListInfo, totalPage;
	/**
	 * Holds the uid of the row last selected, and is set only when that uid matches an item of the
	 * current list.
	 */
	private int Uid;
	private RefreshListView listView;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private CUMasterAdapter masterListAdapter;
	/**
	 * Replaced by each successful reply, so it holds only the page most recently parsed, not every
	 * row on screen.
	 */
	private ArrayList<CUMasterInfo> CUMasterInfoList = new ArrayList<CUMasterInfo>();
	private CUMasterInfo _CUMasterInfo = new CUMasterInfo();
	private static final int ListInfo = 0;
	private static final int INITLIST = 1,REFRESH = 2,LOADMORE=3;
	/**
	 * pageIndex counts from 1 and a pull resets it to 1; pageSize is both the page_num sent and
	 * the divisor used for totalPage.
	 */
	private int pageIndex = 1,pageSize = 10;
	/**
	 * Read from the vt extra and sent as is_company; the value 2 switches the title to companies.
	 */
	private int viewType = 0;
	/**
	 * Starts at 0, which is neither state below, so scrolling to the bottom cannot start a
	 * load-more before the first reply has been handled.
	 */
	private int loadState;
	final static int STATE_IDLE = 1,STATE_LOAD = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_master_list_layout);
		setView();
		initListView();
		loadListData();
	}
	/**
	 * Also called after an adapter click, so the reply replaces the list through the same path as
	 * the first load.
	 */
	private void loadListData(){
		listType = INITLIST;
		loadData(R.string.progress_loading);
	}
	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		viewType = getIntent().getIntExtra("vt", viewType);
		titleTxt.setText("推荐师傅");
		if(viewType == 0x2){
			titleTxt.setText("推荐企业");
		}
		did = getIntent().getIntExtra("id",0);
		listView = (RefreshListView) findViewById(R.id.data_listview);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			this.finish();
			break;
		default:
			break;
		}

	}
	@Override
	public void run() {
		switch (currType) {
		case ListInfo:
			// Alternating key and value pairs; only the page, size, did and viewType vary between
			// calls.
			String[] values = new String[]{"now_page",pageIndex+"","page_num",pageSize+"","did_id",did+"","level","1","orders_num","1","success_orders_num","1","is_company",viewType+""};
			data = RequestUrl.common(this,"worder_list", values);
            // On a timeout failure the stored account logs in again, and only a login state of 1
            // repeats the same request; otherwise data holds the login reply.
            if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")){
                data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);

                switch (data.getState()) {
                    case 1:
                        data = RequestUrl.common(this, "worder_list", values);
                        break;
                    default:
                        break;
                }
            }
			break;
		default:
			break;
		}
		// data is assigned before this post, so the handler on the main thread reads this run's
		// reply; state 0 means failure and any other value is treated as success.
		handler.sendEmptyMessage(data.getState());
	}
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (loading != null)
				loading.dismiss();
			if(currType == ListInfo){
				if(msg.what == 0){
					showText(data.getMessage());
					// A failed pull or load-more ends as a reply would, so the list can load again.
					loadEnded();
				}else{
					CUMasterInfoList.clear();
					CUMasterInfoList = JsonData.getMasterInfos(CUMasterListActivity.this,data.getData());
					// The reply message carries the total item count, and the totalPage derived
					// from it and pageSize decides whether the scroll listener may fetch further
					// pages.
					totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()), pageSize);
					if(msg.what == 0){
						if(listType == INITLIST){
							if (loading != null)
								loading.dismiss();
							masterListAdapter.addInfoList(CUMasterInfoList,1);
						}
						if(data != null){
							String getmsg = data.getMessage();
							if(!StringUnit.isNullOrEmpty(getmsg)){
								showText(getmsg);
							}else{
								showText("没有数据！");
							}
						}
					}else{
						// Refresh and the first load pass mode 1 to the adapter and load-more
						// passes 0; each case sets loadState back to idle so scrolling can fetch
						// again.
						switch (listType) {
						case REFRESH:
							listView.onRefreshComplete(getString(R.string.refresh_update_time)+""
									+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
							// Returns to the top because a refreshed list starts again at page 1.
							listView.setSelection(0);
							masterListAdapter.addInfoList(CUMasterInfoList,1);
							loadState = STATE_IDLE;
							break;
						case INITLIST:
							if (loading != null)
								loading.dismiss();
							loadState = STATE_IDLE;
							masterListAdapter.addInfoList(CUMasterInfoList,1);
							break;
						case LOADMORE:
							listView_footer_more
							.setText(R.string.load_more);
							listView_footer_ProgressBar
									.setVisibility(View.GONE);
							masterListAdapter.addInfoList(CUMasterInfoList,0);
							loadState = STATE_IDLE;
							break;
						default:
							break;
						}
					}
				}
			}else{
				if(msg.what == 0){
					showText(data.getMessage());
				}else{
					showText(R.string.send_code_success);
					finish();
				}
			}
		}
	};
	/**
	 * 初始化底部加载更多
	 * 
	 */
	private void initListView() {
		listView_footer = getLayoutInflater().inflate(
				R.layout.listview_footer,null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);
		float pxdp = getResources().getDimension(R.dimen.space_size80);
		masterListAdapter = new CUMasterAdapter(CUMasterListActivity.this,pxdp,
				new OnMyClickListener() {

					@Override
					public Boolean onMyClick(String text) {
						// Returns true only for non-empty text, which is shown and then followed
						// by a fresh first-page load.
						Boolean b = false;
						if(!StringUnit.isEmpty(text)){
							showText(text);
							loadListData();
							b = true;
						}
						return b;
					}
				},new OnMyItemClickListeners() {
					
					@Override
					public void onMyItemClick(int id, Bundle value) {
						boolean hasOrder = false;
						// The uid from the row's bundle is looked up only in the most recently
						// parsed page; with no match a message is shown and Uid keeps its old
						// value.
						int _uid = value.getInt("uid");
						for (CUMasterInfo oInfo : CUMasterInfoList) {
							if(oInfo.getUid() == _uid){
								_CUMasterInfo = oInfo;
								_uid = oInfo.getUid();
								hasOrder = true;
								break;
							}
						}
						if(!hasOrder){
							showText("选择项出错了，请重新选择订单！!");
							return;
						}else{
							Uid = _uid;
						}
					}
				});

		listView.addFooterView(listView_footer);
		listView.setAdapter(masterListAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh header keeps tracking the scroll.
				listView.onScrollStateChanged(view, scrollState);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					listView_footer.setVisibility(View.VISIBLE);
					// 判断滚动到底部
                    if (loadState == STATE_IDLE) {
                        loadState = STATE_LOAD;
                        // Example: with pageIndex 2 and totalPage 3, page 3 is requested; on the
                        // next scroll 3 < 3 fails and the footer shows load_over instead.
                        if (pageIndex < totalPage) {

                            pageIndex++;
                            listView_footer_more
                                    .setText(R.string.progress_loading);
                            listView_footer_ProgressBar.setVisibility(View.VISIBLE);
                            listType = LOADMORE;
                            loadState = STATE_LOAD;
                            refresh();

                        } else {
                            loadState = STATE_IDLE;
                            listView_footer_ProgressBar
                                    .setVisibility(View.GONE);
                            if (totalPage > 1) {
                                listView_footer_more
                                        .setText(R.string.load_over);
                            } else {
                                // With a single page there is nothing further to announce, so the
                                // footer text is hidden.
                                listView_footer_more.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull always restarts from page 1, and its reply replaces the list and closes
				// the header.
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}
	
	/**
	 * The request runs on a new thread using this activity's run(); with no network, a message
	 * is shown and the pull or the load-more ends here.
	 */
	private void refresh() {
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			Thread thread = new Thread(CUMasterListActivity.this);
			thread.start();
		} else {
			showText(R.string.open_net);
			loadEnded();
		}
	}

	/** Ends a pull or a load-more that got no page, so the list can load again. */
	private void loadEnded() {
		if(listType == REFRESH){
			listView.onRefreshComplete(getString(R.string.refresh_update_time)+""
					+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
		}else if(listType == LOADMORE){
			// Undoes the increment made by the scroll listener, so the next scroll to the bottom
			// asks for the same page again.
			pageIndex--;
			listView_footer_more.setText(R.string.load_more);
			listView_footer_ProgressBar.setVisibility(View.GONE);
		}
		loadState = STATE_IDLE;
	}
}
