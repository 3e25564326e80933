/*
 * Form for creating or editing a payment account, prefilled from a JSON extra named info when
 * present and otherwise holding only the user's name. A type picker fills the account fields
 * according to the chosen index. saveInfo requires user status 3 (real-name verified, per the
 * prompt), validates the fields and calls loadData with a progress text. run sends the editaccount
 * call with the saved field values and posts the resulting state to handler. On a non-zero state
 * the handler shows the server message and finishes with RESULT_OK; on state 0 it only shows the
 * message and the form stays open.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.bean.PayAccountInfo;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogConfirm;
import com.evrorix.widget.MyDialogSelect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款账户页面
 * 
 */
public class PayAccountView extends BaseActivity {

	private Button sureBtn;
	private TextView titleTxt;
	private TextView txt_pay_type;
	private EditText edt_pay_name;
	private EditText edt_pay_bankName;
	private EditText edt_pay_bankID;
	private EditText edt_pay_bankAdd;
	private PayAccountInfo _PayAccountInfo;
	/**
	 * Stays 0 unless an existing account was parsed from the extra; it is sent as the id
	 * parameter.
	 */
	private int paID=0;
	private String _name, _bankID, _bankName, _bankAdd;
	private String _type;
	private DataInfo data;
	/**
	 * Result returned on every exit. It starts at 0, the value of RESULT_CANCELED, and becomes
	 * RESULT_OK only after a non-zero response state.
	 */
	private int isResult=0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// msg.what carries data.getState() from run, and 0 keeps the form open with the
			// message shown.
			if (msg.what == 0) {
				showText(data.getMessage());
			} else {
				showText(data.getMessage());
				isResult=RESULT_OK;
				setResult(isResult);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payaccountview_layout);
		setView();
	}

	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		txt_pay_type = (TextView) findViewById(R.id.pay_type);
		edt_pay_name = (EditText) findViewById(R.id.pay_name);
		edt_pay_bankName = (EditText) findViewById(R.id.pay_bankName);
		edt_pay_bankID = (EditText) findViewById(R.id.pay_bankID);
		edt_pay_bankAdd = (EditText) findViewById(R.id.pay_bankAdd);
		sureBtn.setVisibility(View.GONE);
		titleTxt.setText("付款账户");
		String Data = getIntent().getStringExtra("info");
		 edt_pay_name.setText(userInfo.getName());
		if (!StringUnit.isNullOrEmpty(Data)) {
			try {
				PayAccountInfo payAccountInfo = new PayAccountInfo();
				JSONObject jsonobj = new JSONObject(Data);
				// A parse failure leaves _PayAccountInfo null, so the form keeps the user's name
				// and no type.
				JsonData.convertJsonToModel(payAccountInfo, jsonobj);
				_PayAccountInfo=payAccountInfo;
			} catch (JSONException e) {
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (_PayAccountInfo != null) {
				final String[] areas = getResources().getStringArray(R.array.PayAccountType);
				// The stored account type doubles as an index into the PayAccountType array, e.g.
				// type 1 shows the array's second label.
				txt_pay_type.setText(areas[_PayAccountInfo.getAccountType()]);
				_type = _PayAccountInfo.getAccountType() + "";
				paID=_PayAccountInfo.getId();
				edt_pay_bankID.setText(_PayAccountInfo.getAccountID());
				edt_pay_name.setText(_PayAccountInfo.getAccountName());
				edt_pay_bankName.setText(_PayAccountInfo.getBankName());
				edt_pay_bankAdd.setText(_PayAccountInfo.getBankAddress());
			}
		}
		// Checked on open as well as in saveInfo. Confirm opens authentication without finishing,
		// and cancel closes with the current isResult.
		if (userInfo.getStatus() != 3) {
			new MyDialogConfirm(this, "提示", "您还没有实名认证，必须实名认证之后才能添加", new OnMyMultiClickListener() {
				
				@Override
				public void onMySureClick(Bundle bundle) {
						Intent intent=new Intent(PayAccountView.this, CUAuthenticationActivity.class);
						startActivity(intent);
				}
				
				@Override
				public void onMyCancelClick() {
					setResult(isResult);
					finish();
				}
			}).show();
		}
	}

	public void onClick(View v) {
		final String[] areas;
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.set_Pay_type:
			areas = getResources().getStringArray(R.array.PayAccountType);
			new MyDialogSelect(this, "机构类型", areas, new OnMyItemClickListener() {
				@Override
				public void onMyItemClick(int id) {
					// Keeps the index as a string; saveInfo rejects the form until this is
					// numeric, so a new account must have a type picked first.
					_type = id + "";
					String areaName = areas[id];
					txt_pay_type.setText(areaName);
					// Index 2 clears bank name and address and restores the existing account
					// number or empties it. Other indexes prefill the account with the user's
					// phone and both bank fields with the type label, e.g. index 0 puts areas[0]
					// in both.
					if (id == 2) {
						areaName = "";
						edt_pay_bankID.setText(_PayAccountInfo == null ? "" : _PayAccountInfo.getAccountID());
					} else {
						edt_pay_bankID.setText(userInfo.getTel());
					}
					edt_pay_bankName.setText(areaName);
					edt_pay_bankAdd.setText(areaName);
				}
			}).show();
			break;
		case R.id.pay_save_btn:
			saveInfo();
			break;
		default:
			break;
		}
	}

	public void onBackPressed() {
		setResult(isResult);
		super.onBackPressed();
	}
	
	@Override
	public void run() {
		// Alternating parameter names and values in six pairs, taken from the fields that saveInfo
		// filled from the form.
		String[] values = new String[] { "id", paID + "", "acid", _bankID, "acname", _name, "actype", _type, "badd", _bankAdd, "bname", _bankName };
		data = RequestUrl.common(this, "editaccount", values);
		// A failed call whose message contains 超时 triggers a login with the stored credentials.
		// Only if that login returns state 1 is the call retried once; otherwise the login result
		// itself is what gets reported.
		if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
			data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
			if (data.getState() == 1) {
				data = RequestUrl.common(this, "editaccount", values);
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	private void saveInfo() {
		if (userInfo.getStatus() != 3) {
			new MyDialogConfirm(this, "提示", "您还没有实名认证，必须实名认证之后才能添加", new OnMyMultiClickListener() {
				
				@Override
				public void onMySureClick(Bundle bundle) {
						Intent intent=new Intent(PayAccountView.this, CUAuthenticationActivity.class);
						startActivity(intent);
				}
				
				@Override
				public void onMyCancelClick() {
					setResult(isResult);
					finish();
				}
			}).show();
		}else {
			_name = edt_pay_name.getText().toString();
			_bankID = edt_pay_bankID.getText().toString();
			_bankName = edt_pay_bankName.getText().toString();
			_bankAdd = edt_pay_bankAdd.getText().toString();
			// The checks run in order and only the first missing field is reported; the bank
			// address may be empty.
			if (StringUnit.isEmpty(_name)) {
				showText("账号名未填写！");
			} else if (StringUnit.isEmpty(_bankID)) {
				showText("账号未填写！");
			} else if (StringUnit.isEmpty(_bankName)) {
				showText("机构名称未填写！");
			} else if (!StringUnit.isNumeric(_type)) {
				showText("类型没有选择正确！");
			} else {
				loadData(R.string.progress_submiting);
			}
		}
	}
}
