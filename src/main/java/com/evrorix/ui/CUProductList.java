/*
 * Shows the user's products as a paged list from productlist, either to pick one and return it to
 * the caller or only to manage them. loadListData starts a first-page load and refresh starts a
 * pull-to-refresh or load-more. Both set currType, listType, pageIndex and loadState, then call
 * loadData, so run() requests the page and posts the reply state to handler. handler reads
 * listType to replace or extend modelList and the adapter, updates totalPage, and puts loadState
 * back to STATE_IDLE so scrolling can ask for the next page. data and tempList are written in
 * run() and read in handler.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.adapter.CUProductAdapter;
import com.evrorix.bean.CUProductModel;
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

/**
 * 我的产品：分页取 productlist。extra "type"：1（默认）为选择，点一项即 RESULT_OK 带回 int
 * "productID" 和 Serializable "model"；其他值为管理。右上“添加”打开 CUProductActivity。
 */
public class CUProductList extends BaseActivity {
	/**
	 * The only request kind run() handles; loadListData and refresh both set currType to it before
	 * loadData, so run() always fetches the list.
	 */
	private static final int ListInfo = 0;
	private static final int INITLIST = 1;// 首次加载
	private static final int REFRESH = 2;// 下拉刷新
	private static final int LOADMORE = 3;// 加载更多
	/**
	 * loadState guards the scroll listener: a new page is requested only while it is STATE_IDLE,
	 * and handler resets it after each reply.
	 */
	private static final int STATE_IDLE = 1;// 空闲
	private static final int STATE_LOAD = 2;// 加载中

	private Button sureBtn;
	private TextView titleTxt;
	private RefreshListView listView;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private LinearLayout listnotdata, listnotdatabox;
	private TextView listnotdatatext;
	private CUProductAdapter productAdapter;

	/**
	 * Reply of the last request; run() replaces it and handler reads its state and message text.
	 */
	private DataInfo data = new DataInfo();
	/** run() 在工作线程里解析好的本页数据 */
	private ArrayList<CUProductModel> tempList = new ArrayList<CUProductModel>();
	/**
	 * Items shown so far, searched by findModel; replaced on a first load or refresh and extended
	 * on load-more.
	 */
	private ArrayList<CUProductModel> modelList = new ArrayList<CUProductModel>();
	private int currType = ListInfo;
	private int listType = INITLIST;
	private int loadState = STATE_IDLE;
	private int pageSize = 10;
	/**
	 * 1-based page last requested; raised before a load-more and lowered again if that load fails
	 * or there is no network.
	 */
	private int pageIndex = 1;
	/**
	 * Page count from the last successful reply; while it is 0 a scroll to the bottom cannot
	 * request page 2.
	 */
	private int totalPage = 0;

	/** 1 选择，其他为管理 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_product_list_layout);
		setView();
		initListView();
		loadListData();
	}

	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		// Read before initListView, which hands type to the adapter; a missing extra keeps the
		// default 1.
		type = getIntent().getIntExtra("type", type);
		titleTxt.setText(type == 1 ? "选择产品" : "我的产品");
		sureBtn.setText("添加");
		sureBtn.setVisibility(View.VISIBLE);
		listView = (RefreshListView) findViewById(R.id.data_listview);
		listnotdata = (LinearLayout) findViewById(R.id.listnotdata);
		listnotdatabox = (LinearLayout) findViewById(R.id.listnotdatabox);
		listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.top_layout_sure: {
			Intent intent = new Intent(this, CUProductActivity.class);
			// Request code 10 is matched in onActivityResult to reload after a product is added.
			startActivityForResult(intent, 10);
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// 新产品已保存，重新取第一页
			loadListData();
		}
	}

	private void initListView() {
		listView_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);
		float pxdp = getResources().getDimension(R.dimen.space_size80);
		// The first callback shows a non-empty text and reloads from page one; the second returns
		// a product to the caller only when the adapter marks the click with isSelect.
		productAdapter = new CUProductAdapter(this, pxdp, new OnMyClickListener() {
			@Override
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
				if (value != null && value.getBoolean("isSelect")) {
					Intent intent = new Intent();
					intent.putExtra("productID", id);
					// The model is attached only if the id is among the loaded items; productID is
					// sent either way.
					CUProductModel model = findModel(id);
					if (model != null) {
						intent.putExtra("model", model);
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}, type);
		// The footer is added before setAdapter and shows the loading, load_more or load_over
		// line.
		listView.addFooterView(listView_footer);
		listView.setAdapter(productAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so RefreshListView still receives scroll events while this
				// listener is set.
				listView.onScrollStateChanged(view, scrollState);
				// Loads the next page only when scrolling stops with the last row, the footer,
				// visible and no request running. Example: totalPage 3 and pageIndex 2 becomes 3
				// and loads; at pageIndex 3 the footer shows load_over instead.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)
						&& loadState == STATE_IDLE) {
					listView_footer.setVisibility(View.VISIBLE);
					if (pageIndex < totalPage) {
						pageIndex++;
						listView_footer_more.setVisibility(View.VISIBLE);
						listView_footer_more.setText(R.string.progress_loading);
						listView_footer_ProgressBar.setVisibility(View.VISIBLE);
						listType = LOADMORE;
						refresh();
					} else {
						listView_footer_ProgressBar.setVisibility(View.GONE);
						// With one page or none there is no "all loaded" line; the footer text is
						// hidden.
						if (totalPage > 1) {
							listView_footer_more.setText(R.string.load_over);
						} else {
							listView_footer_more.setVisibility(View.GONE);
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
				// Pull-to-refresh restarts at page 1 without a progress text, and handler then
				// replaces the list.
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}

	/**
	 * Linear search of the loaded items; returns null when the id is not there.
	 */
	private CUProductModel findModel(int id) {
		for (CUProductModel model : modelList) {
			if (model.getId() == id) {
				return model;
			}
		}
		return null;
	}

