/*
 * Builds a customer home screen with a scrolling alert bar and shortcut buttons for placing
 * install or repair orders, dialing support, and opening the about and settings screens. After
 * setView wires the widgets, loadData(0) is called. run() fetches an alert summary, stores it in
 * the shared data field and posts its state to handler. The handler parses the JSON and retargets
 * the alert bar and its tap action. Alert destinations are opened with request code 5, so
 * onActivityResult reloads the summary when they return OK.
 */
package com.evrorix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.unit.SharedPreferUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.AutoScrollTextView;
import com.evrorix.widget.MyDialogAlert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener that setView registers on each shortcut button.
 */
public class CUIndex extends BaseFragment {
	private AutoScrollTextView text_alert;
	private TextView btn_about, btn_set;
	private ImageButton backBtn;
	private LinearLayout btn_call;
	private ImageView repairOrder, installOrder;
	private LinearLayout alertbox;
	private Button sureBtn;
	/**
	 * Written by run() and read by handler. The message carries only the state, so the handler
	 * depends on this field still holding the same result.
	 */
	private DataInfo data = new DataInfo();
	/**
	 * Selects what run() fetches. Only GetInfo (0) is handled, and handler checks it again before
	 * parsing.
	 */
	private int currType = 0;
	private final static int GetInfo = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates once and reuses the cached view afterwards, recording in isNewView whether this
		// call created it.
		if (view == null) {
			isNewView = true;
			view = inflater.inflate(R.layout.cuindex_new_layout, null, false);
		} else {
			isNewView = false;
		}
		// A reused view may still be attached to its previous container. A View can have only one
		// parent, so it is detached here; otherwise attaching it again would throw.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setView();
		loadData(0);
		// For user type 5 the preference defaults to 1, so the notice appears on the first run. It
		// is cleared to 0 before the dialog is shown, so the notice appears only once.
		if (userInfo.getUserType() == 5) {
			int isFistLogin = SharedPreferUnit.getPrefer(activity, "isFistLogin",
					"", 1);
			if(isFistLogin == 1){
				SharedPreferUnit.setPrefer(activity, "isFistLogin", "", 0);
				new MyDialogAlert(activity, "提示", "师傅您好！您现在登陆的是乐居通用户端，如需接单请下载使用乐居通师傅端，谢谢！",
						new OnMyClickListener() {
							public Boolean onMyClick(String info) {
								return null;
							}
						}).show();
			}
		}
	}

	@Override
	public void onActivityToFragment(String tabID, Bundle data) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Both alert-bar destinations use request code 5. A RESULT_OK return reloads the summary
		// so the bar reflects the changed order.
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				loadData(0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Install and repair open the same input screen and differ only in the typeID (51 or 5)
		// and title extras.
		case R.id.installOrder:
			intent = new Intent(activity, CUInputNew.class);
			intent.putExtra("typeID", 51);
			intent.putExtra("title", "安装");
			startActivity(intent);
			break;
		case R.id.repairOrder:
			intent = new Intent(activity, CUInputNew.class);
			intent.putExtra("typeID", 5);
			intent.putExtra("title", "维修");
			startActivity(intent);
			break;
		case R.id.btn_call:
			intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + "4000000000"));
			startActivity(intent);
			break;
		case R.id.btn_about:
			intent = new Intent(activity, AboutAppActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_set:
			intent = new Intent(activity, SettingActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void setView(){
		text_alert = (AutoScrollTextView) findViewById(R.id.text_alert);
		btn_about = (TextView) findViewById(R.id.btn_about);
		btn_about.setOnClickListener(this);
		btn_set = (TextView) findViewById(R.id.btn_set);
		btn_set.setOnClickListener(this);
		btn_call = (LinearLayout) findViewById(R.id.btn_call);
		btn_call.setOnClickListener(this);
		repairOrder = (ImageView) findViewById(R.id.repairOrder);
		repairOrder.setOnClickListener(this);
		installOrder = (ImageView) findViewById(R.id.installOrder);
		installOrder.setOnClickListener(this);
		alertbox = (LinearLayout) findViewById(R.id.alertbox);
		// init precedes startScroll. The handler repeats this pair after every setText so the
		// scroll restarts for the new text.
		text_alert.init(activity.getWindowManager());
		text_alert.startScroll();
	}
	@Override
	public void run() {
		if (currType == GetInfo) {
			// Retried at most once: only when the reply message contains the timeout text, and
			// only if the re-login returns state 1. Otherwise data keeps the login reply or the
			// first reply.
			data = RequestUrl.common_user(activity, "alertcount", null);
			// Session timed out: log in again and retry the request
			if(!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")){
				data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 1);
				if(data.getState() == 1){
					data = RequestUrl.common_user(activity, "alertcount", null);
				}
			}
		}
		// The state becomes msg.what. A state of 0 makes the handler skip parsing, leaving the
		// alert bar unchanged.
		handler.sendEmptyMessage(data.getState());
	}

	private void refresh() {
		if (NetWork.haveNetworkConnection(activity)) {
			currType = GetInfo;
			loadData(0);
		} else {
			showText(R.string.open_net, false);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed on every result, including failures.
			if(loading !=null){
				loading.dismiss();
			}
			if (msg.what != 0 && currType == GetInfo) {
				if (!StringUnit.isNullOrEmpty(data.getData())) {
					try {
						JSONObject jsonobj = new JSONObject(data.getData());
						
						// Missing keys leave a value at 0, which fails the positive checks below.
						int upPrice = 0, waitPay = 0, upPriceID = 0;
						int waitPayID = 0;
						if (jsonobj.has("noSend")) {
							jsonobj.getInt("noSend");
						}
						if (jsonobj.has("upPrice")) {
							upPrice = jsonobj.getInt("upPrice");
						}
						if (jsonobj.has("upPriceID")) {
							upPriceID = jsonobj.getInt("upPriceID");
						}
						if (jsonobj.has("waitPay")) {
							waitPay = jsonobj.getInt("waitPay");
						}
						if (jsonobj.has("waitPayID")) {
							waitPayID = jsonobj.getInt("waitPayID");
						}
						// Pending quotes take priority over unpaid orders. For example, upPrice 2,
						// upPriceID 17 and waitPay 3 show the quote message, and a tap opens the
						// price-log list for order 17; waitPay is ignored. Both the count and the
						// ID must be positive.
						if (upPrice > 0 && upPriceID > 0) {
							text_alert.setText(upPrice+"条订单报价待确认 点击进入最新一条");
							text_alert.init(activity.getWindowManager());
							text_alert.startScroll();
							// Copied into a final local so the anonymous listener can capture it.
							final int id = upPriceID;
							alertbox.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent jump = new Intent(activity, CUOrderAmountLogList.class);
									jump.putExtra("orderID", id);
									startActivityForResult(jump, 5);
								}
							});
						} else if (waitPay > 0 && waitPayID > 0) {
							text_alert.setText(waitPay+"条订单待支付 点击进入最新一条");
							text_alert.init(activity.getWindowManager());
							text_alert.startScroll();
							final int id = waitPayID;
							alertbox.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent jump = new Intent(activity, CUOrderDetailActivity.class);
									jump.putExtra("orderID", id);
									startActivityForResult(jump, 5);
								}
							});
						} else {
							// The default text is set only when it isn't already shown, which
							// avoids restarting the scroll on every reload. The click listener is
							// cleared so tapping the bar does nothing.
							if(!text_alert.getText().toString().contains("欢迎")){
								text_alert.setText("欢迎您使用乐居通维修安装服务平台！");
								text_alert.init(activity.getWindowManager());
								text_alert.startScroll();
								alertbox.setOnClickListener(null);
							}
						}
					} catch (JSONException e) {
						// Parse errors are only logged, and the bar keeps its previous text and
						// listener.
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		}
	};

}
