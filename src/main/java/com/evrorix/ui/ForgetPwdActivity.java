/*
 * Resets a forgotten password by phone: one button requests an SMS code, and the confirm button
 * submits that code with the new password. Each click sets type, validates input and checks for a
 * network connection, then starts run() on a new thread, which picks the request by type, leaves
 * its result in data and posts the state to handler. handler reads type again to word the result,
 * so a second click before the reply arrives changes how that reply is shown.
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
import com.evrorix.db.DBOperation;
import com.evrorix.unit.ManagerActivity;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;

/**
 * 忘记密码
 * 
 * 
 */
public class ForgetPwdActivity extends BaseActivity {

	private EditText phoneText, codeEdt, newPwdEdt, repeatPwdEdt;
	private Button sureBtn;
	private TextView titleTxt;
	private String phone, newPwd, rePwd, code;
	private DataInfo data;

	private int type;
	private static final int SENDCODE = 1;
	private static final int RESETPWD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_layout);
		setView();
	}

	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.find_password);
		phoneText = (EditText) findViewById(R.id.forget_pwd_phone);
		codeEdt = (EditText) findViewById(R.id.forget_pwd_code);
		newPwdEdt = (EditText) findViewById(R.id.forget_pwd_code_newpwd);
		repeatPwdEdt = (EditText) findViewById(R.id.forget_pwd_code_sure_newpwd);
		sureBtn.setText(R.string.sure);
		sureBtn.setVisibility(View.VISIBLE);
		sureBtn.setBackgroundResource(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.top_layout_sure:
			type = RESETPWD;
			RepeatPwd();
			break;
		case R.id.forget_pwd_code_btn:
			type = SENDCODE;
			sendCode();
			break;
		}
	}

	@Override
	public void run() {
		if (type == SENDCODE) {
			String[] values = { "userTel", phone };
			data = RequestUrl.common(this, "FindPasswordSMS",
					values);
			// On state 0 with 超时 in the message, one new login is made with the stored user's
			// credentials and the request is retried once only if that login returns state 1.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "FindPasswordSMS",
							values);
				}
			}
		}else {
			// phone, newPwd, code and rePwd were read on the UI thread by RepeatPwd before this
			// thread started.
			String[] values = { "username", phone, "newPassword", newPwd,
					"Code", code, "rePassword", rePwd };
			data = RequestUrl.common(this, "SetPassword", values);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "SetPassword", values);
				}
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	/*
	 * 忘记密码，确认
	 */
	private void RepeatPwd() {
		phone = phoneText.getText().toString();
		newPwd = newPwdEdt.getText().toString();
		code = codeEdt.getText().toString();
		rePwd = repeatPwdEdt.getText().toString();
		// Checks run in order and only the first failure is shown: a valid phone with an empty
		// code reports code_null even if both password fields are also empty.
		if (StringUnit.isEmpty(phone)) {
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phone)) {
			showText(R.string.phone_error);
		} else if (StringUnit.isEmpty(code)) {
			showText(R.string.code_null);
		} else if (StringUnit.isEmpty(newPwd)) {
			showText(R.string.password_null);
		} else if (StringUnit.isEmpty(rePwd)) {
			showText(R.string.sure_password_null);
		} else if (!(newPwd.equals(rePwd))) {
			showText(R.string.password_euqual_error);
		} else if (newPwd.length() > 10 || newPwd.length() < 6
				|| rePwd.length() > 10 || rePwd.length() < 6) {
			showText(R.string.password_len);
		} else {

			// Without a connection no thread starts and only open_net is shown, so type stays set
			// but no reply ever arrives.
			if (NetWork.haveNetworkConnection(getApplicationContext())) {
				Thread thread = new Thread(this);
				thread.start();
			} else
				showText(R.string.open_net);
		}
	}

	/*
	 * 忘记密码，点击发送验证码
	 */
	private void sendCode() {
		phone = phoneText.getText().toString();
		if (StringUnit.isEmpty(phone)) {
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phone)) {
			showText(R.string.phone_error);
		} else {
			if (NetWork.haveNetworkConnection(getApplicationContext())) {
				Thread thread = new Thread(this);
				thread.start();
			} else
				showText(R.string.open_net);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For the code request, state 0 shows the server's message and any other state shows
			// send_code_success.
			if (type == SENDCODE) {
				if (msg.what == 0) {
					showText(data.getMessage());
				}else {
					showText(R.string.send_code_success);
				}
			}else {
				if (msg.what == 0) {
					showText(data.getMessage());
				}else {
					// On a successful reset the message is fixed text rather than the server's,
					// and deleteUserInfo runs before the login screen starts.
					showText("修改成功！请重新登陆！");
					ManagerActivity.getAppManager().finishActivity();
					Intent intent = new Intent(ForgetPwdActivity.this, CULoginActivity.class);
					DBOperation.deleteUserInfo(ForgetPwdActivity.this);
					startActivity(intent);
				}
			}
		}
	};
}
