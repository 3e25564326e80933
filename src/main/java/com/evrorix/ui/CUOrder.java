/*
 * Shows the user's orders in three swipeable pages (pending, completed, all), each with its own
 * pull-to-refresh list, plus a scrolling notice bar. Network work goes through the single currType
 * slot. customStack either claims the slot or retries on a helper thread after 200 ms. run builds
 * the request for the claimed type and sends its state to handler, which updates the list or
 * notice and frees the slot. listType and pageIndex/totalPage decide whether a page of results
 * replaces or extends the list. Selecting a tab points listView at that page's list, rebuilds the
 * adapter and footer, slides the indicator and reloads.
 */
package com.evrorix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.adapter.OrderAdapter;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.AutoScrollTextView;
import com.evrorix.widget.MyDialogSelect;
import com.evrorix.widget.RefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUOrder extends BaseFragment {

	/**
	 * These values are also the ViewPager positions, the indexes into pageViews, and the "type"
	 * value sent with the order list request.
	 */
	private static final int LEFT = 0; // 左边page
	private static final int MID = 1; // 中间page
	private static final int RIGHT = 2; // 右边page

	/**
	 * Same values as LEFT/MID/RIGHT; onPageSelected uses CenterFlag and RightFlag as case labels.
	 */
	private static final int LeftFlag = 0; // 左边page
	private static final int CenterFlag = 1; // 中间page
	private static final int RightFlag = 2; // 右边page

	/**
	 * Marks the currType slot as free. In customThread it also means no int info was given, so the
	 * String overload runs.
	 */
	private static final int FreeTime = -1; // 默认值

	/**
	 * REFRESH, LOADMORE and INITLIST are listType values. handler reads them to choose between
	 * replacing and appending rows. UPPICTURE has the same value as REFRESH, but it is compared
	 * with currType and sent as an intent extra.
	 */
	private static final int REFRESH = 2; // 获取最新的数据
	private static final int LOADMORE = 3; // 加载更多的数据
	private static final int INITLIST = 1; // 第一次加载数据
	private static final int UPPICTURE = 2; // 上传头像

	/**
	 * GETINFO, SUBIDS, SelectHub and Notice are currType values: they select the request built in
	 * run and the branch taken in handler.
	 */
	private static final int GETINFO = 1; // 信息列表状态
	private static final int SUBIDS = 3; // 提交订单
	private static final int SelectHub = 4; // 设置指派集散中心

	private static final int Notice = 5; // 获取公告

	/**
	 * Static, so it is shared by every instance. It is reset to false in setView, on page change,
	 * on cancel and on submit, and set to true by a row long-click.
	 */
	public static boolean isMulChoice = false;
	/**
	 * Holds the selected ids; the assignok request sends them in HashSet.toString form, e.g. "[12,
	 * 15]".
	 */
	public static HashSet<String> itemSelected = new HashSet<String>(); // Set泛型是String
	/**
	 * Written by run for each request and read by handler when the matching message arrives.
	 */
	private DataInfo data; // 返回的服务器数据封装

	private Button sureBtn; // 右上角确定Btn
	private TextView titleTxt; // 标题

	/**
	 * Rows of the current page. A first load or a refresh replaces it with the parsed result, a
	 * load-more appends to it, and item clicks search it by order id.
	 */
	private ArrayList<OrderUserModel> OrderUserModelList = new ArrayList<OrderUserModel>();
	private OrderAdapter adapter; // 适配器

	private TextView txtcount;
	private LinearLayout layout;
	private Button cancle;

	private View leftList;
	private View midList;
	private View rightList;

	private RefreshListView listView;
	private RefreshListView listViewLeft;
	private RefreshListView listViewMid;
	private RefreshListView listViewRight;

	/**
	 * Row of the last item action; the SelectHub request sends this row's id.
	 */
	private OrderUserModel _orderUserModel = new OrderUserModel();// 获取选项值实体类

	private View listView_footer; // 底部的信息
	private TextView listView_footer_more; // 提示文字"Loading more…"/"加载更多…"
	private ProgressBar listView_footer_ProgressBar; // 旋转进度框

	private TextView runTxt; // 三连按钮A
	private TextView midTxt; // 三连按钮B
	private TextView overTxt; // 三连按钮C

	private ImageView currentImg; // 三连按钮下的动画进度条
	private Animation animation = null; // 定义动画对象

	private ViewPager viewPager; // viewpager
	private PagerAdapter viewPagerAdapter; // viewpaer下的适配器

	private List<View> pageViews; // viewpager下的三个view

	/**
	 * Starts at 0, so the left page is current until a tab is selected. onPageSelected reads it as
	 * the previous page before overwriting it.
	 */
	private int currIndex; // 是哪个page界面[0:左 1:中 2:右]
	private int type = LEFT; // 加载列表数据类型[0:待处理 1:已完成 2:所有]
	/**
	 * 1-based. Reset to 1 on refresh, page change and activity creation, raised by a load-more,
	 * and lowered back if that load fails.
	 */
	private int pageIndex = 1; // 当前加载的第几页
	private int pageSize = 10; // 每页加载的长度
	private int totalPage; // 总共多少页
	private int listType; // 列表加载的状体[1:首次加载 2:刷新最新数据 3:加载更多]

	/**
	 * Set on every loadListData; onActivityCreated compares it against now to decide whether a
	 * returning view is stale.
	 */
	private long loadDate; // 最后加载的时间

	private LinearLayout listnotdata;
	private LinearLayout listnotdatabox;
	private TextView listnotdatatext;

	static final int STATE_IDLE = 1; // 更多按钮空闲状态
	static final int STATE_LOAD = 2; // 更多按钮在加载数据状态
	/**
	 * Keeps a bottom scroll from starting a second load-more while one is running: STATE_LOAD
	 * blocks until handler sets it back to STATE_IDLE.
	 */
	private int loadState; // 记录信息状态的值
	private AutoScrollTextView notice; // 公告

	private LinearLayout noticebox;

	private String fileName; // 拍照文件名
	public static File pictureFile;// 拍摄的照片内存卡路径
	private String imgPath; // 文件路径

	/**
	 * Only one request runs at a time; while this is not FreeTime, customStack defers new
	 * requests.
	 */
	private int currType = FreeTime; // 当前子线程加载的类型

	/**
	 * Static id of the order whose row action was last taken; it is passed to the pay and comment
	 * screens.
	 */
	public static int orderId;

	private File newFile; // 处理后的图片文件

	/**
	 * Hub id returned by the hub list screen (extra "selectID", default 0) and sent in the
	 * SelectHub request.
	 */
	private int dataID = 0; // 选中的集散中心ID

	private String imgType = "sign";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept across view re-creation. isNewView tells onActivityCreated
		// whether pages and lists still need building.
		if (view == null) {
			isNewView = true;
			view = inflater.inflate(R.layout.cuorder_layout, null);
			loadDate = DateUnit.getCurrtentTimeMillis();
		} else {
			isNewView = false;
		}
		// A kept view may still be attached to its old container, and a view can only have one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setView();
		// Each creation starts paging again from the first page.
		pageIndex = 1;
		if (isNewView) {
			initView();
			initListView();
			loadListData();
		} else {
			if (animation != null && currentImg != null) {
				currentImg.startAnimation(animation);
			}
			// A returning view reloads only while on the left page and only if the last load is
			// older than 30 s. Example: loaded at t=100000 ms and back at t=131000 ms, 31000 >
			// 30000, so the list reloads.
			if (currIndex == LEFT && DateUnit.getCurrtentTimeMillis() - loadDate > (30 * 1000)) {
				loadListData();
			}
		}
		// The notice is requested on every creation, new or reused view.
		customStack(Notice, 0);
	}

	/** 设置顶部 */
	private void setView() {

		// Multi-select mode is always dropped when the top bar is set up again.
		isMulChoice = false;

		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.my_order);

		sureBtn.setVisibility(View.GONE);
		ImageButton backImb = (ImageButton) findViewById(R.id.top_layout_back);
		backImb.setVisibility(View.GONE);

		layout = (LinearLayout) findViewById(R.id.relative);
		txtcount = (TextView) findViewById(R.id.txtcount);
		cancle = (Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);

		runTxt = (TextView) findViewById(R.id.title_three_left);
		midTxt = (TextView) findViewById(R.id.title_three_mid);
		overTxt = (TextView) findViewById(R.id.title_three_right);
		viewPager = (ViewPager) findViewById(R.id.order_viewpager);

		runTxt.setText("待处理");
		midTxt.setText("已完成");
		overTxt.setText("全部");

		runTxt.setOnClickListener(this);
		midTxt.setOnClickListener(this);
		overTxt.setOnClickListener(this);

		currentImg = (ImageView) findViewById(R.id.title_three_img); // viewpager下的进度条

		// The tab indicator is one third of the screen wide and 8 px tall. Example: a 1080 px
		// screen gives 360 px, one tab's width.
		currentImg.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth / 3, 8));

		notice = (AutoScrollTextView) findViewById(R.id.notice);
		noticebox = (LinearLayout) findViewById(R.id.noticebox);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				// Leaves multi-select and re-requests the list with the current pageIndex and
				// listType.
				isMulChoice = false;
				refresh();
				break;
			case R.id.cancle: // 取消
				// Cancelling clears the selection and hides the selection bar, then reloads so
				// rows redraw without selection state.
				isMulChoice = false;
				itemSelected.clear();
				layout.setVisibility(View.GONE);
				loadListData();

				break;
			case R.id.title_three_left:
				viewPager.setCurrentItem(LEFT);
				break;
			case R.id.title_three_mid:
				viewPager.setCurrentItem(MID);
				break;
			case R.id.title_three_right:
				viewPager.setCurrentItem(RIGHT);
				break;
		}
	}

	/** 初始化分页视图 */
	private void initView() {

		// 实例化控件
		leftList = activity.getLayoutInflater().inflate(R.layout.refresh_left_layout, null);
		midList = activity.getLayoutInflater().inflate(R.layout.refresh_mid_layout, null);
		rightList = activity.getLayoutInflater().inflate(R.layout.refresh_right_layout, null);

		// 取出ListView
		listViewLeft = (RefreshListView) leftList.findViewById(R.id.invite_left_listview);
		listViewMid = (RefreshListView) midList.findViewById(R.id.invite_mid_listview);
		listViewRight = (RefreshListView) rightList.findViewById(R.id.invite_right_listview);

		// Until a tab is selected, every list operation acts on the left page's list.
		listView = listViewLeft; // page页面默认指向[左]

		// 初始化分页
		pageViews = new ArrayList<View>();
		// The order of the pages must match LEFT/MID/RIGHT, because the pager and setListDispaly
		// index this list by position.
		pageViews.add(0, leftList);
		pageViews.add(1, midList);
		pageViews.add(2, rightList);

		setPageChange(); // 分页状态改变事件

	}

	/**
	 * 设置list列表展示样式
	 * 
	 * @param hasData
	 *            是否展示list列表
	 */
	private void setListDispaly(boolean hasData) {
		setListDispaly(hasData, "暂无数据！");
	}

	/**
	 * 设置list列表展示样式
	 * 
	 * @param hasData
	 *            是否展示list列表
	 * @param textstr
	 *            提示内容
	 */
	private void setListDispaly(boolean hasData, String textstr) {
		// Each page has its own empty-state views, so they are looked up on the current page every
		// time, not cached once.
		listnotdata = (LinearLayout) pageViews.get(currIndex).findViewById(R.id.listnotdata);
		listnotdatabox = (LinearLayout) pageViews.get(currIndex).findViewById(R.id.listnotdatabox);
		listnotdatatext = (TextView) pageViews.get(currIndex).findViewById(R.id.listnotdatatext);
		if (hasData) {
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			listnotdatabox.setOnClickListener(null);
		} else {
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(textstr);
			// In the empty state, tapping the box retries the load; once data is shown the
			// listener is removed again.
			listnotdatabox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadListData();
				}
			});
		}

	}

	/** 初始化列表 */
	private void initListView() {

		// Runs on first creation and again on every page selection, so it must work for whichever
		// list listView points at.
		listView_footer = activity.getLayoutInflater().inflate(R.layout.listview_footer, null);

		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);

		// Adapter click callback: a non-empty info string is shown as a toast, the list reloads,
		// and true is returned; empty info returns false and nothing changes.
		adapter = new OrderAdapter(activity, pxFromDp, new OnMyClickListener() {

			@Override
			public Boolean onMyClick(String info) {
				if (!StringUnit.isEmpty(info)) {
					showText(info);
					loadListData();
					return true;
				}
				return false;
			}
		}, new OnMyItemClickListeners() {

			@Override
			public void onMyItemClick(int position, Bundle data) {
				// "type" picks the row action and "orderID" the order; both come from the
				// adapter's Bundle.
				int type = data.getInt("type");
				int _orderId = data.getInt("orderID");

				Boolean hasOrder = false;

				// The order is found by id in the current rows, so a clicked row that has dropped
				// out of the list is caught below.
				for (OrderUserModel oInfo : OrderUserModelList) {
					if (oInfo.getId() == _orderId) {
						_orderUserModel = oInfo;
						hasOrder = true;
						break;
					}
				}

				// A missing order means the list changed under the user; the list is reset to page
				// 1 and reloaded.
				if (!hasOrder) {
					showText("选择项出错了，请重新选择订单！!");
					reLoad();
				} else {
					orderId = _orderId;
					Intent intent = null;

					// Actions 0, 1, 2, 3, 5 and 6 open screens with request code 4, so a RESULT_OK
					// from any of them reloads the list in onActivityResult.
					if (type == 0) { // 修改订单
						intent = new Intent(activity, CUInput.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", _orderUserModel);
						intent.putExtras(bundle);
						startActivityForResult(intent, 4);
					} else if (type == 1) { // 支付
						intent = new Intent(activity, CUPaySelectActivity.class);
						intent.putExtra("mode", "payorder");
						intent.putExtra("id", orderId);
						intent.putExtra("price", data.getFloat("price"));
						startActivityForResult(intent, 4);
					} else if (type == 2) { // 完成
						intent = new Intent(activity, CUCommentActivity.class);
						intent.putExtra("id", orderId);
						intent.putExtra("name", _orderUserModel.getMasterName());
						intent.putExtra("imglist", _orderUserModel.getAttImages());
						startActivityForResult(intent, 4);
					} else if (type == 3) {
						intent = new Intent(activity, CUInputHubConfirm.class);
						intent.putExtra("model", _orderUserModel);
						startActivityForResult(intent, 4);
					} else if (type == 4) {

						// The hub list uses request code 5; its result carries the chosen hub id,
						// which starts the SelectHub request.
						intent = new Intent(activity, CUhubList.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", _orderUserModel);
						bundle.putLong("cityID", _orderUserModel.getCityID());
						bundle.putString("lng", _orderUserModel.getLng());
						bundle.putString("lat", _orderUserModel.getLat());
						intent.putExtras(bundle);
						startActivityForResult(intent, 5);
					} else if (type == 5) {
						intent = new Intent(activity, CUQuoteActivity.class);
						intent.putExtra("model", _orderUserModel);
						intent.putExtra("autofinish", 1);
						startActivityForResult(intent, 4);
					} else if (type == 6) {
						intent = new Intent(activity, CUOrderDetailActivity.class);
						intent.putExtra("model", _orderUserModel);
						startActivityForResult(intent, 4);
					}
				}

			}
		}, mScreenHeight, txtcount, new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press turns on multi-select, clears any earlier selection, shows the
				// selection bar and reloads the rows.
				isMulChoice = true;
				itemSelected.clear();
				layout.setVisibility(View.VISIBLE);
				loadListData();
				return true;
			}
		}, isMulChoice);

		// initListView runs again on every page change. Each time it builds a new adapter and
		// footer and attaches them to the list that listView now points to, in place of the
		// footer of the page's last visit (kept in the list's tag).
		listView.removeFooterView((View) listView.getTag());
		listView.addFooterView(listView_footer); // 设置列表底部视图
		listView.setTag(listView_footer);
		listView.setAdapter(adapter); // 绑定数据适配器

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Scroll events are forwarded to the RefreshListView, so pull-to-refresh still
				// works with this listener set.
				listView.onScrollStateChanged(view, scrollState);

				// scrollState==SCROLL_STATE_IDLE 状态为NORMAL 并且拉到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {

					// Reached only when scrolling stops with the last item, the footer, visible.
					listView_footer.setVisibility(View.VISIBLE);

					// Example: pageIndex 1 and totalPage 3 gives pageIndex 2 and a LOADMORE
					// request. At pageIndex 3 the else branch shows "load over", or hides the
					// footer text when there is only one page.
					if (loadState == STATE_IDLE) {
						loadState = STATE_LOAD;
						if (pageIndex < totalPage) { // 是否有下一页

							pageIndex++;

							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar.setVisibility(View.VISIBLE);

							// 设置loading状态
							listType = LOADMORE;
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh always restarts from page 1 and replaces the rows when the
				// result arrives.
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});

	}

	/** 刷新列表 */
	private void refresh() {
		// Without a connection only a toast is shown; listType and pageIndex keep the values set
		// by the caller.
		if (NetWork.haveNetworkConnection(activity.getApplicationContext())) { // 开启子线程加载列表数据
			customStack(GETINFO, 0);
		} else {
			showText(R.string.open_net);
		}

	}

	/** 重新加载列表 */
	private void reLoad() {
		// Same as a pull-to-refresh, but started from code; the request goes through refresh, so
		// it also needs a connection.
		listType = REFRESH;
		pageIndex = 1;
		refresh();
	}

	/**
	 * currType 执行加载任务
	 * */
	@Override
	public void run() {
		// Builds the request for the type that holds the slot, then sends data's state as the
		// message code. handler reads it as msg.what, where 0 means failure.
		switch (currType) {
			case GETINFO:

				// Alternating name/value pairs. Example: page 2 of the completed tab gives
				// {"pageIndex","2","pageSize","10","type","1","orderNo",""}.
				String[] values = new String[] { "pageIndex", pageIndex + "", "pageSize", pageSize + "", "type", type + "", "orderNo", "" };
				data = RequestUrl.common_user(activity, "orderlist", values);
				// Unlike the other cases, this retry checks only the message and not the state. A
				// message containing "超时" triggers one re-login, and the request is repeated once
				// only if login returns state 1.
				if (!StringUnit.isEmpty(data.getMessage())) {
					if (data.getMessage().contains("超时")) {
						data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 1);
						if (data.getState() == 1) {
							data = RequestUrl.common_user(activity, "orderlist", values);
						}
					}
				}

				break;
			case SUBIDS:
				// The selected ids are sent as one string in the set's toString form.
				String[] valuesassignok = new String[] { "ids", itemSelected.toString() };
				data = RequestUrl.common(activity, RequestUrl.headServer, "assignok", valuesassignok, 0);
				// Here, and in the two cases below, a retry happens only when the state is 0 and
				// the message contains "超时": one re-login, then one repeat.
				if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())) {
					if (data.getMessage().contains("超时")) {
						data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 0);
						if (data.getState() == 1) {
							data = RequestUrl.common(activity, RequestUrl.headServer, "assignok", valuesassignok, 0);
						}
					}
				}

				break;
			case SelectHub:

				// Moves the clicked order to the chosen hub, sent as "hubid".
				String[] valuesset = new String[] { "id", _orderUserModel.getId() + "", "type", "totransit", "hubid", dataID + "" };

				data = RequestUrl.common(activity, RequestUrl.headHssOrder, "UserSetOrderStatus", valuesset, 0); // 最终获取状态值
				if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())) {
					if (data.getMessage().contains("超时")) {
						data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 0);
						if (data.getState() == 1) {
							data = RequestUrl.common(activity, RequestUrl.headHssOrder, "UserSetOrderStatus", valuesset, 0);
						}
					}
				}
				break;
			case Notice:
				String[] valuesNotice = new String[] { "appType", "user" };

				// Asks for the notice for the "user" app type; handler reads the first element's
				// "content".
				data = RequestUrl.common(activity, "getadscontent", valuesNotice);
				if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())) {
					if (data.getMessage().contains("超时")) {
						data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 0);
						if (data.getState() == 1) {
							data = RequestUrl.common(activity, "getadscontent", valuesNotice);
						}
					}
				}
				break;

			default:
				break;
		}
		// A failed re-login leaves data holding the login result, so handler then sees that state
		// and message.
		handler.sendEmptyMessage(data.getState());
	}

	/** 加载列表数据 */
	private void loadListData() {
		// loadDate is refreshed before the request so the 30 s check in onActivityCreated counts
		// from the latest load.
		loadDate = DateUnit.getCurrtentTimeMillis();
		listType = INITLIST;
		customStack(GETINFO, R.string.progress_loading);
	}

	/**
	 * 拍摄头像
	 * */
	private void upPicture() {

		// Builds a choice dialog from the gravater array: item 0 takes a photo, item 1 picks an
		// image file.
		String[] areas = getResources().getStringArray(R.array.gravater);

		new MyDialogSelect(activity, getString(R.string.up_done_order), areas, new OnMyItemClickListener() {

			@Override
			public void onMyItemClick(int postion) {
				Intent intent;
				switch (postion) {
					case 0:
						fileName = StringUnit.getTempFileName();
						pictureFile = FileUnit.getImgFilePath(activity, fileName); // 获得文件目录
						// The camera is not started when no file path could be made; only an error
						// toast is shown.
						if (pictureFile == null) {
							showText(R.string.sdcard_error);
							break;
						}
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile)); // 更改系统默认存储路径
						startActivityForResult(intent, 1); // 打开相机
						break;
					case 1:
						intent = new Intent();
						intent.addCategory(Intent.CATEGORY_OPENABLE); // 只显示可以打开的文件
						// ACTION_OPEN_DOCUMENT is used when MyApplication.isMaxKitKat is set and
						// ACTION_GET_CONTENT otherwise; both are limited to JPEG and openable
						// content.
						if (MyApplication.isMaxKitKat) {
							intent.setAction(Intent.ACTION_OPEN_DOCUMENT); // APILevel19
						} else {
							intent.setAction(Intent.ACTION_GET_CONTENT);
						}
						intent.setType("image/jpeg"); // 过滤文件格式
						startActivityForResult(intent, 2);
						break;
				}
			}
		}).show();

	}

	private void upLoadPciture() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A single Intent is reused for the rotate screen in cases 1 and 2.
		Intent intent = new Intent();
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// pictureFile is static and set before the camera starts, so null here means
					// no target file was recorded.
					if (pictureFile == null) { // 没有找到照片
						String msg = "拍摄的图像未能获取！请从像册选择";
						showText(msg);
						if (MyApplication.outLog) {
							System.out.println("UserinfoActivity :: " + " " + msg);
						}
						showText(msg);
						break;
					}
					// The processed copy goes to a "new_"-prefixed file next to the original, and
					// the rotate screen's result returns with request code 3.
					newFile = FileUnit.getImgFilePath(activity, "new_" + fileName);
					intent.setClass(activity, RotaPictureActivity.class);
					intent.putExtra("path", pictureFile.getPath());
					intent.putExtra("newPath", newFile.getPath());
					intent.putExtra("type", UPPICTURE);
					startActivityForResult(intent, 3);
				}
				break;
			case 2:
				if (data != null) {
					Uri uri = data.getData();
					// Uses the direct path from the Uri when one is found, and otherwise falls
					// back to resolving the image path through the activity.
					String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);

					if (StringUnit.isEmpty(filepath)) {
						imgPath = FileUnit.getAbsoluteImagePath(activity, uri);
					} else {
						imgPath = filepath;
					}
					fileName = StringUnit.getTempFileName();
					newFile = FileUnit.getImgFilePath(activity, "new_" + fileName);
					// Without a target file for the processed copy, the rotate step is skipped.
					if (newFile == null) {
						showText(R.string.sdcard_error);
						break;
					}
					intent.setClass(activity, RotaPictureActivity.class);
					intent.putExtra("path", imgPath);
					intent.putExtra("newPath", newFile.getPath());
					intent.putExtra("type", UPPICTURE);
					startActivityForResult(intent, 3);

				}
				break;
			case 3:
				if (resultCode == Activity.RESULT_OK) {
					upLoadPciture();
				}
				break;
			case 4:
				// Request code 4 comes from every order screen except the hub list; a successful
				// return reloads the current page.
				if (resultCode == Activity.RESULT_OK) {
					loadListData();
				}
				break;

			case 5:
				if (resultCode == Activity.RESULT_OK) {
					// The selected hub id is stored before SelectHub is queued, because run reads
					// dataID when it builds the request.
					dataID = data.getIntExtra("selectID", 0);
					customStack(SelectHub, 0);
				}
				break;
		}

	}

	/**
	 * Retry helper used by customStack when the slot is busy: it waits 200 ms and calls
	 * customStack again, which may start another helper if the slot is still held.
	 */
	private class customThread extends Thread {

		private int info = FreeTime;
		private String msg = "";
		private int cType;

		public customThread(int CType, int id_info) {
			cType = CType;
			info = id_info;
		}

		public customThread(int CType, String id_info) {
			cType = CType;
			msg = id_info;
		}

		@Override
		public void run() {

			try {
				sleep(200);
				// info keeps FreeTime only when the String constructor was used, so this picks the
				// matching overload.
				if (info != FreeTime) {
					customStack(cType, info);
				} else {
					customStack(cType, msg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/** 空闲时直接加载，否则稍后重试 */
	private void customStack(int cType, int info) {
		// A free slot is claimed and loading starts at once. Otherwise the request is retried on a
		// helper thread, so requests made while busy are delayed rather than dropped.
		if (currType != FreeTime) {
			new customThread(cType, info).start();
		} else {
			currType = cType;
			loadData(info);
		}
	}

	/** 空闲时直接加载，否则稍后重试 */
	private void customStack(int cType, String info) {
		if (currType != FreeTime) {
			new customThread(cType, info).start();
		} else {
			currType = cType;
			loadData(info);
		}
	}

	/** 获取数据 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Any progress dialog is closed first, whatever the request type.
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == UPPICTURE) { // 上传

				if (data.getState() == 0) {
					showText(data.getMessage());
				} else {
					showText(R.string.up_success);
				}

				currType = FreeTime;
				loadListData();
			} else if (currType == SUBIDS) {
				// After a bulk submit, the selection and selection bar are always cleared; the
				// slot is freed before the reload so loadListData can claim it directly instead of
				// waiting.
				if (data.getState() == 0) {
					showText(data.getMessage());
				} else {
					showText(R.string.submit_success);
				}
				itemSelected.clear();
				layout.setVisibility(View.GONE);
				currType = FreeTime;
				loadListData();
			} else if (currType == Notice) { // 公告
				try {
					// The notice data is a JSON array; only its first object's "content" is used,
					// and an empty array leaves the notice box unchanged.
					JSONArray jsonobj = new JSONArray(data.getData());
					if (jsonobj.length() > 0) {
						JSONObject json = jsonobj.getJSONObject(0);
						String content = "";
						if (json.has("content")) {
							content = json.getString("content");
						}
						if (!StringUnit.isNullOrEmpty(content)) {
							noticebox.setVisibility(View.VISIBLE);
							notice.setText(content);
							notice.init(activity.getWindowManager());
							notice.startScroll();
							notice.OpenCliceListener();
						} else {
							noticebox.setVisibility(View.GONE);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The slot is freed even when parsing throws, because the exceptions are caught
				// above.
				currType = FreeTime; // 归零

			} else if (currType == SelectHub) {
				if (data.getState() == 0) {
					showText(data.getMessage());
				} else {
					showText("设置成功");
				}
				// Freed before loadListData for the same reason as after a bulk submit: otherwise
				// the reload would be queued behind this request.
				currType = FreeTime;
				loadListData();

			} else if (currType == GETINFO) { // 加载数据

				// On success the message carries the total count; totalPage is derived from it
				// with pageSize 10. On failure the old totalPage is kept.
				if (msg.what != 0) {
					totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()), pageSize); // 总共多少页
				}

				// Parsed before the state is checked, so an INITLIST failure can still replace the
				// list with whatever this returns.
				ArrayList<OrderUserModel> tempList = JsonData.getOrderUserModelList(activity, data.getData()); // 即将添加的临时数据

				// The footer is hidden after each result; a scroll to the bottom shows it again.
				listView_footer_more.setVisibility(View.GONE);
				listView_footer_ProgressBar.setVisibility(View.GONE);
				listView_footer.setVisibility(View.GONE);

				// State 0 means an error or an empty result. Only the first load replaces the
				// list. A refresh keeps the rows already shown, but the page still switches to the
				// empty/notice layout; a failed load-more leaves the page as it was and the footer
				// asks for the same page again.
				if (msg.what == 0) { // 暂找不到数据
					currType = FreeTime;
					if (listType == INITLIST) {
						OrderUserModelList.clear();
						OrderUserModelList = tempList;
						adapter.addInfoList(OrderUserModelList, true);
					}

					listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					listView.setSelection(0);
					String getMessage = data.getMessage();
					if (listType == LOADMORE) {
						// Undoes the increment made before the request. Example: a failed load of
						// page 3 sets pageIndex back to 2, so the next bottom scroll asks for page
						// 3 again.
						pageIndex--;
						loadState = STATE_IDLE;
						showText(getMessage);
					} else if (StringUnit.isNullOrEmpty(getMessage)) {
						setListDispaly(false);

					} else {
						// Messages containing "没有找到" get the default empty text; any other message
						// is shown as a toast and as the empty-state text.
						if (getMessage.indexOf("没有找到") == -1) {
							showText(getMessage, true);
							setListDispaly(false, getMessage);

						} else {
							setListDispaly(false);
						}
					}

				} else {
					// Any successful result shows the list; listType then decides whether the rows
					// are replaced or extended.
					setListDispaly(true);
					// 加载数据成功
					switch (listType) {
						case REFRESH: // 最新数据
							listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
							listView.setSelection(0);
							OrderUserModelList.clear();
							OrderUserModelList = tempList;
							adapter.addInfoList(OrderUserModelList, true);
							loadState = STATE_IDLE;
							break;
						case LOADMORE: // 加载更多数据
							listView_footer_more.setText(R.string.load_more);
							listView_footer_ProgressBar.setVisibility(View.GONE);
							// Appends to the existing rows and passes false to the adapter, unlike
							// the replacing cases, which pass true.
							OrderUserModelList.addAll(tempList);
							adapter.addInfoList(OrderUserModelList, false);
							loadState = STATE_IDLE;
							break;
						case INITLIST:
							OrderUserModelList.clear();
							OrderUserModelList = tempList;
							adapter.addInfoList(OrderUserModelList, true);
							loadState = STATE_IDLE;

							break;
					}
				}
				// Freed after every GETINFO result, success or failure, so requests waiting in
				// customThread can run.
				currType = FreeTime; // 归零
			}
		}
	};

	/**
	 * 改变ViewPager滑动事件
	 * */
	private void setPageChange() {
		// The pager shows the three prebuilt pages from pageViews; each page is added to the
		// container when the pager instantiates it and removed when the pager destroys it.
		viewPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pageViews.size(); // 集合数量
			}

			/**
			 * 移除当前页
			 * */
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			/**
			 * 初始化当前页
			 * */
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				// The page view itself is the key object, so isViewFromObject compares the two by
				// identity.
				return pageViews.get(position);
			}

		};

		viewPager.setAdapter(viewPagerAdapter); // 绑定适配器

		// 图片滑动状态改变监听器
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Indicator offsets in pixels. Example: on a 1080 px screen one is 360 and two is 720,
			// so going from the right page to the left page slides the indicator from 720 to 0.
			int one = mScreenWidth / 3; // 设置图片滑动偏移量
			int two = one * 2;

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Changing tabs always leaves multi-select mode and hides the selection bar.
				isMulChoice = false;
				layout.setVisibility(View.GONE);
				switch (position) {
					case LEFT: // 左边第一个page, 设置当前参数为左
						type = LEFT; // 加载类型 左 - 未完成
						pageIndex = 1; // 当前页 第一页
						listView = listViewLeft; // 列表指针指向左
						runTxt.setTextColor(getResources().getColor(R.color.green));
						midTxt.setTextColor(getResources().getColor(R.color.text_normal));
						overTxt.setTextColor(getResources().getColor(R.color.text_normal));
						// The animation starts from the previous tab's offset, which is why
						// currIndex is still the old position here.
						if (currIndex == MID) { // 如果上一次在中间
							animation = new TranslateAnimation(one, 0, 0, 0);
						} else if (currIndex == RIGHT) { // 如果上一次在右边
							animation = new TranslateAnimation(two, 0, 0, 0);
						}

						break;
					case CenterFlag: // 中间第二个page，设置当前参数为中
						type = MID; // 加载类型 中 - 已完成
						pageIndex = 1; // 当前页 第一页
						listView = listViewMid; // 列表指针指向中

						runTxt.setTextColor(getResources().getColor(R.color.text_normal));
						midTxt.setTextColor(getResources().getColor(R.color.green));
						overTxt.setTextColor(getResources().getColor(R.color.text_normal));
						if (currIndex == LEFT) { // 如果上一次在左边
							animation = new TranslateAnimation(0, one, 0, 0);
						} else if (currIndex == RIGHT) { // 如果上一次在右边
							animation = new TranslateAnimation(two, one, 0, 0);
						}
						break;
					case RightFlag: // 最后一个page， 设置当前参数为右
						type = RIGHT; // 加载类型 右 - 全部
						pageIndex = 1; // 当前页 第一页
						listView = listViewRight; // 列表指针指向右
						runTxt.setTextColor(getResources().getColor(R.color.text_normal));
						midTxt.setTextColor(getResources().getColor(R.color.text_normal));
						overTxt.setTextColor(getResources().getColor(R.color.green));
						if (currIndex == LEFT) { // 如果上一次在左边
							animation = new TranslateAnimation(0, two, 0, 0);
						} else if (currIndex == MID) { // 如果上一次在中
							animation = new TranslateAnimation(one, two, 0, 0);
						}
						break;
				}
				// Updated only after the switch, because the branches above need the previous
				// position to choose the animation's start.
				currIndex = position; // 设置当前在page界面中[左，中，右]
				animation.setFillAfter(true); // true:图片停在动画结束位置
				animation.setDuration(300); // 动画持续时间
				currentImg.startAnimation(animation); // startAnimation() 动画开始

				// Rebinds a fresh adapter and footer to the newly current list and then loads its
				// first page with the new type.
				initListView(); // 设置当前listview
				loadListData(); // 加载数据列表
			}
		});
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	/** 处理Activity传过来的值 */
	@Override
	public void onActivityToFragment(String tabID, Bundle data) {

	}

}
