/*
 * Lets the user request a withdrawal to a payout account. On start it fetches an account with
 * bankid 0 and shows its bank name and number; after the user enters an amount it submits bankid
 * and money. run picks one of two server calls by currType, retries once after a fresh login when
 * the message mentions a timeout, and posts the returned state to handler, which updates the
 * views. currType has to be set before loadData so that run and handleMessage take the same
 * branch. The caller gets isResult back, and it becomes RESULT_OK only after a successful
 * submission.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.bean.PayAccountInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class CUAmountBankGetPrice extends BaseActivity {
	/**
	 * Values of currType: they choose the request made in run and the branch taken in
	 * handleMessage.
	 */
	private static final int GetInfo = 0;
	private static final int SaveInfo = 1;

	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;

	private ImageView bank_img;
	private TextView bank_name;
	private TextView bank_number;

	private EditText bank_price;
	private TextView bank_lostprice;

	private DataInfo data = new DataInfo();

	private int currType = GetInfo;// 0获取数据 ，1保存数据
	/**
	 * Zero means no account is chosen yet, and Save refuses to submit while bankid is 0 or below;
	 * the account fetch sends it as bankID.
	 */
	private int bankid = 0;// 银行账户id
	private int minPrice = 100;// 最小值
	/**
	 * Parsed in Save, sent as money, and subtracted from the locally stored balance when the
	 * server accepts the request.
	 */
	private float price = 100;
	private PayAccountInfo bankMode;
	/**
	 * Result code handed back on every exit path; it stays 0 until a withdrawal succeeds.
	 */
	private int isResult = 0;

	private BitmapManager bmpManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_bank_getprice);

		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.headimg));

		setView();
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

		sureBtn.setText("添加账户");
		sureBtn.setBackgroundResource(0);
		sureBtn.setVisibility(View.VISIBLE);

		titleTxt.setText("申请提现");

		bank_img = (ImageView) findViewById(R.id.bank_img);
		bank_name = (TextView) findViewById(R.id.bank_name);
		bank_number = (TextView) findViewById(R.id.bank_number);
		bank_price = (EditText) findViewById(R.id.bank_price);
		bank_lostprice = (TextView) findViewById(R.id.bank_lostprice);

		// First fetch runs with currType GetInfo and bankid 0.
		loadData(0);
	}

	/**
	 * 
	 * @describe 显示银行账户
	 * @return void
	 */
	private void setDefaultBank() {
		if (bankMode != null) {
			// Overwrites bankid with the id the server returned, so a later Save submits against
			// the account shown.
			bankid = bankMode.getId();
			bank_name.setText(bankMode.getBankName());
			String bankNubmer = bankMode.getAccountID();
			// Only type 2 accounts are masked: an ID of "6222000011112222" is shown as "尾号 2222",
			// while other types show the full ID.
			if (bankMode.getAccountType() == 2) {
				bank_number.setText("尾号 "
						+ bankNubmer.substring(bankNubmer.length() - 4));
			} else {
				bank_number.setText(bankNubmer);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.top_layout_sure:
			Intent intent = new Intent(this, PayAccountView.class);
			// Request code 9 is matched in onActivityResult, which then reloads the account after
			// one is added.
			startActivityForResult(intent, 9);
			break;
		case R.id.btn_add:
			// Submitting needs a logged-in session; otherwise the login flow is started and
			// nothing is sent.
			if (MyApplication.LOGINTYPE) {
				currType = SaveInfo;
				Save();
			} else {
				CommonUnit.loginAccount(CUAmountBankGetPrice.this);
			}
			break;
		case R.id.bank_select:
			intent = new Intent(this, CUAmountBankList.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 10);
			break;
		}
	}

	@Override
	public void run() {
		if (currType == GetInfo) {
			// Both branches share the timeout handling: a message containing "超时" triggers a
			// re-login with the stored credentials, and if that returns state 1 the original
			// request is repeated once; otherwise data keeps the login result.
			String[] values = { "bankID", bankid + "" };
			data = RequestUrl.common(this, "payaccount", values);
			if (!StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "payaccount",
							values);
				}
			}
		} else if (currType == SaveInfo) {
			String[] values = { "bankid", bankid + "", "money",
					FloatUnit.toString(price) };
			data = RequestUrl
					.common(this, "payaccountgetprice", values);
			if (!StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this,
							"payaccountgetprice", values);
				}
			}
		}
		// The state becomes msg.what, and 1 means success in both branches of handleMessage.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == GetInfo) {
				// A numeric bakCode from the account fetch replaces the default minimum of 100.
				if (StringUnit.isNumeric(data.getBakCode())) {
					minPrice = Integer.parseInt(data.getBakCode());
					bank_lostprice.setText("提现金额最低为"
							+ data.getBakCode() + "元人民币");
					bank_lostprice.setVisibility(View.GONE);
				}
				// On state 1 the JSON payload is copied into a new PayAccountInfo; a parse error
				// is only printed, so the previous account stays on screen and bankid is
				// unchanged.
				if (msg.what == 1) {
					try {
						PayAccountInfo model = new PayAccountInfo();
						JSONObject json = new JSONObject(data.getData());
						JsonData.convertJsonToModel(model, json);
						bankMode = model;
						setDefaultBank();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Any other state clears the labels but leaves bankid as it was.
					bank_name.setText("您还没有账户，请先添加");
					bank_number.setText("");
				}
			} else if (currType == SaveInfo) {
				if (msg.what == 1) {
					// With a balance of 500 and a price of 120 this gives 380, which is written to
					// the database and then to userAmount. A negative result leaves the balance
					// untouched, but the success message still shows and the activity still
					// finishes.
					float amount = userAmount.getUserAmount() - price;
					if (amount >= 0 && DBOperation.updateAmount(CUAmountBankGetPrice.this, amount)) {// 更新余额
						userAmount.setUserAmount(amount);
					}
					showText("提示", "您的提现请求已申请成功！请于三个工作日后查看您的银行卡，如未到账请及时联系我们！");
					isResult = RESULT_OK;
					setResult(isResult);
					finish();
				} else {
					// On failure the server message is shown and the activity stays open, so the
					// user can correct and resubmit.
					showText(data.getMessage(), false);
				}
			}
		};
	};

	/**
	 * Checks run in order and stop at the first failure: an account must be chosen, then the
	 * amount must be non-empty, then it must be numeric.
	 */
	private void Save() {
		String sprice = bank_price.getText().toString();
		if (bankid <= 0) {
			showText("请选择您的账户", false);
		} else if (StringUnit.isEmpty(sprice)) {
			showText("请输入提现金额", false);
		} else if (!StringUnit.isFloatNum(sprice)) {
			showText("提现金额输入错误", false);
		} else {
			// price changes only after validation passes, so a rejected entry keeps the previous
			// value.
			price = Float.parseFloat(sprice);
			loadData(R.string.progress_submiting);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9) {
			if (resultCode == RESULT_OK) {
				// Once an account has been added, bankid is reset to 0, so the fetch asks the
				// server for an account again instead of the one shown before.
				bankid = 0;
				currType = GetInfo;
				loadData(0);
			}
		} else if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				// The list returns the chosen id under "bankid"; 0 or a missing extra is ignored
				// and the current account stays.
				bankid = data.getIntExtra("bankid", 0);
				if (bankid > 0) {
					currType = GetInfo;
					loadData(0);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back mirrors the toolbar back button, so the caller sees RESULT_OK only after a
		// successful submission.
		setResult(isResult);
		super.onBackPressed();
	}
}
