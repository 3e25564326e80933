/*
 * Shows a paged list of account log entries above a header with the current balance. The list
 * holds points records when the launching intent sets typeID 1, and income and expense details
 * otherwise. run() requests one page using pageIndex, pageSize and typeID, retries once after
 * re-login on a timeout message, and posts the result state to handler. handleMessage reads the
 * shared data field and uses listType, set before each request, either to replace the list
 * (initial load, pull-to-refresh) or to append to it (scrolling to the footer). loadState and
 * totalPage keep footer paging from starting a request while one is pending or past the last page.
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
import com.evrorix.adapter.CUAmountLogAdapter;
import com.evrorix.bean.CUAmountLogInfo;
import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.RefreshListView;

import java.util.ArrayList;

public class CUAmountLogList extends BaseActivity {
	/**
	 * loadState guards footer paging: the scroll listener acts only in STATE_IDLE and switches to
	 * STATE_LOAD until handleMessage finishes the page.
	 */
	private static final int STATE_IDLE = 1;
	private static final int STATE_LOAD = 2;
	private int loadState;
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	private TextView listnotdatatext;
	private TextView order_price;
	private TextView order_price_ext;
	private TextView order_detail_title;
	private TextView order_price_get;
	
	private DataInfo data = new DataInfo();
	/**
	 * currType selects the request run() makes; only ListInfo issues one, so any other value just
	 * resends the previous data's state.
	 */
	private int currType = ListInfo;
	private static final int ListInfo = 0;
	private static final int SaveInfo = 1;
	private static final int GetInfo = 2;
	private LinearLayout listnotdata;
	private LinearLayout listnotdatabox;

	private CUAmountLogAdapter orderAdapter;
	private int listType;
	/**
	 * listType tells handleMessage whether the fetched page replaces the list (INITLIST, REFRESH)
	 * or is appended to it (LOADMORE).
	 */
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;
	private int dataId;
	private ArrayList<CUAmountLogInfo> CUAmountLogInfoList = new ArrayList<CUAmountLogInfo>();
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private View listView_footer;
	private RefreshListView listView;

	private CUAmountLogInfo _CUAmountLogInfo = new CUAmountLogInfo();
	/**
	 * pageIndex is 1-based; totalPage stays 0 until a successful response, so footer paging cannot
	 * start before the first page arrives.
	 */
	private int pageSize = 15;
	private int pageIndex = 1;
	private int totalPage = 0;
	private int typeID=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_loglist_layout);
		// setView must run before initListView, because it reads typeID from the intent and finds
		// listView, and initListView passes typeID to the adapter and configures listView.
		setView();
		initListView();
		loadListData();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		typeID = getIntent().getIntExtra("typeID", typeID);
		listView = (RefreshListView) findViewById(R.id.data_listview);
		listnotdata = (LinearLayout) findViewById(R.id.listnotdata);
		listnotdatabox = (LinearLayout) findViewById(R.id.listnotdatabox);
		listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);
		order_price = (TextView) findViewById(R.id.order_price);
		order_price_ext = (TextView) findViewById(R.id.order_price_ext);
		order_price_get = (TextView) findViewById(R.id.order_price_get);
		order_detail_title = (TextView) findViewById(R.id.order_detail_title);
		// The balance shown excludes a held earnest amount and is floored at zero: a balance of
		// 100 with earnest 30 shows 70, while with earnest 120 the result -20 becomes 0.
		float amount=userAmount.getUserAmount();
		if(userAmount.getHasEarnest()==1&&userAmount.getEarnestMoney()>0){
			amount=amount-userAmount.getEarnestMoney();
		}
		if(amount<0){
			amount=0;
		}
		// typeID 1 switches the header to points: the withdraw link is hidden and the points value
		// is shown as a whole number. Any other typeID shows the adjusted balance and makes the
		// withdraw link open CUAmountBankGetPrice.
		if(typeID==1){
			titleTxt.setText("积分记录");
			order_price_get.setVisibility(View.GONE);
			order_price_ext.setText("积分");
			order_price.setText((int) userAmount.getUserIntegral()+"");			
			order_detail_title.setText("积分明细");
		}else{
			titleTxt.setText("收支明细");
			order_price.setText("￥" + FloatUnit.toString(amount));
			order_price.setTextColor(getResources().getColor(R.color.red_make));
			order_price_get.setOnClickListener(new View.OnClickListener(){
			@Override
				public void onClick(View v) {
					Intent intent=new Intent(CUAmountLogList.this,CUAmountBankGetPrice.class);
					startActivity(intent);
				}
				
			});
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		}
	}

	@Override
	public void run() {
		if (currType == ListInfo) {
			// Parameters are passed as alternating name and value strings.
			String[] values = new String[] { "pageIndex", pageIndex + "","pageSize", pageSize + "","typeID", typeID + "" };
			data = RequestUrl.common(this, "logamountlist", values);
			// A failure whose message contains 超时 (timeout) triggers a login with the stored
			// account, password and flag. Only if that succeeds is the same page requested once
			// more; otherwise the login result becomes data.
			if (data.getState() == 0&&!StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo
						.getPwd(),userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "logamountlist", values);
				}
			}
		}
		// The result state becomes the message code, so handleMessage treats 0 as failure and any
		// other value as success, reading everything else from the shared data field.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0) {
				// On success the message carries a total, which StringUnit.getSize turns into
				// totalPage together with pageSize.
				totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()),pageSize);
			}
			// Rows are parsed before branching, so even on failure an initial load replaces the
			// list with whatever this returns.
			ArrayList<CUAmountLogInfo> tempList = JsonData.getAmountInfos(CUAmountLogList.this, data.getData());
			if (msg.what==0) {
				if (listType == INITLIST) {
					if (loading != null) {
						loading.dismiss();
					}
					CUAmountLogInfoList.clear();
					CUAmountLogInfoList = tempList;
					orderAdapter.addInfoList(CUAmountLogInfoList, true);
				}
				listView.onRefreshComplete(getString(R.string.refresh_update_time)+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
				listView.setSelection(0);
				if(data!=null){
					String getmsg=data.getMessage();
					// Failure texts are shown unless they contain 没有找到 (not found); that case only
					// leads to the empty view below.
					if(!StringUnit.isNullOrEmpty(getmsg)&&getmsg.indexOf("没有找到")==-1){
						showText(getmsg,false);
					}
				}
				if (listType == LOADMORE) {
					// A failed next page keeps the rows shown; the footer asks for that page again.
					pageIndex--;
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
					loadState=STATE_IDLE;
				} else {
					// A failed initial load or refresh hides the list behind the empty view, whose
					// box reloads from page one when tapped.
					setListDispaly(false,"暂无数据！");
				}
			}else{
				setListDispaly(true);
				switch (listType) {
				case INITLIST:
					if (loading != null) {
						loading.dismiss();
					}
					loadState=STATE_IDLE;
					CUAmountLogInfoList.clear();
					CUAmountLogInfoList = tempList;
					orderAdapter.addInfoList(CUAmountLogInfoList, true);
					break;
				case REFRESH:
					listView.onRefreshComplete(getString(R.string.refresh_update_time)+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					listView.setSelection(0);
					CUAmountLogInfoList.clear();
					CUAmountLogInfoList = tempList;
					orderAdapter.addInfoList(CUAmountLogInfoList, true);
					loadState=STATE_IDLE;
					break;
				case LOADMORE:
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);					
					// Appending keeps the earlier pages; the adapter gets false here and true on
					// the paths that replace the list.
					CUAmountLogInfoList.addAll(tempList);
					orderAdapter.addInfoList(CUAmountLogInfoList, false);
					loadState=STATE_IDLE;
					break;
				}
			}
		};
	};
	
	/**
	 * 初始化底部加载状态布局
	 */
	private void initListView() {
		listView_footer = getLayoutInflater().inflate(R.layout.listview_footer,null);
		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);
		float pxdp = this.getResources().getDimension(R.dimen.space_size80);
		orderAdapter = new CUAmountLogAdapter(this, pxdp,new OnMyClickListener(){
			@Override
			public Boolean onMyClick(String clickName) {
				// A non-empty text from the adapter is shown, and then the list reloads from page
				// one.
				if(!StringUnit.isEmpty(clickName)){
					showText(clickName);
					loadListData();
				}				
				return false;
			}
		},new OnMyItemClickListeners() {
			@Override
			public void onMyItemClick(int position, Bundle postionBundle) {
				boolean hasOrder=false;
				postionBundle.getInt("type");
				int _orderId=postionBundle.getInt("orderID");
				// The tapped row is matched by id against the loaded list. On a match it becomes
				// the selected entry and dataId; otherwise an error text is shown and the previous
				// selection stays.
				for(CUAmountLogInfo oInfo:CUAmountLogInfoList){
					if(oInfo.getId()==_orderId){
						_CUAmountLogInfo=oInfo;
						_orderId=oInfo.getId();
						hasOrder=true;
						break;
					}
				}
				if(!hasOrder){
					showText("选择项出错了，请重新选择订单！!");
					return;
				}
				dataId=_orderId;
			}
		},typeID);
		listView.addFooterView(listView_footer);
		listView.setAdapter(orderAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Both scroll callbacks are forwarded to the list itself before the paging logic
				// runs.
				listView.onScrollStateChanged(view, scrollState);
				// The bottom counts as reached when scrolling stops with the last row, the footer,
				// in view.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
					listView_footer.setVisibility(View.VISIBLE);
					// Only STATE_IDLE acts, so further scrolls while a page is loading start no
					// second request.
					switch (loadState) {
					case STATE_IDLE:
						loadState = STATE_LOAD;
						// With pageIndex 1 and totalPage 3 this loads page 2. At page 3 nothing
						// loads and the footer shows the load-over text; with a single page the
						// footer text is hidden instead.
						if (pageIndex < totalPage) {
							pageIndex++;
							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar.setVisibility(View.VISIBLE);
							listType=LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						} else {
							loadState = STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							if (totalPage > 1) {
								listView_footer_more.setText(R.string.load_over);
							} else {
								listView_footer_more.setVisibility(View.GONE);
							}
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listType=REFRESH;
				// Pull-to-refresh restarts at page 1, and handleMessage then replaces the list.
				pageIndex=1;
				refresh();
			}
		});
	}
		
	/**
	 * 加载数据
	 */
	private void loadListData() {
		listType = INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}
	private void setListDispaly(boolean hasData){
		setListDispaly(hasData,"暂无数据!");
	}
	/**
	 * Showing data removes the empty box's click listener, so tapping it no longer triggers a
	 * reload.
	 */
	private void setListDispaly(boolean hasData,String textstr){
		if(hasData){
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			listnotdatabox.setOnClickListener(null);
		}else{
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(textstr);
			listnotdatabox.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					loadListData();
				}	
			});
		}		
	}
	
	private void refresh() {
		// Without a connection no request is made and a notice is shown instead; with one,
		// currType is reset to ListInfo so run() performs the list request.
		if (NetWork.haveNetworkConnection(this)) {
			currType = ListInfo;
			loadData(0);
		} else {
			this.showText(R.string.open_net,false);
		}
	}
	

}
