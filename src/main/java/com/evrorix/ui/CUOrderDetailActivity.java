/*
 * Shows one customer order in detail and drives the actions the customer can take on it. onCreate
 * wires the views, then loadViewData fills the order fields, setStatus paints a four-step progress
 * bar and picks the bottom action, setPayData lists the price lines and setMasterData shows the
 * assigned master. Network work goes through customStack, which lets only one request kind occupy
 * currType at a time. run() performs that request and handler applies the reply, then frees the
 * slot. Child screens report back through onActivityResult, which reloads the order, and isResult
 * tells the caller whether anything changed.
 */
package com.evrorix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrorix.anim.UgcAnimations;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.MasterModel;
import com.evrorix.bean.OrderPriceModel;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.ImagesHandler;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogConfirm;
import com.evrorix.widget.PullAbleScrollView;
import com.evrorix.widget.PullToRefreshLayout;
import com.evrorix.widget.PullToRefreshLayout.OnPullRefreshListener;
import com.evrorix.widget.ScrollViewCustom.OnScrollToBottomListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members not declared here: loadData, showText, loading, userInfo,
 * mScreenWidth, mScreenHeight and pxFromDp, and registers itself as click listener for several
 * views.
 */
public class CUOrderDetailActivity extends BaseActivity {

	private ImageButton backBtn;// 返回按钮
	private Button sureBtn;

	private TextView titleTxt;
	/**
	 * Latest server reply. run() writes it and handler reads it, so only the request holding the
	 * currType slot may use it.
	 */
	private DataInfo data = new DataInfo();
	/**
	 * Request kind now in flight, or FreeTime when none. customStack claims it and handler resets
	 * it after each reply.
	 */
	private int currType = FreeTime;
	/**
	 * Request kinds, used both as currType values and as switch keys in run() and handler.
	 * PullGetInfo reloads like GetInfo but also ends the pull-to-refresh gesture.
	 */
	private final static int GetInfo = 0;
	private final static int PriceInfo = 1;
	private final static int SelectHub = 2;
	private final static int PullGetInfo = 3;
	private final static int MasterInfo = 4;
	private final static int UPPriceCount = 5;
	private final static int CloseOrder = 6;

	/**
	 * Sentinel for no running request; it is negative so it cannot clash with the request kinds 0
	 * to 6.
	 */
	private final static int FreeTime = -1;

	private BitmapManager bmpManager;

	/**
	 * Pages for the image pager, built in loadViewData; points holds one indicator dot per page
	 * and is created only when there are two or more images.
	 */
	private List<ImageView> views;
	private ViewPager viewPagerAd = null;
	private ImageView imageView = null;
	private ImageView[] points = null;

	/**
	 * Server id of the order, taken from the passed model or, when no model is passed, from the
	 * orderID extra.
	 */
	private int orderID = 0;
	/**
	 * Result handed to the caller on back; switched to RESULT_OK once any action may have changed
	 * the order.
	 */
	private int isResult = RESULT_CANCELED;

	private RelativeLayout viewLayout;

	private LinearLayout hubbox, hubtitle, item_masterBox,
			item_masterTimeBox;

	private TextView item_typem, // 订单大类型
			item_title, // 标题
			item_cname, // 客户姓名
			item_cadd, // 客户地址
			item_ctel, // 客户电话
			item_cfoot, // 客户楼层
			item_cdt, // 客户电梯
			item_hnametel, // 运输仓库名称
			item_hadd, // 运输仓库地址
			item_htel, // 运输仓库电话
			item_hOrderNo, // 运输仓库订单号
			item_hcount, // 运输商品数
			item_hother, // 其他物流信息
			item_orderNo, // 订单编号
			item_class, // 订单类别
			item_atime; // 创建时间
	private TextView item_admintel, item_usertel;
	private Button cell_admintel, cell_usertel;
	private LinearLayout LinearAdminTel, LinearUserTel;

	private TextView item_memo, item_hinfo,item_productName,item_dateil; // 备注信息、状态备注
	private View item_hsplit; // 运输电话分隔线
	private TextView order_btn, order_pay_price, order_all_price; // 订单操作按钮

	/**
	 * Current order. It is null until the passed model is read or a GetInfo reply is parsed, and
	 * the render methods check it or assume it.
	 */
	private OrderUserModel orderInfo;
	/**
	 * Visit fee read by setStatus4; seeded in setStatus from getProductCodes() and overwritten in
	 * setPayData by a price line whose info is "1".
	 */
	private float shangMenFei = 0;

	private Button cell_ctel;

	private TextView item_masterProminfo, item_masterPromDate, item_masterName;

	private ImageView cell_masterTel;

	/**
	 * mstatus is the main status, shown as completed (10), open (0) or closed (anything else).
	 * status is the sub-status within an open order, and state is the shipping sub-state, used
	 * only when hasTran is true.
	 */
	private int status;
	private int mstatus;
	private int state;
	private boolean hasTran;

	private LinearLayout order_layout, contentbox;

	private ImageView setp_dconfrom, setp_dover, setp_dpay, setp_dsend;

	private TextView setp_confrom, setp_over, setp_pay, setp_send, setp_m1,
			setp_m2, setp_m3;

	private LinearLayout step_box;
	private LinearLayout master_box;
	private View setp_l1, setp_l2, setp_l3;
	private ImageView master_img;

	private TextView questAdd, agreementFail, setp_msg, setp_msg2, setp_msg3;

	private LinearLayout menu_layout, layout_pay;
	private Button btn_apy;

	/**
	 * Price lines from the PriceInfo reply; masterlist holds the MasterInfo reply, of which only
	 * the first entry is shown.
	 */
	ArrayList<OrderPriceModel> piccelist = null;
	ArrayList<MasterModel> masterlist = null;

	/**
	 * Hub id picked on the hub list screen and sent by the SelectHub request.
	 */
	private int dataID = 0;
	private PullToRefreshLayout refresh_view;
	private ImageView view_msg;
	private PullAbleScrollView layout_scroll;
	private int bossStatus;

