/*
 * Shows the wallet. It starts with a balance computed from cached local data, then checks that
 * balance against the server with getuseramount and fetches the default pay account with
 * payaccount. Each request goes through loadData, which runs run() in the background. run() picks
 * the request by currType and sends the response state to handler. The handler updates the views
 * and can chain the next request by changing currType and calling loadData again. isResult becomes
 * RESULT_OK once local data is reloaded or a child screen reports a change, and both back paths
 * pass it to setResult.
 */
package com.evrorix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.bean.PayAccountInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.RequestUrl;

import org.json.JSONObject;

/**
 * 我的钱包（收款方式）：余额、默认付款账户，以及充值、提现、账户管理、添加账户、提现记录、收支明细的入口。
 * 余额或账户有变动时以 RESULT_OK 返回，CUUserCenter 据此重读本地用户数据。
 * 可选 extras："bankCount"（账户数）和 "info"（PayAccountInfo 的 JSON），有 "info" 时不再取 payaccount。
 */
public class CUAmountActivity extends BaseActivity {
	/** 取服务器余额 getuseramount */
	private static final int GetAmount = 0;
	/** 服务器余额与本地不符：重新登录刷新本地数据 */
	private static final int ReLoadData = 1;
	/** 取默认付款账户 payaccount */
	private static final int GetAccount = 2;

	/**
	 * Request codes for the child screens. Pay and withdrawal can change the balance; the account
	 * list and add-account screens can change the accounts.
	 */
	private static final int REQUEST_PAY = 1;
	private static final int REQUEST_GETPRICE = 2;
	private static final int REQUEST_BANKLIST = 3;
	private static final int REQUEST_ADDBANK = 4;

	private Button sureBtn;
	private TextView titleTxt;
	private TextView price_value;
	private TextView bank_account, bank_count, bank_nubmer;

