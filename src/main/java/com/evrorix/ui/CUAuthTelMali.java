/*
 * Lets the user replace a phone number or email, or bind a phone after a third-party sign-in, by
 * requesting a verification code and then submitting it. Button handlers set type and validate
 * input. A background thread running run() then makes the request for that type and stores the
 * reply in data. handler reads data back on the main thread to show errors, start the resend
 * countdown, or move on. A successful registration chains into a login by switching type to
 * RegLogin, while startCount drives the code button's label through a Timer and handlerCode.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.ManagerActivity;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;

import java.util.Timer;
import java.util.TimerTask;

public class CUAuthTelMali extends BaseActivity{
	
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	private TextView spantel;
	private EditText input_number;
	private EditText input_code;
	private Button getcodeBtn;
	private CodeOnClickListener listener;
	private Button save_btn;
	
	private String phone;
	private String code;
	
	/**
	 * Written by run on the worker thread and read by handler afterward; its state becomes the
	 * message code, with 0 meaning failure.
	 */
	private DataInfo data=new DataInfo();
	
	private String typeStr = "手机";
	private int currType = uptel;//默认
	/**
	 * Selects both which request run makes and how handler reads the reply; handler checks its
	 * value at delivery time, so it must not change while a request is in flight.
	 */
	private int type = SENDCODE;
	private int inputType=0;//0默认用密码登录1三方
	
	/**
	 * Seconds left in the resend countdown; decremented once per timer tick and put back to 60
	 * when it reaches zero.
	 */
	int count=60;//计数
	private DataInfo codedata = new DataInfo();// 倒计时按钮的文字和颜色
	private Timer timer;
	private TimerTask timerTask;
	
	private String nickname;
	private String headimgurl;
	
	private static final int SENDCODE = 0;
	private static final int SaveRun = 1;
	private static final int Register = 2;//第三方注册
	private static final int RegLogin = 3;//第三方注册后，登录
	private static final int uptel = 0;
	private static final int upemail = 1;
	private static final int bindtel = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_auth_telmali);
		setView();
	}
	
	private void setView(){
		backBtn=(ImageButton)findViewById(R.id.top_layout_back);
		sureBtn=(Button)findViewById(R.id.top_layout_sure);
		titleTxt=(TextView)findViewById(R.id.top_layout_title);
		spantel=(TextView)findViewById(R.id.spantel);
		input_number=(EditText)findViewById(R.id.input_number);
		input_code=(EditText)findViewById(R.id.input_code);
		getcodeBtn=(Button)findViewById(R.id.btn_sms);
		listener = new CodeOnClickListener();
		getcodeBtn.setOnClickListener(listener);
		save_btn=(Button)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		// Intent extra t picks the mode: 0 changes the phone, 1 changes the email, 2 binds a
		// phone; an absent extra keeps 0.
		currType = getIntent().getIntExtra("t", currType);//刚进入进来，默认是0
		inputType = getIntent().getIntExtra("input", inputType);
		titleTxt.setText("更换"+typeStr);
		
		if(currType == upemail){
			typeStr = "邮箱";
			spantel.setText("邮箱地址");
			// The title was already set with the old typeStr, so it is set again after typeStr
			// changes.
			titleTxt.setText("更换"+typeStr);
		}else if(currType == bindtel){//绑定手机
			titleTxt.setText("绑定手机");
		}
		nickname=getIntent().getStringExtra("nickname");
		headimgurl=getIntent().getStringExtra("headimgurl");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			toBack();
			break;
		case R.id.save_btn:
			// Binding skips the LOGINTYPE check; the other modes need a signed-in user and
			// otherwise hand over to CommonUnit.loginAccount.
			if(currType == bindtel){//微信绑定手机的时候
				type = Register;//点击后应该默认走注册
				save();
			}else{
				if(MyApplication.LOGINTYPE){//登录后修改信息
					type = SaveRun;
					save();
				}else{
					CommonUnit.loginAccount(this);
				}
			}
			break;
		}
	}
	
	/**
	 * Runs off the main thread, so it only fills data and posts its state; every UI reaction
	 * happens in handler.
	 */
	@Override
	public void run() {
		String[] values = null;
		if (type == SENDCODE) {
			values = new String[]{"tel", phone,"typeID","1"};
			data = RequestUrl.common(this, "sendsms", values);
		} else if (type == SaveRun) {
			//修改手机
		} else if(type == Register){
			// The WeChat ids, the shared MyApplication.qqautopwd password, nickname and avatar are
			// put into values only when inputType is 1.
			if(inputType==1){
				values = new String[]{"tel", phone,"password",MyApplication.qqautopwd,"code", code,
						"app_wx_openid",MyApplication.wxOpenID, "app_wx_accesstoken",MyApplication.wxTokenID, "app_wx_unionid",MyApplication.wxUnionid, 
						"nickname",nickname,"headimgurl",headimgurl};
			};
			data =  RequestUrl.common_user(this, "registerwx", values);
		} else if(type == RegLogin){
			// Logs in with the same qqautopwd sent at registration, so the account just created
			// can be signed into.
			data =  RequestUrl.login(this, phone, MyApplication.qqautopwd, 1);
		}
		handler.sendEmptyMessage(data.getState());
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loading!=null)loading.dismiss();
			if (type == SaveRun) {
				save_btn.setEnabled(true);
				if (msg.what == 0) {// 不成功
					showText(data.getMessage());
				} else {// 绑定用户
					// Stops the resend countdown before finishing so the timer task posts no
					// further label updates.
					if (timerTask != null) {
						timerTask.cancel();
					}
					showText("绑定已成功！谢谢！");
					Intent bindIntent = new Intent();
					bindIntent.putExtra("value", phone);
					// Returns the new value to the caller under the extra value, with result code
					// 1.
					setResult(1, bindIntent);
					finish();
				}
			}else if(type==SENDCODE){
				if (msg.what == 0) {// 不成功
					showText(data.getMessage());
				} else {
					startCount();
					if (currType == upemail) {
						showText("验证码已发送到您邮箱中");
					} else {//点击获取验证码的时候
						showText(R.string.send_code_success);
					}
				}
			}else if(type==Register){
				if(msg.what == 0){
					showText(data.getMessage());
				}else{
					// Stores the account locally only when it is not already saved under this
					// phone, so repeated registrations add no duplicates.
					if(!DBOperation.isAccount(CUAuthTelMali.this, phone)){
						DBOperation.saveAccount(CUAuthTelMali.this, phone, "", 1, 1,MyApplication.pwdMD5);
					}
					// type is switched first so that the login reply arriving here is handled by
					// the RegLogin branch.
					type=RegLogin;
					loadData(0);//登录
				}
			}else if(type==RegLogin){
				if(msg.what == 0){
					showText(data.getMessage());
				}else{
					Intent intent = new Intent(CUAuthTelMali.this,CUMain.class);
					ManagerActivity.getAppManager().finishActivity();
					startActivity(intent);
					finish();
				}
			}
		};
	};
	
	private void save() {
		phone = input_number.getText().toString();
		code = input_code.getText().toString();
		if (currType == upemail) {//邮箱
			if (StringUnit.isEmpty(phone)) {
				showText("邮箱地址不能为空",false);
				return;
			} else if (!StringUnit.isEmail(phone)) {
				showText("邮箱格式不正确",false);
				return;
			}
		} else {//手机
			if (StringUnit.isEmpty(phone)) {
				showText(R.string.phone_number_null,false);
				return;
			} else if (!StringUnit.isMobileNO(phone)) {
				showText(R.string.phone_error,false);
				return;
			}
		}
		
		// The address format is checked before the code; an empty code stops here with a message
		// instead of submitting.
		if(StringUnit.isEmpty(code)){
			showText(R.string.code_null);
		}else{
			loadData(R.string.progress_submiting);
		}
	}

	/**
	 * Ticks every 1000 ms starting at once. The first 60 ticks show 60 down to 1 and post what 0,
	 * which detaches the click listener. The 61st tick, about 60 s in, shows the retry label in
	 * green, posts what 1 to reattach the listener, and cancels the task.
	 */
	public void startCount() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (count > 0) {
					String text = "等待 " + count + " 秒";
					int color = getResources().getColor(R.color.ccc);
					// codedata is shared with handlerCode, which reads it on the main thread; the
					// color goes in the state slot and the label in the data slot.
					codedata.setState(color);
					codedata.setData(text);
					handlerCode.sendEmptyMessage(0);
					count--;
				} else {
					String text = "重新获取";
					int color = getResources().getColor(R.color.green);
					codedata.setState(color);
					codedata.setData(text);
					handlerCode.sendEmptyMessage(1);
					count = 60;
					timerTask.cancel();
				}
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	private class CodeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Setting type before sendCode makes run call sendsms and makes handler treat the
			// reply as a code send.
			type = SENDCODE;
			sendCode();
		}
	}

	private Handler handlerCode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Removing the listener makes taps during the countdown do nothing; what 1 restores
			// it.
			if (msg.what == 0) {
				getcodeBtn.setOnClickListener(null);
			} else {
				getcodeBtn.setOnClickListener(listener);
			}
			if (codedata != null) {
				getcodeBtn.setText(codedata.getData());
			}
		};
	};
	
	private void sendCode() {
		phone = input_number.getText().toString();
		code = input_code.getText().toString();
		if (currType == upemail) {
			if (StringUnit.isEmpty(phone)) {
				showText("邮箱地址不能为空",false);
				return;
			} else if (!StringUnit.isEmail(phone)) {
				showText("邮箱格式不正确",false);
				return;
			}
		} else {
			if (StringUnit.isEmpty(phone)) {
				showText(R.string.phone_number_null,false);
				return;
			} else if (!StringUnit.isMobileNO(phone)) {
				showText(R.string.phone_error,false);
				return;
			}
		}
		// The worker thread starts only when a network connection exists; otherwise no request is
		// made.
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}
	
	/**
	 * Both the top back button and the system back key end here, opening CULoginActivity and
	 * finishing this screen.
	 */
	private void toBack() {
		Intent intent = new Intent(this,CULoginActivity.class);
		ManagerActivity.getAppManager().finishActivity();
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		toBack();
	}
}
