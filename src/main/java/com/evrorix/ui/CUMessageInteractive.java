/*
 * Shows a paged list of interactive items from the server's interactivelist request, with
 * pull-to-refresh and a load-more step when the list is scrolled to its end. Each load sets
 * listType (initial, refresh or more); refresh() starts a thread on this activity's run(), which
 * requests page pageIndex of pageSize items, logs in again once on a timeout message, and posts
 * the reply state to handler. The reply is shared through the data field: run writes it before
 * posting, and handleMessage reads it on the UI thread to replace or extend the rows, update
 * totalPage and reset loadState. The back button and the back key both return isResult as the
 * result code.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.adapter.CUInteractiveAdapter;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.InteractiveModel;
import com.evrorix.imp.MyAdapterOperateListener;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.RefreshListView;

import java.util.ArrayList;

/**
 * 相互动态
 */
public class CUMessageInteractive extends BaseActivity {
	private RefreshListView listView;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private LinearLayout listnotdata,listnotdatabox;
	private TextView listnotdatatext;
	private CUInteractiveAdapter orderAdapter;
	/**
	 * Rows currently shown; replaced by the parsed page on initial load and refresh, and extended
	 * by each page loaded at the list end.
	 */
	private ArrayList<InteractiveModel> modelList=new ArrayList<InteractiveModel>();
	private InteractiveModel _InteractiveModel=new InteractiveModel();
	
	/**
	 * Reply of the latest request; run writes it on the request thread before sending the message,
	 * and handler reads it afterwards.
	 */
	private DataInfo data=new DataInfo();

	private TextView titleTxt;
	private ImageButton backBtn;
	private Button sureBtn;
	
