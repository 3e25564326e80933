/*
 * Shows the user's payout accounts in a paged, pull-to-refresh list, and when started with type 1
 * it lets the user pick one and returns its id. Loading is driven by listType and pageIndex, which
 * are set by loadListData, the refresh listener and the scroll listener. run requests page
 * pageIndex of PayAccountList, and handler merges the result as listType says. loadState blocks a
 * second next-page request while one is in flight. The chosen id goes back to the caller in
 * backIntent under "bankid".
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

import com.evrorix.adapter.CUAmountBankAdapter;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.PayAccountInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.RefreshListView;

import java.util.ArrayList;

public class CUAmountBankList extends BaseActivity {
	/**
	 * run only issues a request when currType is ListInfo, the one value this class assigns.
	 */
	private static final int ListInfo = 0;
	private static final int SaveInfo = 1;
	private static final int GetInfo = 2;
	private static final int INITLIST = 1;// 首次加载
	private static final int REFRESH = INITLIST + 1;
	private static final int LOADMORE = REFRESH + 1;
	private static final int STATE_IDLE = 1;// 空闲状态
	private static final int STATE_LOAD = STATE_IDLE + 1;// 加载状态

	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;

	private Button btn_add;
	private RefreshListView listView;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private LinearLayout listnotdata = null;
	private LinearLayout listnotdatabox = null;
	private TextView listnotdatatext = null;

	private DataInfo data = new DataInfo();

	private int currType = ListInfo;// 0获取数据
	private ArrayList<PayAccountInfo> PayAccountInfoList = new ArrayList<PayAccountInfo>();
	private CUAmountBankAdapter orderAdapter;
	private PayAccountInfo _CUAmountBankInfo = new PayAccountInfo();

	/**
	 * The server reports the total record count in the message; StringUnit.getSize turns it and
	 * pageSize into totalPage, which bounds load-more.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;
	private int totalPage = 0;
	private int loadState;// 加载状态（1，空闲状态 2，加载状态）
	private int listType;// 1首次加载 2刷新 3加载更多
	private int type = 0;// 0查询，1选择账户
	private int isResult = 0;
	private int dataId;
	/**
	 * One intent serves both the back button and a selection, so a selected id is always carried
	 * back with the result.
	 */
	private Intent backIntent = new Intent();// 回传绑定银行id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_bank_layout);
		setView();
		initListView();
		loadListData();
	}

	/**
	 * 
	 * @describe 生成试图
	 * @return void
	 */
	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);

		// The type extra defaults to 0; 1 hides the add button and is passed to the adapter to
		// enable selection.
		type = this.getIntent().getIntExtra("type", type);

		titleTxt.setText("付款账户");
		btn_add = (Button) findViewById(R.id.btn_add);
		listView = (RefreshListView) this.findViewById(R.id.data_listview);
		if (type == 1) {
			btn_add.setVisibility(View.GONE);
		}
		listnotdata = (LinearLayout) findViewById(R.id.listnotdata);
		listnotdatabox = (LinearLayout) findViewById(R.id.listnotdatabox);
		listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult, backIntent);
			finish();
			break;

		case R.id.btn_add: {
			Intent intent = new Intent(this, PayAccountView.class);
			// Request code 10: onActivityResult reloads the list when an account was added.
			startActivityForResult(intent, 10);
		}
			break;

		}
	}

	@Override
	public void run() {
		if (currType == ListInfo) {
			String[] values = { "pageIndex", pageIndex + "", "pageSize",
					pageSize + "" };
			data = RequestUrl.common(this, "PayAccountList", values);
			// The re-login retry here happens only when the state is 0 and the message mentions
			// "超时".
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "PayAccountList",
							values);
				}
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// totalPage is recomputed only on success, so a failed page keeps the previous bound.
			if (msg.what != 0) {
				totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()),
						pageSize);
			}
			// Parsed once before branching; each success branch and the failed first load consume
			// tempList.
			ArrayList<PayAccountInfo> tempList = JsonData
					.getAmountBank(CUAmountBankList.this, data.getData());
			if (msg.what == 0) {
				// On a failed first load the adapter still gets whatever tempList parsed,
				// replacing any earlier rows.
				if (listType == INITLIST) {
					if (loading != null) {
						loading.dismiss();
					}
					PayAccountInfoList.clear();
					PayAccountInfoList = tempList;
					orderAdapter.addInfoList(PayAccountInfoList, true);
				}
				listView.onRefreshComplete(getString(R.string.refresh_update_time)
						+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
				listView.setSelection(0);
				if (data != null) {
					String getmsg = data.getMessage();
					// Messages containing "没有找到" are not shown as a toast; the empty view already
					// covers that case.
					if (!StringUnit.isNullOrEmpty(getmsg)
							&& (getmsg.indexOf("没有找到") == -1)) {
						showText(getmsg, false);
					}
				}
				// On failure the list is hidden and tapping the empty view reloads from scratch,
				// except for a next page: its rows stay and the footer asks for that page again.
				if (listType == LOADMORE) {
					// Undoes the increment made by the scroll listener, so the next scroll asks
					// for the same page again.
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
					PayAccountInfoList.clear();
					PayAccountInfoList = tempList;
					orderAdapter.addInfoList(PayAccountInfoList, true);
					break;
				case REFRESH:
					listView.onRefreshComplete(getString(R.string.refresh_update_time)
							+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					listView.setSelection(0);
					PayAccountInfoList.clear();
					PayAccountInfoList = tempList;
					orderAdapter.addInfoList(PayAccountInfoList, true);
					loadState = STATE_IDLE;
					break;
				case LOADMORE:
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
					// Load-more appends: with 10 rows shown and a 10-row page 2, the list holds
					// 20, and the adapter is given false instead of the true used by the replacing
					// branches.
					PayAccountInfoList.addAll(tempList);
					orderAdapter.addInfoList(PayAccountInfoList, false);
					loadState = STATE_IDLE;
					break;
				}
			}
		};
	};

	/**
	 * @describe 初始化列表
	 * @return void
	 */
	private void initListView() {
		// 添加底部点击加载数据
		listView_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);
		float pxdp = this.getResources().getDimension(R.dimen.space_size80);

		orderAdapter = new CUAmountBankAdapter(this, pxdp,
				new OnMyClickListener() {

					@Override
					public Boolean onMyClick(String text) {
						// The adapter callback reloads from page 1 whenever it reports non-empty
						// text, after showing that text.
						if (!StringUnit.isEmpty(text)) {
							showText(text);
							loadListData();
						}
						return false;
					}

				}, new OnMyItemClickListeners() {

					@Override
					public void onMyItemClick(int id, Bundle value) {
						boolean isSelect = value.getBoolean("isSelect");
						// dataId is recorded on every tap, but only an isSelect bundle returns the
						// id and closes the screen.
						dataId = id;
						if (isSelect) {
							isResult = RESULT_OK;
							backIntent.putExtra("bankid", id);
							setResult(isResult, backIntent);
							finish();
						}
					}

				}, type);
		listView.addFooterView(listView_footer);// 设置列表底部视图
		listView.setAdapter(orderAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so RefreshListView can track scrolling for its pull-to-refresh
				// handling.
				listView.onScrollStateChanged(view, scrollState);
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Fires when the last row, the footer included, is visible. With pageIndex 1
					// and totalPage 3 it loads page 2; at page 3 it stops and shows load_over, or
					// hides the footer text when there is only one page.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						listView_footer.setVisibility(View.VISIBLE);
						if (loadState == STATE_IDLE) {
							loadState = STATE_LOAD;
							if (pageIndex < totalPage) {
								pageIndex++;
								listView_footer_more
										.setText(R.string.progress_loading);
								listView_footer_ProgressBar
										.setVisibility(View.VISIBLE);
								listType = LOADMORE;
								loadState = STATE_LOAD;
								refresh();
							} else {
								loadState = STATE_IDLE;
								listView_footer_ProgressBar
										.setVisibility(View.GONE);
								if (totalPage > 1) {// 大于一页才显示完成标题
									listView_footer_more
											.setText(R.string.load_over);
								} else {
									listView_footer_more
											.setVisibility(View.GONE);
								}
							}
						}
					}
					break;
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
				// A pull-to-refresh restarts at page 1, and its result replaces the list instead
				// of appending.
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}

	/**
	 * @describe 加载数据
	 * @return void
	 */
	private void loadListData() {
		// Resets paging, so any later scroll or refresh starts from page 1.
		listType = INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}

	private void setListDispaly(boolean hasData) {
		setListDispaly(hasData, "暂无数据!");
	}

	/**
	 * 
	 * @describe 是否显示列表还是暂无记录
	 * @param hasData
	 * @return void
	 */
	private void setListDispaly(boolean hasData, String textstr) {
		if (hasData) {
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			// The click listener is cleared while data is shown, so the retry tap works only on
			// the empty view.
			listnotdatabox.setOnClickListener(null);
		} else {
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(textstr);
			listnotdatabox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					loadListData();
				}
			});
		}
	}

	private void refresh() {
		// Only refresh checks connectivity; loadListData and onActivityResult call loadData
		// directly.
		if (NetWork.haveNetworkConnection(this)) {
			currType = ListInfo;
			loadData(0);
		} else {
			showText(R.string.open_net, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				// listType and pageIndex are not reset, so handler applies this result by whatever
				// mode was used last.
				loadData(0);
			}
		}
	}
}