	/**
	 * Bottom menu hide-on-scroll state: menuOpen tracks whether it is shown, maxScrollY is the
	 * scroll position where it was hidden, and layoutHeight caches its measured height.
	 */
	private boolean menuOpen = true;
	private int maxScrollY = 9999;
	private int layoutHeight = 0;
	/**
	 * Order matters. setView reads the intent and may queue GetInfo, stepView queues the price
	 * requests and paints the status, and loadViewData renders only when a model was passed;
	 * otherwise the GetInfo reply renders the page later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuorderdetail_oldlayout);

		setView();
		initLeftView();
		stepView();
		initMenu();
		setListener();
		loadViewData();

	}

	private void setView() {
		// view init
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);

		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("订单详情");
		// listener
		backBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);

		// The top right button shows text only. The UPPriceCount reply makes it visible when the
		// count of pending quotes is above zero.
		sureBtn.setBackgroundResource(0);
		sureBtn.setText("新报价待确认");

		// A passed model lets the page render at once. Without one, the orderID extra is required,
		// and the page closes with the current result (RESULT_CANCELED) when that id is missing or
		// not positive.
		orderInfo = (OrderUserModel) getIntent().getSerializableExtra("model");
		if (orderInfo == null) {
			orderID = this.getIntent().getIntExtra("orderID", 0);
			if (orderID <= 0) {
				setResult(isResult);
				finish();
				return;
			}
			// Queues the detail request with a loading message; the handler builds orderInfo from
			// its reply.
			customStack(GetInfo, R.string.progress_loading);
		} else {
			orderID = orderInfo.getId();
		}
		// Placeholder bitmap and screen size used for every image load on this page.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.loading), mScreenWidth,
				mScreenHeight);
	}

	/**
	 * Looks up the order detail views and hooks up pull-to-refresh. A click on contentbox opens
	 * the amount log, like the top button does.
	 */
	@SuppressLint("NewApi")
	private void initLeftView() {

		item_typem = (TextView) findViewById(R.id.item_typem);
		item_title = (TextView) findViewById(R.id.item_title);
		item_cname = (TextView) findViewById(R.id.item_cname);
		item_cadd = (TextView) findViewById(R.id.item_cadd);
		item_ctel = (TextView) findViewById(R.id.item_ctel);
		item_cfoot = (TextView) findViewById(R.id.item_cfoot);
		item_cdt = (TextView) findViewById(R.id.item_cdt);
		item_hnametel = (TextView) findViewById(R.id.item_hnametel);
		item_hadd = (TextView) findViewById(R.id.item_hadd);
		item_htel = (TextView) findViewById(R.id.item_htel);
		item_hOrderNo = (TextView) findViewById(R.id.item_hOrderNo);
		item_hcount = (TextView) findViewById(R.id.item_hcount);
		item_hother = (TextView) findViewById(R.id.item_hother);
		item_orderNo = (TextView) findViewById(R.id.item_orderNo);
		item_atime = (TextView) findViewById(R.id.item_atime);
		item_class = (TextView) findViewById(R.id.item_class);

		cell_ctel = (Button) findViewById(R.id.cell_ctel);
		
		item_admintel = (TextView) findViewById(R.id.item_admintel);
		cell_admintel = (Button) findViewById(R.id.cell_admintel);
		LinearAdminTel = (LinearLayout) findViewById(R.id.LinearAdminTel);
		
		item_usertel = (TextView) findViewById(R.id.item_usertel);
		cell_usertel = (Button) findViewById(R.id.cell_usertel);
		LinearUserTel = (LinearLayout) findViewById(R.id.LinearUserTel);
		

		order_layout = (LinearLayout) findViewById(R.id.order_layout);

		hubbox = (LinearLayout) findViewById(R.id.hubbox);
		hubtitle = (LinearLayout) findViewById(R.id.hubtitle);

		item_dateil = (TextView) findViewById(R.id.item_dateil);
		item_memo = (TextView) findViewById(R.id.item_memo);
		
		item_hinfo = (TextView) findViewById(R.id.item_hinfo);
		item_productName= (TextView) findViewById(R.id.item_productName);
		item_hsplit = findViewById(R.id.item_hsplit);

		order_btn = (TextView) findViewById(R.id.order_btn);
		order_pay_price = (TextView) findViewById(R.id.order_pay_price);
		order_all_price = (TextView) findViewById(R.id.order_all_price);

		item_masterBox = (LinearLayout) findViewById(R.id.item_masterBox);

		item_masterTimeBox = (LinearLayout) findViewById(R.id.item_masterTimeBox);
		// refresh
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// Pulling down queues PullGetInfo; the handler ends the gesture with SUCCEED or FAIL.
		refresh_view.setOnPullRefreshListener(new PullListener());

		view_msg = (ImageView) findViewById(R.id.view_msg);

		layout_pay = (LinearLayout) findViewById(R.id.layout_pay);

		btn_apy = (Button) findViewById(R.id.btn_apy);

		contentbox = (LinearLayout) findViewById(R.id.contentbox);
		contentbox.setOnClickListener(this);

	}

