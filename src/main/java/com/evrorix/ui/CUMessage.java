/*
 * Runs the message tab. The top shows unread system notices counted from the local message table
 * and a pending count read from prefs; below is a paged list from getmessagelist. loadAll starts a
 * chain: run() with SysMessage fetches and stores the notices, then the handler refreshes the
 * counts, switches currType to ListInfo and runs run() again on a new thread for the list page.
 * That second pass fills tempList, which the handler merges into modelList and the adapter
 * according to listType. loadState keeps loadAll and scroll loading from starting while a chain is
 * running. The root view is cached across tab switches.
 */
package com.evrorix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.adapter.CUMessageAdapter;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.MessageModel;
import com.evrorix.bean.NoticeInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.imp.OnfFragmentToActivityListener;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.SharedPreferUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.RefreshListView;


import java.util.ArrayList;

/**
 * “信息”页：系统通知（本地 message 表，未读数）和待处理信息（prefs handler_interactive）两个入口，
 * 下面是服务器消息列表（getmessagelist）。每次打开先取 getsysmessage 存入本地，再取列表；
 * 显示过的角标数清零，并以 {"type":"msg_refresh"} 通知 CUMain 刷新角标。
 */
public class CUMessage extends BaseFragment {
	/** 取系统通知并存入本地 */
	private static final int SysMessage = 1;
	/** 取消息列表 */
	private static final int ListInfo = 2;

	private static final int INITLIST = 1;// 首次加载
	private static final int REFRESH = 2;// 下拉刷新
	private static final int LOADMORE = 3;// 加载更多
	/**
	 * STATE_LOAD is set when a load starts and reset only in the handler's list branch, so loadAll
	 * and the scroll listener wait until the list arrives.
	 */
	private static final int STATE_IDLE = 1;
	private static final int STATE_LOAD = 2;

	private static final int REQUEST_NOTICE = 1;
	private static final int REQUEST_INTERACTIVE = 2;
	private static final int REQUEST_ORDER = 3;

	private LinearLayout layout_message, layout_task;
	private TextView message_view_text, txtcount;
	private RefreshListView listView;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private LinearLayout listnotdata, listnotdatabox;
	private TextView listnotdatatext;
	private CUMessageAdapter messageAdapter;