	private void loadListData() {
		// Without network the empty view is shown, and its click calls this method again.
		if (!NetWork.haveNetworkConnection(this)) {
			showText(R.string.open_net, false);
			setListDispaly(false);
			return;
		}
		listType = INITLIST;
		pageIndex = 1;
		currType = ListInfo;
		loadState = STATE_LOAD;
		// A progress text is passed here, while refresh passes 0.
		loadData(R.string.progress_loading);
	}

	private void refresh() {
		if (NetWork.haveNetworkConnection(this)) {
			currType = ListInfo;
			loadState = STATE_LOAD;
			loadData(0);
		} else {
			// No request is made, so the refresh header or load-more footer is reset here and
			// pageIndex rolled back to the page still shown.
			if (listType == REFRESH) {
				listView.onRefreshComplete(getString(R.string.refresh_update_time)
						+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
			} else if (listType == LOADMORE) {
				pageIndex--;
				listView_footer_more.setText(R.string.load_more);
				listView_footer_ProgressBar.setVisibility(View.GONE);
			}
			showText(R.string.open_net, false);
		}
	}

	@Override
	public void run() {
		if (currType == ListInfo) {
			// Query parameters are name/value pairs in one flat array.
			String[] values = { "pageIndex", pageIndex + "", "pageSize",
					pageSize + "" };
			data = RequestUrl.common_user(this, "productlist", values);
			// 会话过期：重新登录后再试一次
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				// Logs in with the stored account and retries the list once only if login
				// succeeds; otherwise data keeps the login reply.
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common_user(this, "productlist", values);
				}
			}
			// Any failed state passes null instead of the payload to JsonData.
			tempList = JsonData.getProductModels(this, data.getState() == 1 ? data.getData() : null);
		}
		// The reply state becomes msg.what; handler treats 1 as success.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// Footer spinner and refresh header are reset on every reply, success or not.
			listView_footer_ProgressBar.setVisibility(View.GONE);
			if (listType == REFRESH) {
				listView.onRefreshComplete(getString(R.string.refresh_update_time)
						+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
			}
			loadState = STATE_IDLE;
			if (msg.what == 1) {
				// On success the message holds the total item count, which StringUnit.getSize
				// turns into totalPage with pageSize.
				totalPage = StringUnit.getSize(
						StringUnit.toInt(data.getMessage()), pageSize);
				if (listType == LOADMORE) {
					// Load-more appends the page to modelList and passes only the new items to the
					// adapter.
					modelList.addAll(tempList);
					productAdapter.addInfoList(tempList, false);
					listView_footer_more.setText(R.string.load_more);
				} else {
					// Other loads replace modelList with the new page and scroll back to the top.
					modelList = tempList;
					productAdapter.addInfoList(modelList, true);
					listView.setSelection(0);
				}
				setListDispaly(!modelList.isEmpty());
			} else if (listType == LOADMORE) {
				// 加载更多失败：留在原页，原数据不动
				pageIndex--;
				listView_footer_more.setText(R.string.load_more);
				showText(data.getMessage(), false);
			} else {
				// A first-load or refresh failure shows the server message unless it contains the
				// not-found text, then clears the list and shows the empty view.
				String getmsg = data.getMessage();
				if (!StringUnit.isNullOrEmpty(getmsg)
						&& getmsg.indexOf("没有找到") == -1) {
					showText(getmsg, false);
				}
				modelList = new ArrayList<CUProductModel>();
				productAdapter.addInfoList(modelList, true);
				setListDispaly(false);
			}
		}
	};

	/**
	 * 有数据显示列表，否则显示“暂无”提示，点提示重新加载。
	 */
	private void setListDispaly(boolean hasData) {
		if (hasData) {
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			listnotdatabox.setOnClickListener(null);
		} else {
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText("暂无产品，点击重新加载");
			listnotdatabox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadListData();
				}
			});
		}
	}
}
