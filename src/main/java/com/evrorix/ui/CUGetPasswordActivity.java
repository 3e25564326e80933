/*
 * Resets a forgotten password: the user enters a phone number, asks for a verification code, then
 * submits the code with a new password. Click handlers check the input on the main thread and set
 * type. A background thread then runs run, which sends the matching request, and handler branches
 * on the same type to show the reply. After a successful reset, the stored password is updated,
 * the cached user info is deleted and the login screen opens.
 */
package com.evrorix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.ManagerActivity;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;

//找回密码
@SuppressLint("HandlerLeak")
public class CUGetPasswordActivity extends BaseActivity {
	private DataInfo data;
	private String phone;
	private String pwd;
	private String code;
	private EditText phoneTxt;
	private EditText pwdTxt;
	private EditText codeTxt;
	private Button submitBtn;
	/**
	 * Which request is in progress; shared by onClick, run and handler, so it must be set before
	 * the request starts.
	 */
	private int type = 0;
	private static final int SENDCODE = 1;
	private static final int REGIST = 2;
	private int rember = 1;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.cugetpassword_layout);
		setView();
	}

	private void setView() {
		phoneTxt = (EditText) findViewById(R.id.getpwd_layout_username);
		pwdTxt = (EditText) findViewById(R.id.getpwd_layout_password);
		codeTxt = (EditText) findViewById(R.id.getpwd_layout_code);
		submitBtn = (Button) findViewById(R.id.getpwd_layout_btn);

		// Fills in the phone field from the device only when the stored user has no phone number.
		if (StringUnit.isNullOrEmpty(userInfo.getTel())) {
			phoneTxt.setText(StringUnit.getPhone(this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.getpwd_layout_btnsms:
			type = SENDCODE;
			sendCode();
			break;  
		case R.id.getpwd_layout_btn:
			type = REGIST;
			getpwd();
			break; 
		case R.id.getpwd_layout_to:
			Intent _intent = new Intent(this, CULoginActivity.class);
			startActivity(_intent);
			break; 
		}
	}

	@Override
	public void run() {
		// re_yzm asks for a code for the number; forget_password sends the number, the new
		// password and the code.
		if (type == SENDCODE) {
			String[] values = { "number", phone };
			data = RequestUrl.common(this, "re_yzm", values);
		} else if (type == REGIST) {
			String[] values = { "number", phone, "password", pwd, "yzm", code };
			data = RequestUrl.common(this,"forget_password", values);
		}
		// In handler, state 0 means failure and any other value means success.
		handler.sendEmptyMessage(data.getState());
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (type == REGIST) {
				// Re-enabled whatever the outcome, so the user can submit again after an error.
				submitBtn.setEnabled(true);
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what == 0) {
					showText(data.getMessage());
				} else {
					// On success, closes this screen through the activity manager, writes the new
					// password to the local account record, deletes the cached user info, then
					// opens login.
					ManagerActivity.getAppManager().finishActivity();
					Intent intent = new Intent(CUGetPasswordActivity.this,
							CULoginActivity.class);
					DBOperation.updateAccountPwd(CUGetPasswordActivity.this,
							phone, pwd);
					DBOperation.deleteUserInfo(CUGetPasswordActivity.this);
					startActivity(intent);
				}
			} else {
				if (msg.what == 0) {
					showText(data.getMessage());
				} else {
					showText(R.string.send_code_success);
				}
			}
		}
	};

	private void sendCode() {
		phone = phoneTxt.getText().toString();
		// Reads the field again rather than using phone; both hold the same text.
		if (StringUnit.isEmpty(phoneTxt.getText().toString())) {
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phoneTxt.getText().toString())) {
			showText(R.string.phone_error);
		} else  {
			// Starts the code request only when a connection exists; the thread runs run with type
			// set to SENDCODE.
			if (NetWork.haveNetworkConnection(getApplicationContext())) {
				Thread thread = new Thread(this);
				thread.start();
			} else {
				showText(R.string.open_net);
			}
		}
	}

	private void getpwd() {

		phone = phoneTxt.getText().toString();
		pwd = pwdTxt.getText().toString();
		code = codeTxt.getText().toString();

		if (StringUnit.isEmpty(phone)) {
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phone)) {
			showText(R.string.phone_error);
		} else if (StringUnit.isEmpty(pwd)) {
			showText(R.string.password_null);
		} else if (pwd.length() < 6) {
			showText(R.string.password_len);
		} else if (StringUnit.isEmpty(code)) {
			showText(R.string.code_null);
		}   
		else {
			// All checks passed; the code is only checked for presence, not for its format.
			loadData(R.string.progress_submiting);
		}
	}
}
