/*
 * Shows the user's withdrawal records as a paged list that supports pull-to-refresh and loading
 * the next page on scroll. Each load first sets listType and pageIndex. run then fetches
 * usergetpricelist for that page, logs in and retries once after a timeout message, and posts the
 * result state to handler. handler parses the rows, replaces or extends the adapter's list
 * according to listType, and recomputes totalPage. The shared fields listType, pageIndex and
 * loadState link the scroll listener, the refresh listener and handler.
 */
package com.evrorix.ui;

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
import com.evrorix.adapter.CUAmountGetAdapter;
import com.evrorix.bean.CUAmountGetInfo;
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

public class CUAmountGetList extends BaseActivity {
	private TextView titleTxt;
	private Button sureBtn;
	private ImageButton backBtn;
	private RefreshListView listView;
	private LinearLayout listnotdata;
	private LinearLayout listnotdatabox;
	private TextView listnotdatatext;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	/**
	 * Holds INITLIST, REFRESH or LOADMORE. The caller sets it before a request, and handler reads
	 * it to decide whether to replace or append rows.
	 */
	private int listType;
	/**
	 * Holds STATE_IDLE or STATE_LOAD. The scroll listener starts a next page only while it is
	 * STATE_IDLE, and handler sets it back to idle after a successful initial or refresh load and
	 * after any next-page result.
	 */
	private int loadState;
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;
	private CUAmountGetAdapter orderAdapter;

	private DataInfo data = new DataInfo();

	private static final int ListInfo = 0;
	private static final int GetInfo = 2;
	private static final int SaveInfo = 1;

	private int dataId;

	private int currType = ListInfo;

	private static final int STATE_IDLE = 1;
	private static final int STATE_LOAD = 2;

	private ArrayList<CUAmountGetInfo> CUAmountGetInfoList = new ArrayList<CUAmountGetInfo>();
	private CUAmountGetInfo _CUAmountGetInfo = new CUAmountGetInfo();

