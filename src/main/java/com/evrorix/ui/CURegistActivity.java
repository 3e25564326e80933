/*
 * Signs up a new account from phone, password, SMS code, name and an optional referrer, then logs
 * in and opens the main screen. The type field chooses which request run() sends on a worker
 * thread and how handler reads the reply, so it is set before each request. The code button sets
 * SENDCODE, submit sets REGIST, and the handler sets Login itself after a successful sign-up. A
 * successful code request starts a one-second Timer that relabels the code button through
 * handlerCode and keeps it unclickable until the countdown ends.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;

import java.util.Timer;
import java.util.TimerTask;

public class CURegistActivity extends BaseActivity {
	private static final int SENDCODE = 1;
	private static final int REGIST = 2;
	private static final int Login = 3;
	private TextView titleTxt;
	private Button sureBtn, submitBtn;
	private EditText phoneTxt, pwdTxt, codeTxt,regist_layout_usertname,regist_layout_recomID;
	private ImageView acceptxy;
	private CodeOnClickListener listener;
	private Button getcodeBtn;
	private String phone, pwd, code,tname,recomID;
	private DataInfo data;
	private int type = 0;
	/**
	 * Agreement checkbox state, starting as accepted (1); registration is refused while it is 0.
	 */
	private int rember = 1;
	private Timer timer;
	private TimerTask timerTask;
	private TextView regsit_protocol;
	// 倒计时
	int count = 60;
	/**
	 * Shared between the timer thread, which writes the label, and handlerCode, which shows it on
	 * the main thread.
	 */
	private DataInfo codedata = new DataInfo();
	private Handler handlerCode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 comes with each countdown tick and detaches the listener; what 1 comes when
			// the countdown ends and reattaches it.
			if (msg.what == 0) {
				getcodeBtn.setOnClickListener(null);
			} else {
				getcodeBtn.setOnClickListener(listener);
			}
			if (codedata != null) {
				getcodeBtn.setText(codedata.getData());
			}

		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (type == SENDCODE) {
				if (msg.what == 0) {
					// 失败
					showText(data.getMessage());
				} else {
					startCount();
					showText(R.string.send_code_success);
				}
			} else if (type == REGIST) {
				submitBtn.setEnabled(true);
				if (msg.what == 0) {
					showText(data.getMessage());
				} else {
					showText("注册已成功！感谢您的注册！");
					if (timerTask != null) {
						timerTask.cancel();
					}
					// An account already stored for this phone is not saved again.
					if (!DBOperation.isAccount(CURegistActivity.this, phone)) {
						DBOperation.saveAccount(CURegistActivity.this, phone,
								pwd, 1, 1, MyApplication.pwdMD5);
					}
					// 注册成功自动登录
					type = Login;
					loadData(0);
				}
			}else if (type == Login) {
				// Whatever the login state, the main screen is opened and this screen closes.
				Intent intent = new Intent(CURegistActivity.this,
						CUMain.class);
				startActivity(intent);
				finish();
			}
			else {
				showText("错误的操作！");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curegist_layout);
		setView();
	}

	private void setView() {
		phoneTxt = (EditText) findViewById(R.id.regist_layout_username);
		pwdTxt = (EditText) findViewById(R.id.regist_layout_password);
		codeTxt = (EditText) findViewById(R.id.regist_layout_code);
		submitBtn = (Button) findViewById(R.id.login_layout_login_btn);
		getcodeBtn = (Button) findViewById(R.id.regist_layout_btnsms);
		listener = new CodeOnClickListener();
		getcodeBtn.setOnClickListener(listener);
		acceptxy = ((ImageView) findViewById(R.id.regist_layout_xy_img));
		regist_layout_usertname = ((EditText) findViewById(R.id.regist_layout_usertname));
		regist_layout_recomID = ((EditText) findViewById(R.id.regist_layout_recomID));
		regsit_protocol=(TextView) findViewById(R.id.regist_layout_xy);
		regsit_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
		regsit_protocol.setOnClickListener(this);
		// The phone field is prefilled only when the stored user has no phone number.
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
		case R.id.login_layout_login_btn:
			type = REGIST;
			regist();
			break;
		case R.id.regist_layout_xy_img:
			if (rember == 1) {
				acceptxy.setImageResource(R.drawable.check_normal);
				rember = 0;
			} else {
				acceptxy.setImageResource(R.drawable.check_select);
				rember = 1;
			}
			break;
		case R.id.regist_layout_xy:
			Intent intent = new Intent(CURegistActivity.this,
					ProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.login_layout_to:
			Intent _intent = new Intent(CURegistActivity.this,
					CULoginActivity.class);
			startActivity(_intent);
			break;
		}
	}

	@Override
	public void run() {
		if (type == SENDCODE) {
			String[] values = { "tel", phoneTxt.getText().toString() };
			data = RequestUrl.common(this, "sendSMS", values);
		} else if (type == REGIST) {
			// The name field is sent as both Tname and nname.
			String[] values = { "userName", phone, "userPwd", pwd, "Code",
					code ,"Tname",tname,"nname",tname,"recomID",recomID};
			data = RequestUrl.common_user(this, "registration", values);
		}else if (type == Login) {
			data = RequestUrl.login(this,phone,pwd,1);
		}
		// The state becomes msg.what, which handler reads as 0 for failure and anything else for
		// success.
		handler.sendEmptyMessage(data.getState());
	}

	private void sendCode() {
		// The same phone checks as regist() run before a code request, so an empty or malformed
		// number is never sent.
		if (StringUnit.isEmpty(phoneTxt.getText().toString())) {
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phoneTxt.getText().toString())) {
			showText(R.string.phone_error);
		} else {
			if (NetWork.haveNetworkConnection(getApplicationContext())) {
				Thread thread = new Thread(this);
				thread.start();
			} else {
				showText(R.string.open_net);
			}
		}
	}

	public void LoginQQ() {

	}

	private class CodeOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			type = SENDCODE;
			sendCode();
		}

	}

	private void regist() {
		phone = phoneTxt.getText().toString();
		pwd = pwdTxt.getText().toString();
		code = codeTxt.getText().toString();
		tname=regist_layout_usertname.getText().toString();
		recomID=regist_layout_recomID.getText().toString();
		// Checks run in this order and stop at the first failure; e.g. a valid phone, name and
		// code with password 12345 reports the length error.
		if (rember != 1) {
			showText("必须同意注册协议才能继续！");
		} else if (StringUnit.isEmpty(phone)) {
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phone)) {
			showText(R.string.phone_error);
		} else if (StringUnit.isEmpty(pwd)) {
			showText(R.string.password_null);
		}else if (StringUnit.isEmpty(tname)) {
			showText("姓名不能为空");
		} else if (pwd.length() < 6) {
			showText(R.string.password_len);
		} else if (StringUnit.isEmpty(code)) {
			showText(R.string.code_null);
		} else {
			loadData(R.string.progress_submiting);
		}
	}

	public void startCount() {
		timer = new Timer();
		// Runs on the Timer's thread, so it only updates codedata and posts to handlerCode.
		// Starting from 60, it shows waiting labels from 60 down to 1, one second apart. It then
		// shows the retry label, resets count to 60 and cancels itself.
		timerTask = new TimerTask() {
			public void run() {
				if (count > 0) {
					String str = "等待 " + count + " 秒";
					int color = getResources().getColor(R.color.ccc);
					codedata.setState(color);
					codedata.setData(str);
					handlerCode.sendEmptyMessage(0);
					count--;
				} else {
					String str = "重新获取";
					int color = getResources().getColor(R.color.green);
					codedata.setState(color);
					codedata.setData(str);
					handlerCode.sendEmptyMessage(1);
					count = 60;
					timerTask.cancel();
				}
			}
		};
		// The first tick has no delay, then one follows every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}
}