	private DataInfo data = new DataInfo();
	private ArrayList<MessageModel> tempList = new ArrayList<MessageModel>();
	private ArrayList<MessageModel> modelList = new ArrayList<MessageModel>();
	private int currType = SysMessage;
	private int listType = INITLIST;
	private int loadState = STATE_IDLE;
	private int pageSize = 10;
	private int pageIndex = 1;
	private int totalPage = 0;
	/** 已显示的待处理数；prefs 里的值显示后清零，这里留到用户打开待处理信息为止 */
	private int interactiveCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 切换标签时沿用已建好的视图
		if (view == null) {
			isNewView = true;
			view = inflater.inflate(R.layout.cu_message_layout, null, false);
		} else {
			isNewView = false;
		}
		// A cached view may still be attached to the old container, and returning a view that has
		// a parent would make the fragment manager's addView throw.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs once per view; running initListView again would add a second footer.
		if (isNewView || messageAdapter == null) {
			setView();
			initListView();
		}
		showCounts();
		// A list kept from an earlier visit is refreshed without the loading dialog instead of
		// being loaded as new.
		loadAll(modelList.isEmpty() ? INITLIST : REFRESH);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从通知页、待处理页回来时更新未读数
		if (messageAdapter != null) {
			// A non-null adapter means setView has run, so the count views exist.
			showCounts();
		}
	}

	@Override
	protected boolean onBackPressed() {
		// Never consumes the back key.
		return false;
	}

	@Override
	public void onActivityToFragment(String tabID, Bundle data) {
	}

	private void setView() {
		layout_message = (LinearLayout) findViewById(R.id.layout_message);
		layout_message.setOnClickListener(this);
		layout_task = (LinearLayout) findViewById(R.id.layout_task);
		layout_task.setOnClickListener(this);
		message_view_text = (TextView) findViewById(R.id.message_view_text);
		txtcount = (TextView) findViewById(R.id.txtcount);
		listView = (RefreshListView) findViewById(R.id.data_listview);
		listnotdata = (LinearLayout) findViewById(R.id.listnotdata);
		listnotdatabox = (LinearLayout) findViewById(R.id.listnotdatabox);
		listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_message:// 系统通知
			intent = new Intent(activity, NoticeActivity.class);
			startActivityForResult(intent, REQUEST_NOTICE);
			break;
		case R.id.layout_task:// 待处理信息
			// Clears the badge before opening the pending page; the prefs value was already reset
			// when it was shown.
			interactiveCount = 0;
			showCounts();
			intent = new Intent(activity, CUMessageInteractive.class);
			startActivityForResult(intent, REQUEST_INTERACTIVE);
			break;
		}
	}

	/**
	 * 显示两项未读数，清零已显示的角标 prefs，并让 CUMain 刷新角标。
	 */
	private void showCounts() {
		int unread = 0;
		ArrayList<NoticeInfo> notices = DBOperation.getMessage(activity);
		for (NoticeInfo info : notices) {
			// Flag 1 counts as unread.
			if (info.getFlag() == 1) {
				unread++;
			}
		}
		setCount(message_view_text, unread);

		int pending = SharedPreferUnit.getPrefer(activity, "handler_interactive",
				"all_message", 0);
		// Read then reset, so each pending count is picked up once. Example: prefs 3 shows badge 3
		// and stores 0, and later calls keep showing 3 from interactiveCount.
		if (pending > 0) {
			interactiveCount = pending;
			SharedPreferUnit.setPrefer(activity, "handler_interactive",
					"all_message", 0);
		}
		setCount(txtcount, interactiveCount);
		notifyMain();
	}

	private void setCount(TextView text, int count) {
		if (count > 0) {
			// Example: 120 shows "99+"; 0 hides the badge.
			text.setText(count > 99 ? "99+" : String.valueOf(count));
			text.setVisibility(View.VISIBLE);
		} else {
			text.setVisibility(View.GONE);
		}
	}

	/** CUMain 读 "type" 时不判空，所以总是带上 */
	private void notifyMain() {
		if (activity instanceof OnfFragmentToActivityListener) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "msg_refresh");
			((OnfFragmentToActivityListener) activity).onFragmentToActivity(null,
					bundle);
		}
	}

	private void initListView() {
		listView_footer = activity.getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);
		float pxdp = activity.getResources().getDimension(R.dimen.space_size100);
		messageAdapter = new CUMessageAdapter(activity, pxdp,
				new OnMyClickListener() {
					@Override
					public Boolean onMyClick(String text) {
						// A non-empty text from the adapter is shown as a toast and the first page
						// is reloaded.
						if (!StringUnit.isEmpty(text)) {
							showText(text);
							loadList(INITLIST);
						}
						return false;
					}
				}, new OnMyItemClickListeners() {
					@Override
					public void onMyItemClick(int id, Bundle value) {
						// modeID falls back to the item id when the bundle lacks it, and type
						// falls back to -1, which opens nothing.
						openMessage(value.getInt("type", -1),
								value.getInt("modeID", id));
					}
				});
		listView.addFooterView(listView_footer);
		listView.setAdapter(messageAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				listView.onScrollStateChanged(v, scrollState);
				// Loads more only when scrolling stops with the last row (the footer) visible and
				// no load is running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& v.getLastVisiblePosition() == (v.getCount() - 1)
						&& loadState == STATE_IDLE) {
					listView_footer.setVisibility(View.VISIBLE);
					// pageIndex is increased before the request; the offline path in loadList and
					// a failed load more in the handler decrease it again.
					if (pageIndex < totalPage) {
						pageIndex++;
						listView_footer_more.setVisibility(View.VISIBLE);
						listView_footer_more.setText(R.string.progress_loading);
						listView_footer_ProgressBar.setVisibility(View.VISIBLE);
						loadList(LOADMORE);
					} else {
						listView_footer_ProgressBar.setVisibility(View.GONE);
						// With one page or none the footer text is hidden; with several pages it
						// shows load_over.
						if (totalPage > 1) {
							listView_footer_more.setText(R.string.load_over);
						} else {
							listView_footer_more.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(v, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadAll(REFRESH);
			}
		});
	}

	/**
	 * 消息的关联对象（joinID）：typeID 0 为订单，打开订单详情；typeID 1 为师傅的提议（改价、解约），
	 * 打开待处理信息页确认或拒绝。
	 */
	private void openMessage(int type, int modeID) {
		MessageModel model = null;
		for (MessageModel m : modelList) {
			// Looks the id up in the current modelList, so an item not in that list does nothing.
			if (m.getId() == modeID) {
				model = m;
				break;
			}
		}
		if (model == null || model.getJoinID() <= 0) {
			return;
		}
		Intent intent;
		if (type == 0) {
			intent = new Intent(activity, CUOrderDetailActivity.class);
		} else if (type == 1) {
			intent = new Intent(activity, CUMessageInteractive.class);
		} else {
			return;
		}
		// joinID is sent as orderID to both screens.
		intent.putExtra("orderID", model.getJoinID());
		startActivityForResult(intent, REQUEST_ORDER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_NOTICE:
		case REQUEST_INTERACTIVE:
			showCounts();
			break;
		case REQUEST_ORDER:
			// Only RESULT_OK reloads the list; the notices are not fetched again.
			if (resultCode == Activity.RESULT_OK) {
				loadList(REFRESH);
			}
			break;
		}
	}

	/**
	 * 先取系统通知，handler 里再接着取第一页列表。
	 */
	private void loadAll(int type) {
		// A pull-to-refresh during a running load is closed at once so its header does not stay in
		// the refreshing state.
		if (loadState == STATE_LOAD) {
			if (type == REFRESH) {
				listView.onRefreshComplete(activity.getString(R.string.refresh_update_time)
						+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
			}
			return;
		}
		if (!NetWork.haveNetworkConnection(activity)) {
			if (type == REFRESH) {
				listView.onRefreshComplete(activity.getString(R.string.refresh_update_time)
						+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
			}
			// Offline with no data shows the tap-to-retry empty state.
			if (modelList.isEmpty()) {
				setListDispaly(false);
			}
			showText(R.string.open_net, false);
			return;
		}
		listType = type;
		pageIndex = 1;
		currType = SysMessage;
		loadState = STATE_LOAD;
		// Only INITLIST shows the loading dialog; refreshes run silently.
		loadData(type == INITLIST ? R.string.progress_loading : 0);
	}

	private void loadList(int type) {
		if (!NetWork.haveNetworkConnection(activity)) {
			// Undoes the page increase made by the scroll listener.
			if (type == LOADMORE) {
				pageIndex--;
				listView_footer_more.setText(R.string.load_more);
				listView_footer_ProgressBar.setVisibility(View.GONE);
			} else if (type == REFRESH) {
				listView.onRefreshComplete(activity.getString(R.string.refresh_update_time)
						+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
			}
			showText(R.string.open_net, false);
			return;
		}
		// An initial load or refresh starts again from page 1.
		if (type != LOADMORE) {
			pageIndex = 1;
		}
		listType = type;
		currType = ListInfo;
		loadState = STATE_LOAD;
		loadData(type == INITLIST ? R.string.progress_loading : 0);
	}

	@Override
	public void run() {
		if (currType == SysMessage) {
			// Fetches up to 50 notices from the first page in one request.
			String[] values = { "pageIndex", "1", "pageSize", "50" };
			data = RequestUrl.common(activity, "getsysmessage", values);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(activity, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(activity, "getsysmessage", values);
				}
			}
			// Nothing is stored when the request fails.
			if (data.getState() == 1) {
				// 存入本地 message 表（已有的跳过）
				JsonData.saveMessages(activity, data.getData());
			}
		} else if (currType == ListInfo) {
			String[] values = { "pageIndex", pageIndex + "", "pageSize",
					pageSize + "" };
			data = RequestUrl.common(activity, "getmessagelist", values);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(activity, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(activity, "getmessagelist", values);
				}
			}
			// tempList is built even on failure, from null data; the handler uses it only when the
			// state is 1.
			tempList = JsonData.getMessageModels(activity, data.getState() == 1 ? data.getData()
					: null);
		}
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 标签切走后视图可能已脱离，但 view 仍缓存着，照常更新
			if (activity == null || view == null) {
				return;
			}
			if (currType == SysMessage) {
				if (msg.what == 1) {
					// 未取的通知已存入本地，服务器计数随之清零
					SharedPreferUnit.setPrefer(activity, "handler_message",
							"all_message", 0);
				}
				showCounts();
				// This branch returns before dismissing the dialog and resetting loadState, so the
				// dialog stays up through the list request, and the list is fetched whatever the
				// notice result.
				currType = ListInfo;
				// Started directly rather than through loadData, so there is no second network
				// check and no second dialog.
				new Thread(CUMessage.this).start();
				return;
			}
			if (loading != null) {
				loading.dismiss();
			}
			loadState = STATE_IDLE;
			listView_footer_ProgressBar.setVisibility(View.GONE);
			if (listType == REFRESH) {
				listView.onRefreshComplete(activity.getString(R.string.refresh_update_time)
						+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
			}
			if (msg.what == 1) {
				// The total item count comes in the message field and is turned into a page count
				// with pageSize.
				totalPage = StringUnit.getSize(
						StringUnit.toInt(data.getMessage()), pageSize);
				// LOADMORE appends the page; INITLIST and REFRESH replace the list and scroll back
				// to the top.
				if (listType == LOADMORE) {
					modelList.addAll(tempList);
					messageAdapter.addInfoList(tempList, false);
					listView_footer_more.setText(R.string.load_more);
				} else {
					modelList = tempList;
					messageAdapter.addInfoList(modelList, true);
					listView.setSelection(0);
				}
				setListDispaly(!modelList.isEmpty());
			} else if (listType == LOADMORE) {
				// A failed load more rolls back the page and keeps the list already shown.
				pageIndex--;
				listView_footer_more.setText(R.string.load_more);
				showText(data.getMessage(), false);
			} else {
				String getmsg = data.getMessage();
				// A message containing 没有找到 is treated as an empty list and shows no toast.
				if (!StringUnit.isNullOrEmpty(getmsg)
						&& getmsg.indexOf("没有找到") == -1) {
					showText(getmsg, false);
				}
				// A failed initial load or refresh empties the list and shows the retry state.
				modelList = new ArrayList<MessageModel>();
				messageAdapter.addInfoList(modelList, true);
				setListDispaly(false);
			}
		}
	};

	private void setListDispaly(boolean hasData) {
		if (hasData) {
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			// Removes the retry listener while data is shown.
			listnotdatabox.setOnClickListener(null);
		} else {
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText("暂无消息，点击重新加载");
			listnotdatabox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadAll(INITLIST);
				}
			});
		}
	}
}