	// 设定的分页参数
	private int pageSize = 15;
	/**
	 * The 1-based page that run requests. It is incremented before a next-page load and stepped
	 * back by handler if that page fails.
	 */
	private int pageIndex = 1;
	/**
	 * Stays 0 until a successful response, so the scroll listener finds no further page to load.
	 */
	private int totalPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_getlist_layout);
		setView();
		initListView();
		loadListData();
	}

	private void setView() {
		backBtn = (ImageButton) this.findViewById(R.id.top_layout_back);
		sureBtn = (Button) this.findViewById(R.id.top_layout_sure);

		titleTxt = (TextView) this.findViewById(R.id.top_layout_title);

		// listView
		listView = (RefreshListView) this.findViewById(R.id.data_listview);
		listnotdata = (LinearLayout) this.findViewById(R.id.listnotdata);
		listnotdatabox = (LinearLayout) this.findViewById(R.id.listnotdatabox);
		listnotdatatext = (TextView) this.findViewById(R.id.listnotdatatext);
		titleTxt.setText("提现记录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what != 0) {
				// The response message carries the total record count, and getSize combines it
				// with pageSize into the page count the scroll listener compares pageIndex
				// against.
				totalPage = StringUnit
						.getSize(StringUnit.toInt(data.getMessage()), pageSize);
			}
			// Parsed before the state check because the failed initial-load branch also hands this
			// list to the adapter.
			ArrayList<CUAmountGetInfo> tempList = JsonData
					.getAmountGetModels(
							CUAmountGetList.this,
							data.getData());
			// State 0 means the request failed or returned nothing. The list is hidden behind the
			// empty placeholder, unless it was a next page.
			if (msg.what == 0) {
				// When an initial load fails, the adapter still receives the parsed list before
				// the placeholder hides the list view.
				if (listType == INITLIST) {
					if (loading != null) {
						loading.dismiss();
					}
					CUAmountGetInfoList.clear();
					CUAmountGetInfoList = tempList;
					orderAdapter.addInfoList(CUAmountGetInfoList, true);
				}
				listView.onRefreshComplete(getString(R.string.refresh_update_time)
						+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
				listView.setSelection(0);
				if (data != null) {
					String getmsg = data.getMessage();
					// A message containing 没有找到 is not shown, so an empty result only brings up
					// the placeholder.
					if (!StringUnit.isNullOrEmpty(getmsg)
							&& getmsg.indexOf("没有找到") == -1) {
						showText(getmsg, false);
					}
				}

				if (listType == LOADMORE) {
					// A failed next page keeps the rows shown; the footer asks for that page again.
					pageIndex--;
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
					loadState = STATE_IDLE;
				} else {
					setListDispaly(false, "暂无数据！");
				}
			} else {
				setListDispaly(true);
				switch (listType) {
				case INITLIST:
					if (loading != null) {
						loading.dismiss();
					}
					loadState = STATE_IDLE;
					CUAmountGetInfoList.clear();
					CUAmountGetInfoList = tempList;
					orderAdapter.addInfoList(CUAmountGetInfoList, true);
					break;
				case REFRESH:
					listView.onRefreshComplete(getString(R.string.refresh_update_time)
							+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					listView.setSelection(0);
					CUAmountGetInfoList.clear();
					CUAmountGetInfoList = tempList;
					orderAdapter.addInfoList(CUAmountGetInfoList, true);
					loadState = STATE_IDLE;
					break;
				case LOADMORE:
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
					// A next page appends to the rows already kept and passes false to the
					// adapter, while initial and refresh loads replace the list and pass true.
					CUAmountGetInfoList.addAll(tempList);
					orderAdapter.addInfoList(CUAmountGetInfoList, false);
					loadState = STATE_IDLE;
					break;
				}
			}
		}
	};

	public void run() {
		if (currType == ListInfo) {
			String[] m_params = { "pageIndex", pageIndex + "", "pageSize",
					pageSize + "" };
			// As on the deposit screen, a failure whose message contains 超时 triggers a login with
			// the stored credentials, and the page is requested again only if that login returns
			// state 1.
			data = RequestUrl.common(
					CUAmountGetList.this,
					"usergetpricelist", m_params);
			if (data.getState() == 0
					&& !StringUnit.isEmpty(data.getMessage())) {
				if (data.getMessage().contains("超时")) {
					data = RequestUrl.login(
							CUAmountGetList.this,
							userInfo.getUserAccount(), userInfo.getPwd(),
							userInfo.getFlag());
					if (data.getState() == 1) {
						data = RequestUrl.common(
								CUAmountGetList.this,
								"usergetpricelist", m_params);
					}
				}
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	private void initListView() {
		listView_footer = this.getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);

		float pxdp = this.getResources().getDimension(R.dimen.space_size80);
		orderAdapter = new CUAmountGetAdapter(this, pxdp,
				new OnMyClickListener() {
					// A non-empty text from the adapter is shown and then the list reloads from
					// page 1 with the progress dialog. The callback always returns false.
					public Boolean onMyClick(String text) {
						if (!StringUnit.isEmpty(text)) {
							showText(text);
							loadListData();
						}
						return false;
					}
				}, new OnMyItemClickListeners() {
					@Override
					public void onMyItemClick(int id, Bundle value) {
						value.getInt("type");
						int _orderId = value.getInt("orderID");
						boolean hasOrder = false;
						for (CUAmountGetInfo oInfo : CUAmountGetInfoList) {
							if (oInfo.getId() == _orderId) {
								_CUAmountGetInfo = oInfo;
								_orderId = _CUAmountGetInfo.getId();
								hasOrder = true;
								break;
							}
						}
						if (hasOrder == false) {
							showText("选择项出错了，请重新选择订单！!");
						} else {
							dataId = _orderId;
						}
					}
				});
		listView.addFooterView(listView_footer);
		listView.setAdapter(orderAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Acts only when scrolling stops with the last position, the footer, visible. With
				// totalPage 3, pageIndex 1 loads page 2. At pageIndex 3 the footer shows
				// load_over, and with one page or none its text is hidden.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					listView_footer.setVisibility(View.VISIBLE);
					if (loadState == STATE_IDLE) {
						loadState = STATE_LOAD;
						if (pageIndex < totalPage) {
							pageIndex++;
							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar
									.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						} else {
							loadState = STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							if (totalPage > 1) {
								listView_footer_more
										.setText(R.string.load_over);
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
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			// Pull-to-refresh restarts at page 1 without the progress dialog. On success, handler
			// replaces the rows and closes the refresh header.
			public void onRefresh() {
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}

	private void loadListData() {
		listType = INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}

	private void setListDispaly(boolean hasData) {
		this.setListDispaly(hasData, "暂无数据!");
	}

	/**
	 * The placeholder shown for no data is clickable and reruns the initial load. Showing the list
	 * removes that click listener again.
	 */
	private void setListDispaly(boolean hasData, String textstr) {
		if (hasData) {
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			listnotdatabox.setOnClickListener(null);
		} else {
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(textstr);
			listnotdatabox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					loadListData();
				}
			});
		}
	}

	/**
	 * Used by pull-to-refresh and next-page loads. It checks for a connection first and, unlike
	 * loadListData, passes 0 to loadData instead of a progress string id.
	 */
	private void refresh() {
		if (NetWork.haveNetworkConnection(this)) {
			currType = ListInfo;
			loadData(0);
		} else {
			showText(R.string.open_net, false);
		}
	}
}
