/*
 * Shows the paged list of quotes that workers have sent for one order, which arrives as the
 * "model" extra, and lets the user pull to refresh or scroll to the end to fetch the next page.
 * Each fetch sets listType and pageIndex, then runs run() on a worker thread. run() calls the
 * orderquotelist request, logs in again once if the server reports a timeout, and posts the
 * returned state to handler. The handler replaces or appends rows in the adapter according to
 * listType and resets loadState so the next page can be asked for. isResult goes back to the
 * caller whenever the screen closes.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.adapter.CUQuoteAdapter;
import com.evrorix.bean.CUQuoteInfo;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.imp.OnMyClickListeners;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.RefreshListView;

import java.util.ArrayList;

public class CUQuoteActivity extends BaseActivity {
	private static final int ListInfo = 1;
	// 初始化列表
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;
	private static final int SetPrice = 0;
	private RefreshListView listView;
	static final int STATE_IDLE = 1;
	static final int STATE_LOAD = 2;
	/**
	 * Guards the footer loader: it is STATE_LOAD while a next-page request is pending, so further
	 * scroll-to-end events don't start a second request.
	 */
	private int loadState;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private TextView titleTxt;
	private Button sureBtn;
	private LinearLayout listnotdata;
	private LinearLayout listnotdatabox;
	private TextView listnotdatatext;
	private ImageButton backBtn;
	private CUQuoteAdapter orderAdapter;
	private DataInfo data = new DataInfo();
	private OrderUserModel orderinfo;
	/**
	 * Picks the branch in both run() and handler; only ListInfo is ever assigned here.
	 */
	private int currType = ListInfo;
	private int listType;
	/**
	 * Handed back on every exit path. It becomes RESULT_OK after a non-empty adapter click text or
	 * a type-1 item result.
	 */
	private int isResult=RESULT_CANCELED;
	private ArrayList<CUQuoteInfo> CuQuoteList = new ArrayList<CUQuoteInfo>();
	@SuppressWarnings("unused")
	private CUQuoteInfo _CUOrderInfo = new CUQuoteInfo();
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Set only from a successful reply; while it is still zero, the scroll loader treats the list
	 * as having no further page.
	 */
	private int totalPage;
	private int autofinish=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuquote_layout);
		setView();
		// setView finishes at once when no order was passed and leaves the views unbound, so list
		// setup and loading must be skipped.
		if (isFinishing()) {
			return;
		}
		initListView();
		loadListData();
	}

	@SuppressWarnings("serial")
	private void setView() {
		// The order whose quotes are listed; its id is sent as the orderid parameter.
		orderinfo = (OrderUserModel) getIntent().getSerializableExtra("model");
		if (orderinfo == null) {
			this.setResult(isResult);
			finish();
		} else {
			// An autofinish of 1 makes a type-1 item result close this screen at once; any other
			// value keeps it open.
			this.autofinish=getIntent().getIntExtra("autofinish", autofinish);
			backBtn = (ImageButton) findViewById(R.id.top_layout_back);
			sureBtn = (Button) findViewById(R.id.top_layout_sure);
			titleTxt = (TextView) findViewById(R.id.top_layout_title);
			titleTxt.setText("报价师傅");
			backBtn.setOnClickListener(this);
			sureBtn.setOnClickListener(this);
			sureBtn.setBackgroundResource(R.drawable.help);

			listnotdata = (LinearLayout) findViewById(R.id.listnotdata);
			listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);
			listnotdatabox = (LinearLayout) findViewById(R.id.listnotdatabox);

			listView = (RefreshListView) findViewById(R.id.invite_right_listview);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			this.setResult(isResult);
			this.finish();
			break;
		}
	}

	@Override
	public void run() {
		switch (currType) {
		case ListInfo:// 获取列表信息
		{
			// Parameters go as alternating name/value pairs; pageIndex was already set by the
			// caller, e.g. 2 for the second page.
			String[] arrValues = { "pageIndex", pageIndex + "", "pageSize",
					pageSize + "", "orderid", orderinfo.getId()
							+ "" };

			data = RequestUrl.common(this, RequestUrl.headServer,
					"orderquotelist", arrValues, 0);
			// /过期重新登录
			if (data.getState() == 0
					&& !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				// 重新登录
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				// The request is retried once, and only if the login succeeded; otherwise the
				// failed login reply is what the handler sees.
				if (data.getState() == 1) {
					data = RequestUrl.common(this, RequestUrl.headServer,
							"orderquotelist", arrValues, 0);
				}
			}
			break;
		}

		}
		// The reply state becomes msg.what: 0 is read as failure or no rows, any other value as
		// success. The handler takes the rows from the shared data field, not from the message.
		handler.sendEmptyMessage(data.getState());
	}
	@Override
	public void onBackPressed() {
		this.setResult(isResult);
		super.onBackPressed();
	}
	/**
	 * Starts over from page 1 as a first load with a progress dialog, unlike the pull-to-refresh
	 * path.
	 */
	private void loadListData() {
		listType = INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			switch (currType) {
			case ListInfo: {
				// On success the server's message carries the total row count, turned into a
				// page count; for example 23 rows with pageSize 10 gives 3 pages under the usual
				// ceiling division.
				if (msg.what != 0) {
					totalPage = StringUnit.getSize(
							StringUnit.toInt(data.getMessage()), pageSize);
				}
				// Rows are parsed on both branches, so a failed first load still replaces the list
				// with whatever the reply carried.
				ArrayList<CUQuoteInfo> tempList = JsonData
						.getQuoteInfos(CUQuoteActivity.this, data.getData());
				if (msg.what == 0) {
					switch (listType) {
					case INITLIST:
						if (loading != null) {
							loading.dismiss();
						}
						CuQuoteList.clear();
						// The field now points at the parsed list itself, so later LOADMORE
						// appends go into this object.
						CuQuoteList = tempList;
						orderAdapter.addInfoList(CuQuoteList, true);
						break;
					case LOADMORE:
						// A next page that fails keeps the rows shown; the footer asks for it again.
						pageIndex--;
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						loadState = STATE_IDLE;
						break;
					}
					// Runs for every failure type, so a pending pull-to-refresh is ended even
					// though REFRESH has no case above.
					listView.onRefreshComplete(getString(R.string.refresh_update_time)  + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					listView.setSelection(0);
					if (data != null) {
						String getmsg = data.getMessage();
						if (!StringUnit.isNullOrEmpty(getmsg)) {
							// The server's message is shown unless it is the not-found text, since
							// the placeholder below already explains an empty list.
							if (getmsg.indexOf("没有找到") == -1) {
								showText(getmsg, false);
							}
						}

					}
					// A failed first load or refresh swaps the list for the placeholder; a failed
					// next page keeps the rows.
					if (listType != LOADMORE) {
						setListDispaly(false, "此订单还没有师傅报价！");
					}
				} else {
					setListDispaly(true);
					switch (listType) {
					case INITLIST:
						if (loading != null) {
							loading.dismiss();
						}
						loadState = STATE_IDLE;
						CuQuoteList.clear();
						CuQuoteList = tempList;
						orderAdapter.addInfoList(CuQuoteList, true);
						break;
					case REFRESH:
						listView.onRefreshComplete(getString(R.string.refresh_update_time)  + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						listView.setSelection(0);
						CuQuoteList.clear();
						CuQuoteList = tempList;
						orderAdapter.addInfoList(CuQuoteList, true);
						loadState = STATE_IDLE;
						break;
					case LOADMORE:
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						
						// Appending keeps earlier pages; e.g. page 1 with 10 rows plus page 2 with
						// 3 rows leaves 13.
						CuQuoteList.addAll(tempList);
						orderAdapter.addInfoList(CuQuoteList,false);
						loadState = STATE_IDLE;
						break;
					}
				}
				break;
			}
				

			}
		}
	};

	private void refresh() {
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			// Runs run() off the main thread; its result comes back through handler.
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}

	/**
	 * Same as the pull-to-refresh listener: page 1, REFRESH, and no progress dialog.
	 */
	private void reLoad() {
		listType = REFRESH;
		pageIndex = 1;
		refresh();
	}

	private void setListDispaly(boolean hasData) {
		setListDispaly(hasData, "暂无数据!");
	}

	private void setListDispaly(boolean hasData, String textstr) {
		if (hasData) {
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			listnotdatabox.setOnClickListener(null);
		} else {
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(textstr);
			// While the placeholder is shown, tapping it retries the first load.
			listnotdatabox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadListData();
				}
			});
		}
	}

	private void initListView() {

		LayoutInflater layoutInflater = getLayoutInflater();
		listView_footer = layoutInflater.inflate(R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);

		// Adapter callbacks. A non-empty click text marks the result OK, is shown, and reloads
		// from page 1 when refresh is set. An item result shows its msg and, for type 1, marks OK
		// and may close the screen.
		float pxdp = getResources().getDimension(R.dimen.space_size80);
		orderAdapter = new CUQuoteAdapter(this, pxdp,
				new OnMyClickListeners() {

					@Override
					public Boolean onMyClick(String text, boolean refresh) {
						Boolean b = false;
						if (!StringUnit.isEmpty(text)) {
							isResult=RESULT_OK;
							showText(text);
							if (refresh) {
								loadListData();
							}
							b = true;
						}
						return b;
					}
				}, new OnMyItemClickListeners() {

					@Override
					public void onMyItemClick(int id, Bundle value) {
						int type = value.getInt("type");
						showText(value.getString("msg"));
						if (type == 1) {
							isResult=RESULT_OK;
							if(autofinish==1){
								CUQuoteActivity.this.setResult(isResult);
								finish();
							}
								
						}
					}
				});
		listView.addFooterView(listView_footer);
		listView.setAdapter(orderAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Forwarded so RefreshListView can keep its own pull-to-refresh state.
				listView.onScrollStateChanged(view, scrollState);
				// The footer is the last position, so this fires once scrolling stops with the
				// footer in view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					listView_footer.setVisibility(View.VISIBLE);

					if (loadState == STATE_IDLE) {
						loadState = STATE_LOAD;
						// 下拉到底部时自动加载更多
						if (pageIndex < totalPage) {
							// Example: pageIndex 1 of totalPage 3 becomes 2; if that page fails,
							// the handler steps it back to 1.
							pageIndex++;
							listView_footer_more
									.setText(R.string.progress_loading);
							listView_footer_ProgressBar
									.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						}else{
							loadState = STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							// With more than one page the footer says everything is loaded; with
							// one page or none its text is hidden.
							if (totalPage>1) {
								listView_footer_more
								.setText(R.string.load_over);
							}else{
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
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}
}