	private int pageSize = 10;
	/**
	 * 1-based page number sent as pageIndex; raised before a load-more request and lowered again
	 * if that request cannot start or fails.
	 */
	private int pageIndex = 1;
	/**
	 * Page count derived from the server's item count; it stays 0 until a reply with data arrives,
	 * and while 0 the load-more branch cannot request a page.
	 */
	private int totalPage = 0;
	private int listType,dataId;
    /**
     * Result code handed to setResult on both back paths.
     */
    private int isResult=0;	
	//初始化加载
	private static final int INITLIST = 1;
	//刷新
	private static final int REFRESH = 2;
	//加载更多
	private static final int LOADMORE = 3;
	// 非加载状态
	private static final int STATE_IDLE = 1;
	// 加载状态
	private static final int STATE_LOAD = 2;
	// 当前加载状态
	private int loadState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_interactive_layout);
		setView();
		initListView();
		// Initial load; 0 goes to loadData where the no-argument form passes
		// R.string.progress_loading.
		loadListData(0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		setResult(isResult);
		super.onBackPressed();
	}
	private void setView(){
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		backBtn.setOnClickListener(this);
		
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("待处理信息");
		listnotdata=(LinearLayout)findViewById(R.id.listnotdata);
		listnotdatabox=(LinearLayout)findViewById(R.id.listnotdatabox);
		listnotdatatext= (TextView)findViewById(R.id.listnotdatatext);
	}
	//设置List数据
	private void initListView() {
		listView=(RefreshListView)findViewById(R.id.message_listview_layout);
		
	    //添加列表底部加载更多的视图
	    listView_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
	    listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
	    listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);
		// getDimension returns the resource size already converted to pixels.
		float pxdp=getResources().getDimension( R.dimen.space_size100);
		
		// A non-empty string from the adapter callback is shown and followed by an initial-type
		// reload.
		orderAdapter=new CUInteractiveAdapter(this, pxdp, new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String str) {
				if(!StringUnit.isEmpty(str)){
					showText(str);
					loadListData();
				}
				return false;
			}			
		},new OnMyItemClickListeners() {			
			@Override
			public void onMyItemClick(int type, Bundle bundle) {
				
			}
		}, new MyAdapterOperateListener() {				
			@Override
			public void onAdapterOperate(int operateType) {
			}
		});		
		// The footer is added before setAdapter, the order ListView on older Android releases
		// requires for footers.
		listView.addFooterView(listView_footer);
		listView.setAdapter(orderAdapter);
		// 给ListView控件设置滚动事件监听器(实现下拉时异步加载更多的效果)
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				// 实现刷新回复默认状态的效果
				listView.onScrollStateChanged(view, state);
				// 状态滚动闲置
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 最后一个可见条目的索引值是否等于adapter的中条目的总个数减一，
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// The footer row counts in getCount, so this matches when the list rests
						// with its last row, the footer, in view.
						listView_footer.setVisibility(View.VISIBLE);
						// 处于非加载数据状态
						if (loadState == STATE_IDLE) {
							// The state is claimed before the page check, so an idle event while a
							// request runs finds STATE_LOAD and does nothing.
							loadState = STATE_LOAD;
							// 判断当前加载数据的位置没有大于或者等于（最后带有加载）信息的总页数
							if (pageIndex < totalPage) {
								// Example: with totalPage 3 and pageIndex 1 this requests page 2;
								// at pageIndex 3 the else branch runs instead.
								pageIndex++;
								listView_footer_more.setText(R.string.progress_loading);
								listView_footer_ProgressBar.setVisibility(View.VISIBLE);
								listType = LOADMORE;
								loadState = STATE_LOAD;
								refresh();
							} else {
								loadState = STATE_IDLE;
								// 设置布局视图不可见
								listView_footer_ProgressBar.setVisibility(View.GONE);
								// Only a list with more than one page shows the load-over text; a
								// single page hides the footer text.
								if (totalPage > 1) {
									listView_footer_more.setText(R.string.load_over);
								} else {
									listView_footer_more.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Forwarded so the pull-to-refresh header follows the scroll position.
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull always restarts at page 1 and does not check loadState.
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}
	// Listview刷新
	private void refresh() {
		// With no network connection the request thread is never started, so the pull or the
		// load-more ends here and the list can load again.
		if (NetWork.haveNetworkConnection(this)) {
			// run executes on this thread; its result returns through handler.
			Thread thread = new Thread(CUMessageInteractive.this);
			thread.start();
		} else {
			showText(R.string.open_net, false);
			listView.onRefreshComplete(getString(R.string.refresh_update_time)+DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
			if (listType == LOADMORE) {
				// Undoes the increment the scroll listener made before this load-more.
				pageIndex--;
				listView_footer_more.setText(R.string.load_more);
				listView_footer_ProgressBar.setVisibility(View.GONE);
			}
			loadState = STATE_IDLE;
		}
	}
	//判断是显示列表和数据无信息的界面
	private void setListDispaly(boolean ishave) {
		setListDispaly(ishave,"暂无数据！");
	}
	//判断是显示列表和数据无信息的界面
	private void setListDispaly(boolean ishave,String stringdata) {
		if(ishave){
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			// Clearing the listener stops a tap on the hidden panel from reloading.
			listnotdatabox.setOnClickListener(null);
		}else{
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(stringdata);
			listnotdatabox.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					// Tapping the empty panel starts an initial-type load.
					loadListData();
				}
			});
		}
	}
	private void updateReadCount(int count){
	}
	@Override
	public void run() {
		// Flat name/value pairs, e.g. page 2 of 10 gives {"pageIndex","2","pageSize","10"}.
		String [] valuesName={"pageIndex",pageIndex+"","pageSize",pageSize+""};
		data=RequestUrl.common(this,RequestUrl.headServer,"interactivelist",valuesName,0);
		// A failed reply whose message contains 超时 is treated as an expired session: log in with
		// the stored account and repeat the same request once, only if the login state is 1.
		if(data.getState()==0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")){
			data=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
			if(data.getState()==1){
				data=RequestUrl.common(this,RequestUrl.headServer,"interactivelist",valuesName,0);
			}
		}
		// The state of the last attempt becomes msg.what, so a failed login posts its own state
		// and leaves its reply in data.
		handler.sendEmptyMessage(data.getState());	
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Total page count is worked out from the message field of a reply with data, read as
			// an item count, together with pageSize, so the message must carry a number here.
			if (msg.what != 0)
				totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()), pageSize);
			// Parsed for every reply, since an initial-load failure also hands tempList to the
			// adapter.
			ArrayList<InteractiveModel> tempList=JsonData.getInteractiveModels(CUMessageInteractive.this, data.getData());
			// The footer is hidden on every reply; the scroll listener shows it again at the list
			// end.
			listView_footer_more.setVisibility(View.GONE);
			listView_footer_ProgressBar.setVisibility(View.GONE);
			listView_footer.setVisibility(View.GONE);
			// State 0 means no data or failure: the empty-state panel is shown, and tapping it
			// reloads from page one; a failed load-more keeps the list and its page.
			if(msg.what==0){
				if (listType == LOADMORE) {
					// Restores the page number raised before this load-more, so the next scroll
					// asks for the same page.
					pageIndex--;
				}
				loadState = STATE_IDLE;
				if (listType == INITLIST) {
					if(loading!=null){
						loading.dismiss();
					}
					modelList.clear();
					modelList=tempList;
					orderAdapter.addInfoList(modelList, true);					
				}
				listView.onRefreshComplete(getString(R.string.refresh_update_time)+DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
				listView.setSelection(0);
				if(data!=null){
					String getmsg=data.getMessage();
					// Messages containing 没有找到 are not shown; only the empty panel appears for
					// them.
					if(!StringUnit.isNullOrEmpty(getmsg) && getmsg.indexOf("没有找到")==-1){
						showText(getmsg,false);
					}
				}
				// The list stays visible only for a failed load-more; an initial or refresh
				// failure swaps in the empty panel with this text.
				setListDispaly(listType == LOADMORE, "暂时还没有您的信息！");
			}else{
				setListDispaly(true);
				switch (listType) {
				case INITLIST:
					if(loading!=null){
						loading.dismiss();
					}
					loadState = STATE_IDLE;
					modelList.clear();
					modelList=tempList;
					orderAdapter.addInfoList(modelList, true);
					break;
				case REFRESH:
					listView.onRefreshComplete(getString(R.string.refresh_update_time)+DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					// Refresh replaces the rows with page 1 and scrolls to the top.
					listView.setSelection(0);
					modelList.clear();
					modelList=tempList;
					orderAdapter.addInfoList(modelList, true);
					loadState = STATE_IDLE;
					break;
				case LOADMORE:
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
					// Load-more appends the new page to the kept rows and passes false to
					// addInfoList, where replacements pass true.
					modelList.addAll(tempList);
					orderAdapter.addInfoList(modelList, false);
					loadState = STATE_IDLE;
					break;
				}
			}
			
		}
	};
	/**
	 * Requery,查询数据
	 */
	private void loadListData(){
		// Initial-type load with the standard loading text; its reply replaces the whole list.
		listType = INITLIST;
		loadData(R.string.progress_loading);
	}
	/**
	 * Requery,查询数据
	 */
	private void loadListData(int proid){
		listType = INITLIST;
		loadData(proid);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}	
}