	/**
	 * Finds the four-step progress views (send, pay, confirm, over), the three connecting lines
	 * with their labels, and the menu buttons, then queues the price requests and paints the
	 * status.
	 */
	private void stepView() {
		setp_send = (TextView) findViewById(R.id.setp_send);
		setp_pay = (TextView) findViewById(R.id.setp_pay);
		setp_confrom = (TextView) findViewById(R.id.setp_confrom);
		setp_over = (TextView) findViewById(R.id.setp_over);

		setp_m1 = (TextView) findViewById(R.id.setp_m1);
		setp_m2 = (TextView) findViewById(R.id.setp_m2);
		setp_m3 = (TextView) findViewById(R.id.setp_m3);

		setp_msg = (TextView) findViewById(R.id.setp_msg);
		setp_msg2 = (TextView) findViewById(R.id.setp_msg2);
		setp_msg3 = (TextView) findViewById(R.id.setp_msg3);
		
		step_box = (LinearLayout) findViewById(R.id.step_box);
		master_box = (LinearLayout) findViewById(R.id.master_box);

		setp_l1 = findViewById(R.id.setp_l1);
		setp_l2 = findViewById(R.id.setp_l2);
		setp_l3 = findViewById(R.id.setp_l3);

		setp_dsend = (ImageView) findViewById(R.id.setp_dsend);
		setp_dpay = (ImageView) findViewById(R.id.setp_dpay);
		setp_dconfrom = (ImageView) findViewById(R.id.setp_dconfrom);
		setp_dover = (ImageView) findViewById(R.id.setp_dover);

	    // The label width is known only after layout, so a one-shot global layout listener removes
	    // itself and then insets both rows by half a label width on each side; a 120 px label
	    // gives 60 px of left and right padding.
	    ViewTreeObserver vto2 = setp_send.getViewTreeObserver(); 
	    vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
	            @Override 
	            public void onGlobalLayout() { 
				        	 setp_send.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
	                 	int leftRight=setp_send.getWidth()/2;
				        	 step_box.setPadding(leftRight, 0, leftRight, 0);
							 master_box.setPadding(leftRight, 0, leftRight, 0);
	            } 
	    });
		
		
		
		questAdd = (TextView) findViewById(R.id.questAdd);
		agreementFail = (TextView) findViewById(R.id.agreementFail);

		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		// 滚动窗口
		layout_scroll = (PullAbleScrollView) findViewById(R.id.layout_scroll);
		
		// 设置按钮背景颜色
		GradientDrawable myGrad = (GradientDrawable) questAdd.getBackground();
		// The backgrounds are shape drawables from the layout, and setColor tints them in place.
		// The cast throws if the background is any other drawable type.
		myGrad.setColor(getResources().getColor(R.color.text_normal));
		// 设置按钮背景颜色
		GradientDrawable myGrad1 = (GradientDrawable) agreementFail.getBackground();
		myGrad1.setColor(getResources().getColor(R.color.text_normal));

		// Both requests go through customStack, so while GetInfo holds the slot they wait on retry
		// threads until it is freed.
		customStack(PriceInfo, 0);
		customStack(UPPriceCount, 0);
		setStatus();
	}

	/**
	 * Derives the progress bar, status message and bottom action from orderInfo; it does nothing
	 * while orderInfo is null. It runs again after every GetInfo reply.
	 */
	private void setStatus() {
		if (orderInfo != null) {
			mstatus = orderInfo.getMainStatus();
			status = orderInfo.getStatus();
			state = orderInfo.getState();
			hasTran = orderInfo.getHasTran() > 0;
			shangMenFei = orderInfo.getProductCodes();

			// Hidden first on every run, so each branch below reveals order_layout only when it
			// has an action for it.
			order_layout.setVisibility(View.GONE);
			// Main status 10: every step, line and label turns green.
			if (mstatus == 10) {
				setp_msg.setText("订单已完成");
				setp_msg.setTextColor(getResources().getColor(R.color.text_normal));

				SetStepImg(setp_send, R.drawable.setp_sendo, R.color.green);
				setp_dsend.setImageResource(R.drawable.setp_over);
				SetStepImg(setp_pay, R.drawable.setp_payo, R.color.green);
				setp_dpay.setImageResource(R.drawable.setp_over);
				SetStepImg(setp_confrom, R.drawable.setp_confromo, R.color.green);
				setp_dconfrom.setImageResource(R.drawable.setp_over);
				SetStepImg(setp_over, R.drawable.setp_overo, R.color.green);
				setp_dover.setImageResource(R.drawable.setp_over);
		
				setp_l1.setBackgroundResource(R.color.green);
				setp_m1.setTextColor(getResources().getColor(R.color.green));
				setp_l2.setBackgroundResource(R.color.green);
				setp_m2.setTextColor(getResources().getColor(R.color.green));
				setp_l3.setBackgroundResource(R.color.green);
				setp_m3.setTextColor(getResources().getColor(R.color.green));

			} else if (mstatus == 0) {
				// Open order. The message defaults to red, and the sub-status decides which steps
				// are green (done) or red_yellow (in progress). Sub-statuses 0 to 2 and 8 leave
				// the bar as laid out.
				setp_msg.setTextColor(getResources().getColor(R.color.red_make));

				if (status == 0 || status == 1 || status == 2) {
				} else if (status == 3) {
					// The amount owed is the business price, or the price shown to the user when
					// order type is 0, minus what is already paid (getInstalPrice). A price of 150
					// with 50 paid gives payPrice 100, which goes to the payment screen under
					// request code 5.
					float price = orderInfo.getBizPrice();
					if (orderInfo.getOrderType() == 0) {
						price = orderInfo.getShowUserPrice();
					}
					if (price > orderInfo.getInstalPrice()) {
						setp_msg.setTextColor(getResources().getColor(R.color.red_make));
						setp_msg.setText("订单发布成功，等待您支付上门费到平台");
						final float payPrice = price - orderInfo.getInstalPrice();
						order_layout.setVisibility(View.GONE);

						// Payment here sits on btn_apy inside the pay box, not on order_layout,
						// which stays hidden. setPayData shows that box for status 3.
						btn_apy.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(CUOrderDetailActivity.this,CUPaySelectActivity.class);
								intent.putExtra("mode", "payorder");
								intent.putExtra("id", orderInfo.getId());
								intent.putExtra("price", payPrice);
								startActivityForResult(intent, 5);
							}
						});
					} else {
						// Already paid: the message depends on whether a master has been assigned
						// yet.
						setp_msg.setTextColor(getResources().getColor(R.color.text_normal));
						if (orderInfo.getMasterID() <= 0) {
							setp_msg.setText("上门费支付已成功，等待系统派单！");
						} else {
							setp_msg.setText("上门费支付已成功，师傅将尽快与您联系！");
						}
					}
				} else if (status == 4 && !hasTran) {
					// Sub-status 4 without shipping: the send step is done and the first line is
					// in progress. setStatus4 then refines the pay step when a visit fee is known.
					SetStepImg(setp_send, R.drawable.setp_sendo, R.color.green);
					setp_dsend.setImageResource(R.drawable.setp_over);

					setp_l1.setBackgroundResource(R.color.red_yellow);
					setp_m1.setTextColor(getResources().getColor(R.color.red_yellow));
					setp_msg.setTextColor(getResources().getColor(R.color.text_normal));
					if (orderInfo.getMasterID() <= 0) {
						setp_msg.setText("上门费支付已成功，等待系统派单！");
					} else {
						setp_msg.setText("上门费支付已成功，师傅将尽快与您联系！");
					}
					setStatus4();
				} else if (status == 5 && !hasTran) {
					// Sub-status 5 without shipping: send and pay are done, and confirm is in
					// progress.
					SetStepImg(setp_send, R.drawable.setp_sendo, R.color.green);
					setp_dsend.setImageResource(R.drawable.setp_over);

					SetStepImg(setp_pay, R.drawable.setp_payo, R.color.green);
					setp_dpay.setImageResource(R.drawable.setp_over);

					SetStepImg(setp_confrom, R.drawable.setp_confrome, R.color.red_yellow);
					setp_dconfrom.setImageResource(R.drawable.setp_exec);

					setp_l1.setBackgroundResource(R.color.green);
					setp_m1.setTextColor(getResources().getColor(R.color.green));
					setp_l2.setBackgroundResource(R.color.red_yellow);
					setp_m2.setTextColor(getResources().getColor(R.color.red_yellow));

					setp_msg.setText("师傅正在为您服务中");
					setp_msg.setTextColor(getResources().getColor(R.color.text_normal));

				} else if (status == 6 || status == 7) {
					// Sub-statuses 6 and 7: the first three steps are done and the last is in
					// progress. The bottom button opens the comment screen with the master name
					// and the attached images.
					setp_msg.setText("服务已完成，等待您进行评价");
					
					SetStepImg(setp_send, R.drawable.setp_sendo, R.color.green);
					setp_dsend.setImageResource(R.drawable.setp_over);

					SetStepImg(setp_pay, R.drawable.setp_payo, R.color.green);
					setp_dpay.setImageResource(R.drawable.setp_over);

					SetStepImg(setp_confrom, R.drawable.setp_confromo, R.color.green);
					setp_dconfrom.setImageResource(R.drawable.setp_over);

					SetStepImg(setp_over, R.drawable.setp_overe, R.color.red_yellow);
					setp_dover.setImageResource(R.drawable.setp_exec);

					setp_l1.setBackgroundResource(R.color.green);
					setp_m1.setTextColor(getResources().getColor(R.color.green));
					setp_l2.setBackgroundResource(R.color.green);
					setp_m2.setTextColor(getResources().getColor(R.color.green));
					setp_l3.setBackgroundResource(R.color.green);
					setp_m3.setTextColor(getResources().getColor(R.color.green));

					order_layout.setVisibility(View.VISIBLE);

					order_btn.setText("评价师傅");
					order_layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(CUOrderDetailActivity.this,CUCommentActivity.class);
							intent.putExtra("id", orderInfo.getId());
							intent.putExtra("name", orderInfo.getMasterName());
							intent.putExtra("imglist",orderInfo.getAttImages());
							startActivityForResult(intent, 5);
						}
					});

				} else if (status == 8) {
				} else if (status == 4 || status == 5) {
					// The earlier branches take sub-statuses 4 and 5 when hasTran is false, so
					// this branch handles them with shipping. state then selects ship (0), mark
					// arrived via the hub list (1, request 6) or wait for the master (2).
					SetStepImg(setp_send, R.drawable.setp_sendo, R.color.green);
					setp_dsend.setImageResource(R.drawable.setp_over);

					setp_l1.setBackgroundResource(R.color.red_yellow);
					setp_m1.setTextColor(getResources().getColor(R.color.red_yellow));
					if (hasTran) {
						if (state == 0) {
							setp_msg.setText("等待您发货");
							order_layout.setVisibility(View.VISIBLE);
							order_btn.setText("发货");
							order_layout.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The shipping confirm screen gets the whole model; its OK
									// result reloads the order through request 5.
									Intent intent = new Intent(CUOrderDetailActivity.this,CUInputHubConfirm.class);
									intent.putExtra("model", orderInfo);
									startActivityForResult(intent, 5);
								}
							});
						} else if (state == 1) {
							setp_msg.setText("等待到货");
							order_layout.setVisibility(View.VISIBLE);
							order_btn.setText("已到货");
							order_layout.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The hub list needs the order's city and coordinates. The
									// chosen hub id comes back through request 6 and is sent with
									// SelectHub.
									Intent intent = new Intent(CUOrderDetailActivity.this,CUhubList.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("model", orderInfo);
									bundle.putLong("cityID", orderInfo.getCityID());
									bundle.putString("lng", orderInfo.getLng());
									bundle.putString("lat", orderInfo.getLat());
									intent.putExtras(bundle);
									startActivityForResult(intent, 6);
								}
							});
						} else if (state == 2) {
							setp_m3.setTextColor(getResources().getColor(R.color.red_yellow));
							setp_l3.setBackgroundResource(R.color.red_yellow);
							setp_msg.setText("等待师傅收货");
							setp_msg.setTextColor(getResources().getColor(R.color.text_normal));
						}
					} else if (status == 4) {
						if (orderInfo.getMasterID() <= 0) {
							setp_msg.setText("支付已成功，等待系统派单");
						} else {
							setp_msg.setText("支付已成功，师傅将尽快与您联系");
						}
						setp_msg.setTextColor(getResources().getColor(R.color.text_normal));
						if (!StringUnit.isNullOrEmpty(orderInfo.getPromiseDate())) {
							setp_msg.setText("师傅已预约服务时间");
						}
					} else if (status == 5) {
						if (orderInfo.getMasterID() <= 0) {
							setp_msg.setText("支付成功，等待系统派单");
						} else {
							setp_msg.setText("支付已成功，师傅将尽快与您联系");
						}
						setp_msg.setTextColor(getResources().getColor(R.color.text_normal));
					}
				}

				// Runs after the branch above, so for sub-statuses 4 to 6 an outstanding balance
				// replaces the text and click action that order_layout got there, such as the
				// comment button for status 6. A price of 300 with 120 paid gives a button for
				// 180, formatted by FloatUnit.
				if (status >= 4 && status <= 6) {
					float price = orderInfo.getBizPrice();
					if (orderInfo.getOrderType() == 0) {
						price = orderInfo.getShowUserPrice();
					}
					if (price > orderInfo.getInstalPrice()) {
						final float payPrice = price - orderInfo.getInstalPrice();
						order_btn.setText("支付￥" + FloatUnit.toString(payPrice) + "元");
						order_layout.setVisibility(View.VISIBLE);
						order_layout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(CUOrderDetailActivity.this,CUPaySelectActivity.class);
								intent.putExtra("mode", "payorder");
								intent.putExtra("id", orderInfo.getId());
								intent.putExtra("price", payPrice);
								startActivityForResult(intent, 5);
							}
						});
					}

				}
			} else {

				// Any other main status is shown as closed, with the send step and the first line
				// greyed.
				setp_msg.setTextColor(getResources().getColor(R.color.text_normal));
				
				setp_msg.setText("订单已关闭");

				SetStepImg(setp_send, R.drawable.setp_sendn, R.color.text_normal);
				setp_dsend.setImageResource(R.drawable.setp_none);

				setp_l1.setBackgroundResource(R.color.text_normal);
				setp_m1.setTextColor(getResources().getColor(R.color.text_normal));
			}


			// The bottom menu belongs only to open orders.
			if (mstatus == 0) {
				setMenuView();

					// Cancel is offered only while the order awaits payment (status 3), has no
					// master and has nothing paid.
					if (status == 3
							&& orderInfo.getMasterID() <= 0&& orderInfo.getInstalPrice() <= 0) {
						agreementFail.setVisibility(View.VISIBLE);

					} else {

						agreementFail.setVisibility(View.GONE);
					}

			} else {
				menu_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Puts the icon above the label text. setCompoundDrawables needs explicit bounds, so they are
	 * set to the drawable's minimum size first.
	 */
	@SuppressWarnings("deprecation")
	private void SetStepImg(TextView tview, int drawableImg, int color) {
		Drawable drawable = getResources().getDrawable(drawableImg);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tview.setCompoundDrawables(null, drawable, null, null);
		tview.setTextColor(getResources().getColor(color));
	}

	/**
	 * Refines status 4 of an order without shipping once a visit fee is known. When the quoted
	 * price exceeds the visit fee, the pay step is marked done only if the paid amount covers the
	 * price; otherwise the message asks the user to deposit the service fee.
	 */
	private void setStatus4() {

		// It is called both from setStatus and from setPayData, which may supply the fee after the
		// status was painted, so it does nothing until the fee is positive.
		if (status == 4&& shangMenFei > 0 && !hasTran) {

			// Repeats the base sub-status 4 painting so that a call from setPayData starts from
			// the same state.
			SetStepImg(setp_send, R.drawable.setp_sendo, R.color.green);
			setp_dsend.setImageResource(R.drawable.setp_over);

			setp_l1.setBackgroundResource(R.color.red_yellow);
			setp_m1.setTextColor(getResources().getColor(R.color.red_yellow));
			setp_msg.setTextColor(getResources().getColor(R.color.text_normal));
			if (orderInfo.getMasterID() <= 0) {
				setp_msg.setText("上门费支付已成功，等待系统派单！");
			} else {
				setp_msg.setText("上门费支付已成功，师傅将尽快与您联系！");
			}
			if (!StringUnit.isNullOrEmpty(orderInfo.getPromiseDate())) {
				setp_msg.setText("师傅已与您预约了服务的时间！");
			}

			// With a fee of 50 and a quote of 200, a paid amount of 200 marks pay done, while 50
			// paid leaves pay in progress and asks for the deposit.
			if (orderInfo.getBizPrice() > shangMenFei) {
				SetStepImg(setp_pay, R.drawable.setp_paye, R.color.red_yellow);
				setp_dpay.setImageResource(R.drawable.setp_exec);

				setp_l1.setBackgroundResource(R.color.green);
				setp_m1.setTextColor(getResources().getColor(R.color.green));

				if (orderInfo.getInstalPrice() >= orderInfo.getBizPrice()) {
					SetStepImg(setp_pay, R.drawable.setp_payo, R.color.green);
					setp_dpay.setImageResource(R.drawable.setp_over);

					setp_l2.setBackgroundResource(R.color.red_yellow);
					setp_m2.setTextColor(getResources().getColor(R.color.red_yellow));

					setp_msg.setText("服务费已托管成功，师傅将尽快与您联系");

					if (!StringUnit.isNullOrEmpty(orderInfo.getPromiseDate())) {
						setp_msg.setText("师傅已与您预约了服务的时间！");
					}
				} else {
					setp_msg.setTextColor(getResources().getColor(R.color.red_make));
					setp_msg.setText("师傅已报价，等待您将服务费托管到平台");
				}

			}
		}
	}

	/**
	 * Hooks the scroll listener that slides the bottom menu away at the bottom of the page, plus
	 * the question and cancel buttons. It is called from setStatus on every reload of an open
	 * order, and the click listeners are replaced on each call.
	 */
	private void setMenuView() {
		layout_scroll.setOnScrollToBottomLintener(new OnScrollToBottomListener() {

			@Override
			public void onScrollBottomListener(boolean isBottom, int scrollY) {
				// At the bottom, the menu slides down by its own height and the scroll position is
				// remembered. layoutHeight is measured once and then reused.
				if (isBottom) {
					if (menuOpen) {
						menuOpen = false;
						if (layoutHeight <= 0) {
							layoutHeight = menu_layout.getMeasuredHeight();
						}
						Animation anim = UgcAnimations.getTranslateAnimation(0, 0, 0,layoutHeight, img_anim_time);
						menu_layout.startAnimation(anim);
						maxScrollY = scrollY;
					}
				} else {
					// Scrolling back up by at least pxFromDp*30/100 pixels from that spot slides
					// the menu up again; with pxFromDp at 300 that is 90 pixels.
					if (menuOpen == false) {
						int Offset = maxScrollY - scrollY;
						if (Offset >= pxFromDp * 30 / 100) {
							menuOpen = true;
							int height = menu_layout.getMeasuredHeight();
							Animation anim = UgcAnimations.getTranslateAnimation(
									0, 0, height, 0, img_anim_time);
							menu_layout.startAnimation(anim);
						}
					}
				}
			}
		});

		questAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The result flag is set at once because startActivity returns no result to this
				// page.
				Intent intent = new Intent(CUOrderDetailActivity.this,CUOrderSubmitActivity.class);
				intent.putExtra("OrderSingleInfo", orderInfo);
				startActivity(intent);
				isResult = RESULT_OK;
			}
		});
		agreementFail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Only a confirmed dialog queues CloseOrder, and its reply closes this page with
				// RESULT_OK.
				new MyDialogConfirm(CUOrderDetailActivity.this, "提示","您确定要取消此订单吗?", new OnMyMultiClickListener() {
					@Override
					public void onMySureClick(Bundle parms) {
						customStack(CloseOrder, R.string.progress_seting);
					}

					@Override
					public void onMyCancelClick() {
					}
				}).show();
			}
		});

	}

	/**
	 * Fills every detail field from orderInfo and builds the image pager; it does nothing while
	 * orderInfo is null. Because it runs again after each GetInfo reply, the visibilities it
	 * controls are set both ways.
	 */
	private void loadViewData() {
		if (orderInfo != null) {

			status = orderInfo.getStatus();
			mstatus = orderInfo.getMainStatus();

			item_typem.setText(orderInfo.getClassIDName());
			item_class.setText(orderInfo.getOrderClassName());

			// The dial number prefers getCtel and falls back to getcPhone when that is not a
			// mobile number. The call button appears only for sub-statuses 2 to 7 and only with a
			// valid number.
			String telStr = orderInfo.getCtel();
			if (!StringUnit.isMobileNO(telStr)) {
				telStr = orderInfo.getcPhone();
			}

			if (status < 8 && status >= 2 && StringUnit.isMobileNO(telStr)) {
				cell_ctel.setVisibility(View.VISIBLE);
			} else {
				cell_ctel.setVisibility(View.GONE);
			}
			String productNameString=orderInfo.getProductNames();
			String orderTitel=orderInfo.getProductSubNames();
			if(StringUnit.isNullOrEmpty(orderTitel)){
				orderTitel=productNameString;
			}
			item_title.setText(orderTitel);
			item_dateil.setText(orderInfo.getOrderDetail());
			if(StringUnit.isNullOrEmpty(orderInfo.getOrderDetail())){
				item_dateil.setText("没有提供更多信息！");
			}
			item_cname.setText(orderInfo.getcName());
			item_cadd.setText(orderInfo.getcAddress());
			item_ctel.setText(orderInfo.getCtel() + " " + orderInfo.getcPhone());
			
			// An elevator flag of "1" means the client has an elevator, and any other value means
			// none. The equals call needs a non-null value.
			String clientInfo = orderInfo.getClientInfo();
			if (clientInfo.equals("1")) {
				clientInfo = "有电梯";
			} else {
				clientInfo = "无电梯";
			}
			item_cdt.setText(clientInfo);

			// Floor text stays blank for an empty value or "0"; a value of "5" becomes 5楼.
			String clientFloor = "";
			String _clientFloor = orderInfo.getClientFloor();
			if (!StringUnit.isEmpty(_clientFloor) && !_clientFloor.equals("0")) {
				clientFloor += _clientFloor + "楼";
			}
			item_cfoot.setText(clientFloor);
			
 
			// The note joins the business memo and the order detail with a newline, or uses
			// whichever one is present.
			String memo = orderInfo.getBizMemo();
			String detail = orderInfo.getOrderDetail();
			if (!StringUnit.isNullOrEmpty(detail)) {
				if (!StringUnit.isNullOrEmpty(memo)) {
					memo += "\n" + detail;
				} else {
					memo = detail;
				}
			}
			item_memo.setText(memo);
			
			order_pay_price.setText("￥" + FloatUnit.toString(orderInfo.getInstalPrice()));
			order_all_price.setText("￥" + FloatUnit.toString(orderInfo.getBizPrice()));
			
			
			item_hinfo.setVisibility(View.GONE);
			// Transport info. With no hub and no transport order id, the hub box is replaced by a
			// not-arrived note. Otherwise each field shows its value in c333, or 无 in grey when
			// empty.
			if (orderInfo.getHasTran() > 0) {// 存在运输单号

				if (orderInfo.getHubID() <= 0&& StringUnit.isEmpty(orderInfo.getTranOrderID())) {
					hubbox.setVisibility(View.GONE);

					item_hinfo.setVisibility(View.VISIBLE);
					item_hinfo.setText("尚未到货");
				} else {
					item_hnametel.setText(orderInfo.getTitle());
					boolean isnull = StringUnit.isNullOrEmpty(orderInfo.getCompanyTel());
					if (isnull) {
						item_htel.setText("无");
						item_htel.setTextColor(getResources().getColor(R.color.text_normal));
						item_hsplit.setVisibility(View.GONE);
					} else {
						item_htel.setText(orderInfo.getCompanyTel());
						item_htel.setTextColor(getResources().getColor(R.color.c333));
						item_hsplit.setVisibility(View.VISIBLE);
					}

					if (StringUnit.isNullOrEmpty(orderInfo.getAddress())) {
						item_hadd.setText("无");
						item_hadd.setTextColor(getResources().getColor(R.color.text_normal));
					} else {
						item_hadd.setText(orderInfo.getAddress());
						item_hadd.setTextColor(getResources().getColor(R.color.c333));
					}
					if (StringUnit.isNullOrEmpty(orderInfo.getOtherContact())) {
						item_hother.setText("无");
						item_hother.setTextColor(getResources().getColor(R.color.text_normal));
					} else {
						item_hother.setText(orderInfo.getOtherContact());
						item_hother.setTextColor(getResources().getColor(R.color.c333));
					}

					if (StringUnit.isNullOrEmpty(orderInfo.getTranOrderID())) {
						item_hOrderNo.setText("无");
						item_hOrderNo.setTextColor(getResources().getColor(R.color.text_normal));
					} else {
						item_hOrderNo.setText(orderInfo.getTranOrderID());
						item_hOrderNo.setTextColor(getResources().getColor(R.color.c333));
					}
					// A count of zero or less is treated as empty.
					if (orderInfo.getTranCount() <= 0) {
						isnull = true;
					}else{
						isnull = false;
					}
					if (isnull) {
						item_hcount.setText("无");
						item_hcount.setTextColor(getResources().getColor(R.color.text_normal));
					} else {
						item_hcount.setText(orderInfo.getTranCount() + "件");
						item_hcount.setTextColor(getResources().getColor(R.color.c333));
					}
				// The distance text is written only for a non-empty value other than "0".
				if (!StringUnit.isNullOrEmpty(orderInfo.getDistanceM()) &&!orderInfo.getDistanceM().equals("0")) {
					item_hinfo.setText("运送距离："+ orderInfo.getDistanceM() + " 公里（约）");
				}
					
					}
			} else {
				hubbox.setVisibility(View.GONE);
				hubtitle.setVisibility(View.GONE);
			}

			// Both master boxes start hidden; setMasterData reveals them when the MasterInfo reply
			// arrives.
			item_masterBox.setVisibility(View.GONE);
			item_masterTimeBox.setVisibility(View.GONE);

			item_orderNo.setText(orderInfo.getOrderID());
			item_atime.setText(orderInfo.getAddDate());
			
			// Each contact row is hidden unless its number is a mobile number. The user row is
			// then hidden whatever its number.
			String admintel = orderInfo.getAdminTel();
			item_admintel.setText(admintel);
			if(!StringUnit.isMobileNO(admintel)){
				LinearAdminTel.setVisibility(View.GONE);
			}
			
			item_productName.setText(orderInfo.getProductNames());
			
			String usertel = orderInfo.getUserTel();
			item_usertel.setText(usertel);
			if(!StringUnit.isMobileNO(usertel)){
				LinearUserTel.setVisibility(View.GONE);
			}
			LinearUserTel.setVisibility(View.GONE);
			
			
			// ImagesHandler merges the product logo, product images, shown images and attachments
			// into one comma-separated string that drives the pager.
			String imageString = ImagesHandler.GetOrderShowImages(
					orderInfo.getProductLogo(), orderInfo.getProductImages(),
					orderInfo.getShowImgs(), orderInfo.getAttImages());
			viewLayout = (RelativeLayout) findViewById(R.id.layout_viewpager);
			ViewGroup group = (ViewGroup) findViewById(R.id.img_point);

			viewPagerAd = (ViewPager) findViewById(R.id.img_layout);
			
			if (StringUnit.isNullOrEmpty(imageString)) {
				viewPagerAd.setVisibility(View.GONE);
				group.setVisibility(View.GONE);
				viewLayout.setVisibility(View.GONE);
			} else {
				group.removeAllViews();
				viewPagerAd.setVisibility(View.VISIBLE);
				group.setVisibility(View.VISIBLE);
				viewLayout.setVisibility(View.VISIBLE);
				
				// The pager height is half the screen width, so a 1080 px wide screen gives 540
				// px.
				int height=mScreenWidth*2/4;  // 控制GallView高度 横宽的 2/4
				LayoutParams params = new LayoutParams(mScreenWidth,height);
				viewLayout.setLayoutParams(params);
				views = new ArrayList<ImageView>();
				final String[] imgs = imageString.split(",");
				
				if(imgs.length>0){
					for (int i = 0; i < imgs.length; i++) {
						ImageView image = new ImageView(this);  
						image.setScaleType(ScaleType.CENTER_INSIDE);   
						
						// Each page keeps its own index, so a tap opens PhotosActivity at that
						// image with the full URL array.
						final int index=i;
						image.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent picintent = new Intent();
								picintent.putExtra("urlArray", imgs);
								picintent.putExtra("index", index);
								picintent.setClass(CUOrderDetailActivity.this,PhotosActivity.class);
								startActivity(picintent);

							}
						});
						views.add(image);
						bmpManager.loadPic(this, imgs[index], image);
					}
				}
				else{
					viewLayout.setVisibility(View.GONE);
				}
				// Indicator dots are added only for two or more images, and the first starts as
				// current.
				if(imgs.length>1){
				points = new ImageView[views.size()];
				for (int i = 0; i < views.size(); i++) {
					imageView = new ImageView(this);
					imageView.setPadding(5, 5, 5, 5);// 间隔
					points[i] = imageView;
					if (i == 0) {
						points[i].setBackgroundResource(R.drawable.point_current);
					} else {
						points[i].setBackgroundResource(R.drawable.point_normal);
					}
					group.addView(points[i]);
				}}
				viewPagerAd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// The adapter shares the same views list that was filled above.
				viewPagerAd.setAdapter(new viewPagerAdAdapter(views));// 设置适配器
				viewPagerAd.setOnPageChangeListener(new  GuidePageChangeListener());
			}
			layout_pay.setVisibility(View.GONE);
			// Master details need a separate request keyed by the master's user id.
			if (orderInfo.getMasterID() > 0) {
				customStack(MasterInfo, 0);
			}
		}
	}

	/**
	 * Handles clicks for views that use this activity as listener. The dial cases require the
	 * login flag and otherwise start the login flow.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top back button and the hardware back (onBackPressed) both hand isResult to the
		// caller.
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		// The top button and the price box both open the amount log, and a RESULT_OK there reloads
		// the order through request 5.
		case R.id.top_layout_sure:
			Intent intent = new Intent(this, CUOrderAmountLogList.class);
			intent.putExtra("model", orderInfo);
			startActivityForResult(intent, 5);
			break;
		case R.id.contentbox:
		case R.id.order_pricebox:
			intent = new Intent(this, CUOrderAmountLogList.class);
			intent.putExtra("model", orderInfo);
			startActivityForResult(intent, 5);
			break;
		case R.id.cell_ctel:
			// ACTION_DIAL only opens the dialer with the number filled in. An invalid number shows
			// an error text instead.
			if (MyApplication.LOGINTYPE) {
				String telStr = orderInfo.getCtel();
				if (!StringUnit.isMobileNO(telStr)) {
					telStr = orderInfo.getcPhone();
				}

				if (StringUnit.isMobileNO(telStr)) {
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ telStr));
					startActivity(intent);
				} else {
					showText("电话号码不正确！", false);
				}


			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.order_layout:
		case R.id.order_btn:
			// Opens the question screen and marks the result as changed, like the questAdd button.
			intent = new Intent(this, CUOrderSubmitActivity.class);
			intent.putExtra("OrderSingleInfo", orderInfo);
			startActivity(intent);
			isResult = RESULT_OK;
			break;
		case R.id.cell_admintel:
			if (MyApplication.LOGINTYPE) {
				String telStr = orderInfo.getAdminTel();
				
				if (StringUnit.isMobileNO(telStr)) {
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ telStr));
					startActivity(intent);
				} else {
					showText("电话号码不正确！", false);
				}


			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.cell_usertel:
			if (MyApplication.LOGINTYPE) {
				String telStr = orderInfo.getUserTel();
				
				if (StringUnit.isMobileNO(telStr)) {
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ telStr));
					startActivity(intent);
				} else {
					showText("电话号码不正确！", false);
				}


			} else {
				CommonUnit.loginAccount(this);
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Performs the network call for the request kind in currType and passes the reply's state to
	 * handler as the message code, where 0 means failure. A reply whose message contains 超时
	 * triggers a fresh login with the stored account and password, and one retry if that login
	 * returns state 1.
	 */
	@Override
	public void run() {
		String[] arrValues;
		switch (currType) {
		case GetInfo:
		case PullGetInfo:
			arrValues = new String[] { "id", orderID + "" };
			// Detail and updatepricecount retry on that message whatever the state and log in with
			// mode 1. The other requests also require state 0 and use mode 0.
			data = RequestUrl.common_user(this, "getorderdetail", arrValues);
			if (!StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common_user(this, "getorderdetail",
							arrValues);
				}
			}
			break;
		case PriceInfo:
			arrValues = new String[] { "orderID", orderID + "" };
			data = RequestUrl.common_user(this, "orderpricedetail", arrValues);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 0);
				if (data.getState() == 1) {
					data = RequestUrl.common_user(this, "orderpricedetail",arrValues);
				}
			}
			break;
		case SelectHub:
			// Moves the order to transit with the hub id held in dataID.
			arrValues = new String[] { "id", orderID + "", "type","totransit", "hubid", dataID + "" };
			data = RequestUrl.common(this, RequestUrl.headHssOrder,"UserSetOrderStatus", arrValues, 0);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),userInfo.getPwd(), 0);
				if (data.getState() == 1) {
					data = RequestUrl.common(this, RequestUrl.headHssOrder,
							"UserSetOrderStatus", arrValues, 0);
				}
			}
			break;
		case MasterInfo:
			// Reads orderInfo, so MasterInfo is queued only from loadViewData after orderInfo is
			// set and has a master.
			arrValues = new String[] { "userid", orderInfo.getMasterID() + "" };
			data = RequestUrl.common(this, RequestUrl.headServer,"masterdetail", arrValues, 0);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),userInfo.getPwd(), 0);
				if (data.getState() == 1) {
					data = RequestUrl.common(this, RequestUrl.headServer,"masterdetail", arrValues, 0);
				}
			}
			break;
		case UPPriceCount:
			arrValues = new String[] { "id", orderID + "" };
			data = RequestUrl.common_user(this, "updatepricecount", arrValues);
			if (!StringUnit.isEmpty(data.getMessage())&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common_user(this, "updatepricecount",arrValues);
				}
			}
			break;
		case CloseOrder:
			// Closes the order on the server; the handler then finishes the page.
			arrValues = new String[] { "id", orderID + "", "type","closeorder" };
			data = RequestUrl.common(this, RequestUrl.headHssOrder,"UserSetOrderStatus", arrValues, 0);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),userInfo.getPwd(), 0);
				if (data.getState() == 1) {
					data = RequestUrl.common(this, RequestUrl.headHssOrder,"UserSetOrderStatus", arrValues, 0);
				}
			}
			break;
		default:
			break;
		}
		// The handler reads the same data field. Because currType is freed only after the reply is
		// handled, no other request can overwrite data first.
		handler.sendEmptyMessage(data.getState());
	}

	/**
	 * Bound to the thread that constructs the activity. It dismisses the loading dialog, handles
	 * failure (state 0) in one place, and frees currType at the end so that waiting requests can
	 * proceed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(loading!=null) loading.dismiss();
			if (msg.what == 0) {
				// Price failures stay silent; other failures show the server message.
				if (currType != PriceInfo)
					showText(data.getMessage());
				if (currType == PullGetInfo) {
					refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				}
				currType = FreeTime;
			} else {
				JSONArray jsonobj;
				JSONObject json;
				switch (currType) {
				case GetInfo:
				case PullGetInfo:
					// A pull refresh also reloads the price lines; that request waits until this
					// result is handled and the slot is freed below.
					if (currType == PullGetInfo) {
						refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
						customStack(PriceInfo, 0);// 价格
					}
					// Only the first object of the returned array is used. Parse failures are
					// printed and leave the previous orderInfo and views as they were.
					OrderUserModel model;
					try {
						model = new OrderUserModel();
						jsonobj = new JSONArray(data.getData());
						if (jsonobj.length() > 0) {
							json = jsonobj.getJSONObject(0);
							JsonData.convertJsonToModel(model, json);
							// Render order: the fields, then the status (which may show the menu
							// and pay buttons), then the price lines, which can call setStatus4
							// again.
							orderInfo = model;
							loadViewData();
							setStatus();
							setPayData();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case PriceInfo:
					if (msg.what == 0) {
						currType = FreeTime;
						return;
					}
					// Replaces the price list and redraws the price rows.
					piccelist = JsonData.getOrderPriceModels(
							CUOrderDetailActivity.this, data.getData());
					setPayData();
					break;
				case SelectHub:
					if (msg.what == 0) {
						showText(data.getMessage());
						currType = FreeTime;
						return;
					}
					// A hub was chosen, so the result is marked changed and the order reloaded.
					// GetInfo waits for the slot until this handler frees it at the end.
					isResult = RESULT_OK;
					showText(R.string.set_success);
					customStack(GetInfo, 0);
					break;
				case MasterInfo:
					if (msg.what == 0) {
						currType = FreeTime;
						return;
					}
					masterlist = JsonData.getMasterModels(
							CUOrderDetailActivity.this, data.getData());
					setMasterData();
					break;
				case UPPriceCount:
					// A positive count of pending quotes reveals the marker and the top button.
					int count = StringUnit.toInt(data.getData());
					if (count > 0) {
						view_msg.setVisibility(View.VISIBLE);
						sureBtn.setVisibility(View.VISIBLE);
					}
					break;
				case CloseOrder:
					// Shows the server message and returns RESULT_OK, whatever isResult held.
					showText(data.getMessage());
					setResult(RESULT_OK);
					finish();
					break;
				}
				currType = FreeTime;
			}
		}
	};

	/**
	 * Single-slot scheduler. When the slot is free, it claims it and calls loadData with the
	 * progress text id; otherwise a customThread retries every 200 ms until the handler frees the
	 * slot. When stepView asks for PriceInfo while GetInfo runs, PriceInfo polls and starts after
	 * the GetInfo reply is handled. Waiting requests keep no order, so whichever retry runs first
	 * after the slot frees wins.
	 */
	private void customStack(int cType, int info) {
		if (currType != FreeTime) {
			new customThread(cType, info).start();
		} else {
			currType = cType;
			loadData(info);
		}
	}

	/**
	 * Waits 200 ms and calls customStack again from this background thread, so a request that is
	 * still blocked starts a fresh thread for its next wait.
	 */
	private class customThread extends Thread {
		private int cType;
		private int info;

		public customThread(int cType, int info) {
			this.cType = cType;
			this.info = info;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(200);
				customStack(cType, info);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the first master from masterlist and does nothing for a null or empty list. Its views
	 * are looked up here, at the point where a master is known.
	 */
	private void setMasterData() {
		if (masterlist != null && masterlist.size() > 0) {
			final MasterModel model = masterlist.get(0);
			item_masterBox.setVisibility(View.VISIBLE);
			if (!StringUnit.isNullOrEmpty(orderInfo.getPromiseDate())) {
				item_masterTimeBox.setVisibility(View.VISIBLE);
			}
			cell_masterTel = (ImageView) findViewById(R.id.cell_masterTel);
			master_img = (ImageView) findViewById(R.id.master_img);
			item_masterName = (TextView) findViewById(R.id.item_masterName);
			item_masterPromDate = (TextView) findViewById(R.id.item_masterPromDate);
			item_masterProminfo = (TextView) findViewById(R.id.item_masterProminfo);
			
			// The avatar side is pxFromDp*60/100 pixels, 180 when pxFromDp is 300. The small
			// variant of the head image URL is loaded and cut to that square.
			int wh=(pxFromDp*60)/100;
			bmpManager.loadCutPic(this,  StringUnit.getSmallImgUrl(model.getHeadImage()), master_img, wh,wh);
																			
			// Calling the master is offered only while the order is open (main status 0) and the
			// number is a mobile number.
			if (orderInfo.getMainStatus()==0&&StringUnit.isMobileNO(model.getTel())) {
				cell_masterTel.setVisibility(View.VISIBLE);
				cell_masterTel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + model.getTel()));
						startActivity(intent);
					}
				});
			} else {
				cell_masterTel.setVisibility(View.GONE);
			}
			item_masterName.setText("服务师傅："+ orderInfo.getMasterName());
			item_masterPromDate.setText(DateUnit.toStringSmall(orderInfo.getPromiseDate()));
			
			// The badge line is built from the real-name, deposit and completed-count fields. Real
			// name, a deposit of 500 and 12 completed orders give 实名 保证金500 历史完成12单, with the
			// deposit formatted by FloatUnit.
			String info="";
			if (model.getIsRName() == 1) {
				info += "实名 ";
			}
			if (model.getHasEarnest() == 1 && model.getEarnestMoney() > 0) {
				info += "保证金" + FloatUnit.toString(model.getEarnestMoney())+ " ";
			}
			if (model.getCountSuc() > 0) {
				info += "历史完成" + model.getCountSuc() + "单";
			}
			item_masterProminfo.setText(info);
		}
	}

	/**
	 * Rebuilds the price rows in contentbox from piccelist and, for status 3, the pay summary.
	 * Every line adds to the total and the combined name, even lines not drawn. A line is drawn
	 * when its info is empty, "1" or "2", or when its amount is neither 0 nor -1.
	 */
	private void setPayData() {
		contentbox.removeAllViews();
		if (piccelist != null && piccelist.size() > 0) {
			float price = 0;
			String name = "";
			for (OrderPriceModel orderPriceModel : piccelist) {
				float amount = orderPriceModel.getAmount();
				String info = orderPriceModel.getInfo();
				String detail = orderPriceModel.getDetail();
				name += orderPriceModel.getClassCName();
				price += amount;

				if (StringUnit.isNullOrEmpty(info) || info.equals("1")
						|| info.equals("2") || !(amount == 0 || amount == -1)) {

					// Info "2" lines show no detail. An info "1" line supplies the visit fee and
					// refreshes the status-4 painting.
					if ("2".equals(info)) {
						detail = "";
					}
					if ("3".equals(info)) {
					}
					if ("1".equals(info)) {
						shangMenFei = amount;
						setStatus4();
					}

					// Row layout: the name on the left, and the amount on the right filling the
					// rest through weight 1 and right gravity.
					LinearLayout layout = new LinearLayout(this);
					android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 15, 0, 15);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					params.gravity = Gravity.CENTER_VERTICAL;
					layout.setLayoutParams(params);

					TextView txtlayout = new TextView(this);
					txtlayout.setTextColor(getResources().getColor(R.color.text_normal));
					android.widget.LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					txtparams.gravity = Gravity.CENTER_VERTICAL;
					txtlayout.setGravity(Gravity.CENTER);
					txtlayout.setLayoutParams(txtparams);
					txtlayout.setText(orderPriceModel.getClassCName());
					txtlayout.setTextSize(14);
					layout.addView(txtlayout);

			
					// Amount text: -1 reads 未设置, otherwise the amount plus any detail that differs
					// from the line name. State 0 lines then get the old amount when it is
					// positive, plus 待确认. An amount of 80 with a last amount of 60 in state 0
					// gives 80 原价60  待确认, as formatted by FloatUnit.
					String money = FloatUnit.toString(orderPriceModel.getAmount());
					if (amount == -1) {
						money = "未设置";
					} else {
						if (!StringUnit.isNullOrEmpty(detail)
								&& !detail.equals(orderPriceModel.getClassCName())) {
							money += "  " + detail;
						}
					}
					if (orderPriceModel.getState() == 0) {
						if (orderPriceModel.getLastAmount() > 0) {
							money += " 原价"
									+ FloatUnit.toString(orderPriceModel.getLastAmount());
						}
						money += "  待确认";
					}

					TextView pricelayout = new TextView(this);
					pricelayout.setTextColor(getResources().getColor(R.color.text_normal));

					android.widget.LinearLayout.LayoutParams priceparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
					priceparams.gravity = Gravity.CENTER_VERTICAL;
					pricelayout.setGravity(Gravity.RIGHT);
					pricelayout.setLayoutParams(priceparams);
					pricelayout.setTextSize(14);
					pricelayout.setText(money);
					layout.addView(pricelayout);

					contentbox.addView(layout);
				}

			}
			// While the order awaits payment, the summary shows the larger of the line total and
			// the business price; lines of 50 and 30 with a business price of 100 show ￥100.
			if (status == 3) {
				if (orderInfo.getBizPrice() > price) {
					price = orderInfo.getBizPrice();
				}
				TextView moneyType = (TextView) findViewById(R.id.moneyType);
				TextView moneyAmount = (TextView) findViewById(R.id.moneyAmount);
				TextView order_repair = (TextView) findViewById(R.id.order_repair);
				TextView order_bottom = (TextView) findViewById(R.id.order_bottom);

				moneyType.setText(name + "为：");
				moneyAmount.setText("￥" + FloatUnit.toString(price));
				
				order_btn.setText("支付" + name);
				layout_pay.setVisibility(View.VISIBLE);
				// The repair price link is kept only for order class 5.
				if (orderInfo.getOrderClass() == 5) {
					order_repair.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CUOrderDetailActivity.this,CUClassPriceSelect.class);
							startActivity(intent);
							isResult = RESULT_OK;
						}
					});
				} else {
					order_repair.setVisibility(View.GONE);
				}
				order_bottom.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The scroll is queued on the view's message queue, so it runs after the
						// current click handling.
						layout_scroll.post(new Runnable() {
							@Override
							public void run() {
								layout_scroll.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
				});

			}
		}
	}

	/**
	 * Pull-to-refresh hook; the handler finishes the gesture when the PullGetInfo reply arrives.
	 */
	public class PullListener implements OnPullRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			customStack(PullGetInfo, 0);
		}
	}


	/**
	 * Pager adapter over a fixed list of prebuilt image views, using the older View-based
	 * callbacks. instantiateItem adds the page's view and returns it as the key, so
	 * isViewFromObject is an identity check.
	 */
	public class viewPagerAdAdapter extends PagerAdapter {
		private List<ImageView> views = null;

		public viewPagerAdAdapter(List<ImageView> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View view, int arg1, Object object) {
			((ViewPager) view).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View view, int arg1) {
			((ViewPager) view).addView(views.get(arg1), 0);
			return views.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {} 
	}

	/**
	 * Keeps the dots in step with the pager. points exists only with two or more images, which is
	 * also the only case where the page can change.
	 */
	private final class GuidePageChangeListener implements
			OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int id) {
			// Marks the selected dot as current and every other dot as normal.
			for (int i = 0; i < points.length; i++) {
				points[id].setBackgroundResource(R.drawable.point_current);
				if (id != i) {
					points[i].setBackgroundResource(R.drawable.point_normal);
				}
			}

		}
	}

	/**
	 * Request codes: 5 is for screens that can change the order (payment, shipping, comments,
	 * amount log) and reloads it on RESULT_OK. 6 is the hub list, whose selectID starts SelectHub.
	 * Codes 1 and 2 only mark the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				isResult = RESULT_OK;
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				isResult = RESULT_OK;
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				isResult = RESULT_OK;
				// Hides the action bar until the reload repaints it.
				order_layout.setVisibility(View.GONE);
				customStack(GetInfo, 0);
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				isResult = RESULT_OK;
				// The hub id defaults to 0 when the extra is missing.
				dataID = data.getIntExtra("selectID", 0);
				customStack(SelectHub, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hands isResult to the caller, the same as the top back button.
	 */
	@Override
	public void onBackPressed() {
		setResult(isResult);
		super.onBackPressed();
	}

	
	
	/**
	 * Floating order menu. oMenu_img toggles it open and closed, and the three items open the
	 * price change, question and agreement screens.
	 */
	private View oMenuView;
	private RelativeLayout oMenuLayout;
	private ImageView oMenu_img, oMenu_Bg, oMenu_price, oMenu_quest, oMenu_agreement;
	// 动画参数集合
	private boolean mUgcIsShowing = false;
	/**
	 * Durations passed to UgcAnimations: anim_time for opening and closing the menu, img_anim_time
	 * for item taps and the bottom menu slide. mUgcIsShowing tracks whether the menu is open.
	 */
	private long anim_time = 500;

	private long img_anim_time = 500;

	/**
	 * Closes the floating menu and clears the flag; used after an item's tap animation ends.
	 */
	public  void closeUgc() {
		mUgcIsShowing = false;
		UgcAnimations.startCloseAnimation(oMenuLayout, oMenu_Bg, oMenu_img, anim_time);
	}

	/**
	 * Looks up the menu parts inside the order_menu view. setListener uses them, so it must run
	 * after this.
	 */
	private void initMenu() {
		
		this.oMenuView = findViewById(R.id.order_menu);
		this.oMenuLayout = ((RelativeLayout) this.oMenuView.findViewById(R.id.ugc_layout));
		this.oMenu_img = ((ImageView) this.oMenuView.findViewById(R.id.omenu));
		this.oMenu_Bg = ((ImageView) this.oMenuView.findViewById(R.id.omenu_bg));
		this.oMenu_price = ((ImageView) this.oMenuView.findViewById(R.id.order_price));
		this.oMenu_quest = ((ImageView) this.oMenuView.findViewById(R.id.order_quest));
		this.oMenu_agreement = ((ImageView) this.oMenuView.findViewById(R.id.order_agreement));

	}

	private void setListener() {

		// A touch on the menu area while it is open closes the menu and consumes the touch; while
		// it is closed, the touch passes through.
		this.oMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (CUOrderDetailActivity.this.mUgcIsShowing) {
					CUOrderDetailActivity.this.mUgcIsShowing = false;
					UgcAnimations.startCloseAnimation(oMenuLayout, oMenu_Bg, oMenu_img,anim_time);

					result = true;
				}
				return result;
			}
		});

		this.oMenu_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the flag and plays the matching open or close animation.
				CUOrderDetailActivity.this.mUgcIsShowing = (!CUOrderDetailActivity.this.mUgcIsShowing);
				if (CUOrderDetailActivity.this.mUgcIsShowing) {
					UgcAnimations.startOpenAnimation(oMenuLayout, oMenu_Bg,oMenu_img, anim_time);
				} else {
					UgcAnimations.startCloseAnimation(oMenuLayout, oMenu_Bg,oMenu_img, anim_time);
				}

			}
		});
		this.oMenu_price.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Item taps play a click animation first and act only when it ends: close the
				// menu, open the target screen with the order, and mark the result as changed.
				Animation anim = UgcAnimations.clickAnimation(img_anim_time);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						closeUgc();
						Intent intent = new Intent(CUOrderDetailActivity.this,CUOrderUpPriceActivity.class);
						intent.putExtra("OrderSingleInfo", orderInfo);
						startActivity(intent);
						isResult = RESULT_OK;
					}
				});
				oMenu_price.startAnimation(anim);

			}
		});
		this.oMenu_quest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim = UgcAnimations.clickAnimation(img_anim_time);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						closeUgc();
						Intent intent = new Intent(CUOrderDetailActivity.this,CUOrderSubmitActivity.class);
						intent.putExtra("OrderSingleInfo", orderInfo);
						startActivity(intent);
						isResult = RESULT_OK;
					}
				});
				oMenu_quest.startAnimation(anim);
			}
		});
		this.oMenu_agreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim = UgcAnimations.clickAnimation(img_anim_time);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						closeUgc();

						Intent intent = new Intent(CUOrderDetailActivity.this,CUOrderAgreActivity.class);
						intent.putExtra("OrderSingleInfo", orderInfo);
						startActivity(intent);
						isResult = RESULT_OK;
					}
				});
				oMenu_agreement.startAnimation(anim);

			}
		});

	}

	
}