	/**
	 * Holds the last response. run() writes it on the worker thread, and the handler reads it
	 * after the message arrives, so only one request should be in flight at a time.
	 */
	private DataInfo data = new DataInfo();
	/** run() 与 handler 都按它分支；在启动线程前设定 */
	private int currType = GetAmount;
	/** 本次打开后是否先取过余额（取完余额再取账户） */
	private boolean needAccount = true;
	/**
	 * Stays 0 (RESULT_CANCELED) until a change is seen.
	 */
	private int isResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_layout);
		setView();
		// Only logged-in users query the server; otherwise the screen keeps the local balance and
		// the no-account prompt.
		if (MyApplication.LOGINTYPE) {
			currType = GetAmount;
			loadData(R.string.progress_loading);
		}
	}

	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("我的钱包");
		sureBtn.setVisibility(View.GONE);
		price_value = (TextView) findViewById(R.id.price_value);
		bank_account = (TextView) findViewById(R.id.bank_account);
		bank_count = (TextView) findViewById(R.id.bank_count);
		bank_nubmer = (TextView) findViewById(R.id.bank_nubmer);
		// The local balance is shown first so the screen has a value before any server reply.
		showLocalAmount();
		// 由调用方带来的账户信息（CUUserCenter 的 payaccount 分支）
		String info = getIntent().getStringExtra("info");
		if (!StringUnit.isNullOrEmpty(info)) {
			// The account is already known, so clearing needAccount stops the balance check from
			// fetching payaccount again.
			showAccount(parseAccount(info), getIntent().getStringExtra("bankCount"));
			needAccount = false;
		} else {
			showAccount(null, null);
		}
	}

	/**
	 * 本地余额：扣除保证金，最低为 0（同 CUAmountLogList）。
	 */
	private float getLocalAmount() {
		float amount = userAmount.getUserAmount();
		// The earnest money is subtracted only when the flag is 1 and the amount is positive.
		// Example: balance 100 with earnest 30 gives 70; earnest 150 gives -50, which is clamped
		// to 0.
		if (userAmount.getHasEarnest() == 1 && userAmount.getEarnestMoney() > 0) {
			amount = amount - userAmount.getEarnestMoney();
		}
		if (amount < 0) {
			amount = 0;
		}
		return amount;
	}

	private void showLocalAmount() {
		price_value.setText("￥" + FloatUnit.toString(getLocalAmount()));
	}

	/**
	 * Returns null for empty or malformed JSON, and showAccount treats null as no account.
	 */
	private PayAccountInfo parseAccount(String json) {
		if (StringUnit.isEmpty(json)) {
			return null;
		}
		try {
			PayAccountInfo model = new PayAccountInfo();
			JsonData.convertJsonToModel(model, new JSONObject(json));
			return model;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 显示默认付款账户；卡号只露后四位。
	 */
	private void showAccount(PayAccountInfo account, String count) {
		// A parsed model whose id is 0 or less counts as missing too, so an empty response still
		// shows the add-account prompt.
		if (account == null || account.getId() <= 0) {
			bank_account.setText("您还没有付款账户，请先添加");
			bank_nubmer.setText("");
			bank_count.setText("");
			return;
		}
		String name = account.getBankName();
		// Without a bank name, the account type is used as an index into PayAccountType; an
		// out-of-range type gives an empty name.
		if (StringUnit.isEmpty(name)) {
			String[] types = getResources().getStringArray(R.array.PayAccountType);
			int t = account.getAccountType();
			name = (t >= 0 && t < types.length) ? types[t] : "";
		}
		bank_account.setText(name);
		String number = account.getAccountID();
		if (number == null) {
			number = "";
		}
		// Example: "123456789" shows as 尾号 6789; numbers of four characters or fewer are shown
		// whole.
		if (number.length() > 4) {
			bank_nubmer.setText("尾号 " + number.substring(number.length() - 4));
		} else {
			bank_nubmer.setText(number);
		}
		// count comes from the bankCount extra or from the payaccount response message; null or
		// non-numeric clears the text.
		if (StringUnit.isNumeric(count)) {
			bank_count.setText("共" + count + "个账户");
		} else {
			bank_count.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The first switch handles entries that work without login and returns early, so the
		// second switch is never reached for them.
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			return;
		case R.id.price_getlog_layout:// 提现记录
			startActivity(new Intent(this, CUAmountGetList.class));
			return;
		case R.id.price_record_layout:// 收支明细
			intent = new Intent(this, CUAmountLogList.class);
			intent.putExtra("typeID", 0);
			startActivity(intent);
			return;
		}
		// 以下入口都要登录
		if (!MyApplication.LOGINTYPE) {
			CommonUnit.loginAccount(this);
			return;
		}
		switch (v.getId()) {
		case R.id.price_add_layout:// 充值
			showRecharge();
			break;
		case R.id.price_get_layout:// 提现
			intent = new Intent(this, CUAmountBankGetPrice.class);
			startActivityForResult(intent, REQUEST_GETPRICE);
			break;
		case R.id.price_card_layout:// 付款账户管理
			intent = new Intent(this, CUAmountBankList.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, REQUEST_BANKLIST);
			break;
		case R.id.price_addcard_layout:// 添加账户
			intent = new Intent(this, PayAccountView.class);
			startActivityForResult(intent, REQUEST_ADDBANK);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(isResult);
		super.onBackPressed();
	}

	/**
	 * 输入充值金额后进入支付方式选择（mode "addprice"）。
	 */
	private void showRecharge() {
		final EditText edit = new EditText(this);
		// Number input with the decimal flag, so amounts such as 12.5 can be typed.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit.setHint("请输入充值金额（元）");
		new AlertDialog.Builder(this).setTitle("账户充值").setView(edit)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String money = edit.getText().toString().trim();
								float price = StringUnit.toFloat(money);
								// A value that converts to zero or less gets only a toast; the
								// dialog has already closed.
								if (price <= 0) {
									showText("请输入正确的充值金额！");
									return;
								}
								Intent intent = new Intent(CUAmountActivity.this,
										CUPaySelectActivity.class);
								intent.putExtra("mode", "addprice");
								intent.putExtra("price", price);
								startActivityForResult(intent, REQUEST_PAY);
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// REQUEST_GETPRICE without RESULT_OK falls through into the account refresh below, while
		// REQUEST_PAY without RESULT_OK stops at the break.
		case REQUEST_PAY:
		case REQUEST_GETPRICE:
			if (resultCode == RESULT_OK) {
				// 余额变了：先用本地数据，再向服务器核对
				isResult = RESULT_OK;
				userAmount = DBOperation.getUserAmount(this);
				showLocalAmount();
				// 提现页里可能添加了账户：核对余额后再取账户
				needAccount = requestCode == REQUEST_GETPRICE;
				currType = GetAmount;
				// 0 means no loading dialog for this background check.
				loadData(0);
				break;
			}
			if (requestCode == REQUEST_PAY) {
				break;
			}
		case REQUEST_BANKLIST:// 账户可能被删除或改了默认（提现页里也可能添加了账户）
		case REQUEST_ADDBANK:
			currType = GetAccount;
			loadData(0);
			break;
		}
	}

	@Override
	public void run() {
		// Each branch retries once when the response has state 0 and a message containing 超时. It
		// logs in again and repeats the request only if that login returns state 1.
		if (currType == GetAmount) {
			data = RequestUrl.common(this, "getuseramount", null);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "getuseramount", null);
				}
			}
		} else if (currType == ReLoadData) {
			// A plain login; on success the handler rereads user data from the database.
			data = RequestUrl.login(this, userInfo.getUserAccount(),
					userInfo.getPwd(), userInfo.getFlag());
		} else if (currType == GetAccount) {
			String[] values = { "bankID", "0" };
			data = RequestUrl.common(this, "payaccount", values);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "payaccount", values);
				}
			}
		}
		// The state becomes msg.what, and 1 means success.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses whatever dialog loading last referred to, including for chained requests
			// started with loadData(0).
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == GetAmount) {
				if (msg.what == 1) {
					checkAmount(data.getData());
				}
				// currType is checked again because checkAmount may have switched it to
				// ReLoadData. In that case the account fetch waits for the ReLoadData branch
				// below.
				if (currType == GetAmount && needAccount) {
					// 余额核对完（无需重登时）接着取账户
					needAccount = false;
					currType = GetAccount;
					loadData(0);
				}
			} else if (currType == ReLoadData) {
				// Even after a failed relogin the local balance is shown again and the account
				// fetch still follows.
				if (msg.what == 1) {
					userInfo = DBOperation.getUserInfo(CUAmountActivity.this);
					userLocation = DBOperation.getUserLocation(CUAmountActivity.this);
					userAmount = DBOperation.getUserAmount(CUAmountActivity.this);
					isResult = RESULT_OK;
				}
				showLocalAmount();
				if (needAccount) {
					needAccount = false;
					currType = GetAccount;
					loadData(0);
				}
			} else if (currType == GetAccount) {
				if (msg.what == 1) {
					// For payaccount, the message field carries the number of accounts.
					showAccount(parseAccount(data.getData()), data.getMessage());
				} else {
					showAccount(null, null);
				}
			}
		}
	};

	/**
	 * getuseramount 的 data：{"UserAmount","earnestMoney","userIntegral"}。显示服务器余额；
	 * 与本地不符时重新登录刷新本地数据（同 CUUserCenter）。
	 */
	private void checkAmount(String json) {
		// Missing, non-JSON or non-numeric data leaves the local balance on screen and triggers no
		// relogin.
		if (StringUnit.isNullOrEmpty(json)) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.has("UserAmount")) {
				return;
			}
			String amount = obj.getString("UserAmount");
			if (!StringUnit.isFloatNum(amount) && !StringUnit.isNumeric(amount)) {
				return;
			}
			price_value.setText("￥" + FloatUnit.toString(amount));
			// An exact float comparison against the local balance after earnest. Example: server
			// 80 against local 70 starts ReLoadData; server 70 against local 70 does nothing more.
			if (StringUnit.toFloat(amount) != getLocalAmount()) {
				currType = ReLoadData;
				loadData(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
