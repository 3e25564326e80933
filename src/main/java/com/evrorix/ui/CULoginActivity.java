/*
 * Handles sign-in with an account and password, plus the QQ and WeChat sign-in entry points.
 * setView prefills the form from the stored account record and warns when there is no network.
 * Pressing login validates the input and starts run() on a new thread; run() calls the login
 * service and posts the result state to handler, which runs on the main thread, saves or updates
 * the account record and opens CUMain. The QQ path moves through the currType states qqlogining
 * and qqlogined: the qqlogin callback in completeAccess switches to qqlogined and starts the QQ
 * login request.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.bean.AccountMsg;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.CallBack;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.service.UserUIService;
import com.evrorix.unit.LogFile;
import com.evrorix.unit.LoginWX;
import com.evrorix.unit.ManagerActivity;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.unit.queryTime;
import com.evrorix.widget.LoadingDialog;
import com.evrorix.widget.MyDialogConfirm;

public class CULoginActivity extends BaseActivity implements CallBack {
	private EditText accountTxt, pwdTxt;
	private TextView findPwdTxt, login_wx;
	private Button logBtn;
	private ImageView qqImg, wxImg;
	private DataInfo data = new DataInfo();
	/**
	 * currType values select which branch run() and the handler take; data is shared between the
	 * worker thread and the handler.
	 */
	private static final int login = 0, qqlogining = 1, qqlogined = 2, qqRegist = 3;
	/**
	 * flag and rember default to 1 and are replaced by the stored account record when one exists;
	 * rember 1 means the password is prefilled.
	 */
	private int currType = login, flag = 1, rember = 1;
	private String account, password;
	private LinearLayout registLayout;
	private LoginWX loginWX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ManagerActivity.getAppManager().finishActivity();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.culogin_layout);
		loginWX = new LoginWX(this);
		setView();
	}

	private void setView() {
		accountTxt = (EditText) findViewById(R.id.login_layout_username);
		pwdTxt = (EditText) findViewById(R.id.login_layout_password);
		logBtn = (Button) findViewById(R.id.login_layout_login_btn);
		findPwdTxt = (TextView) findViewById(R.id.login_layout_find_password);
		qqImg = (ImageView) findViewById(R.id.login_layout_qq);
		wxImg = (ImageView) findViewById(R.id.login_layout_wx);
		findPwdTxt.setOnClickListener(this);
		registLayout = (LinearLayout) findViewById(R.id.login_layout_regist_layout);
		registLayout.setOnClickListener(this);
		login_wx = (TextView) findViewById(R.id.login_wx);
		login_wx.setOnClickListener(this);
		AccountMsg accountMsg = DBOperation.getAccount(this);
		if (accountMsg != null) {
			account = accountMsg.getAccount();
			password = accountMsg.getPwd();
			flag = accountMsg.getFlag();
			rember = accountMsg.getRemeber();
		}
		// The fields are filled before the text watcher is attached, so this prefill does not
		// clear the stored password.
		if (rember == 1) {
			accountTxt.setText(account);
			pwdTxt.setText(password);
		} else {
			accountTxt.setText(account);
		}
		accountTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the account field empties the password, so a remembered password is
				// not submitted with a different account.
				pwdTxt.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if (!NetWork.haveNetworkConnection(getApplicationContext())) {
			new MyDialogConfirm(this, getString(R.string.prompt), getString(R.string.open_net),
					new OnMyMultiClickListener() {
						@Override
						public void onMySureClick(Bundle bundle) {
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}

						@Override
						public void onMyCancelClick() {
						}
					}).show();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.login_layout_login_btn: // 登录
			currType = login;
			loginCheck();
			break;
		case R.id.login_layout_find_password: // 找回密码
			intent = new Intent(this, ForgetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.login_layout_qq:
			currType = qqlogining;
			loadData("正在获取权限信息，请稍候。..");
			break;
		case R.id.login_wx:
		case R.id.login_layout_wx:
			loginWX.init_WX();
			loginWX.LoginWX();
			break;
		case R.id.login_layout_regist_layout:
			intent = new Intent(this, CURegistActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Empty override: results from activities started here are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// 线程通信
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == login) {
				// State 1 means success: the account, password, flag and remember setting are
				// written to the local database, then CUMain replaces this screen.
				if (msg.what == 1) {
					logBtn.setEnabled(true);
					if (DBOperation.isAccount(CULoginActivity.this, account)) {
						DBOperation.updateAccount(CULoginActivity.this, account, password, rember,MyApplication.pwdMD5);
					} else {
						DBOperation.saveAccount(CULoginActivity.this, account, password, flag, rember,MyApplication.pwdMD5);
					}
					Intent intent = new Intent(CULoginActivity.this, CUMain.class);
					ManagerActivity.getAppManager().finishActivity();
					startActivity(intent);
					finish();
				} else {
					showText(data.getMessage());
					// A failed login whose data is "otherApp" also opens the download page in a
					// browser after showing the message.
					if("otherApp".equals(data.getData())) {
						Uri uri = Uri.parse("http://download.example/appall.html");
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent);
					}
				}
			} else if (currType == qqlogined) {
				// For QQ, state 0 means the account has no contact details yet, so the user is
				// sent to CUAuthTelMali with t=2; any other state is treated as success and stored
				// with an empty password.
				if (msg.what == 0) {
					showText("获取成功，请录入你的联系方式！");
					Intent intent = new Intent(CULoginActivity.this, CUAuthTelMali.class);
					intent.putExtra("t", 2);
					startActivity(intent);
				} else {
					logBtn.setEnabled(true);
					if (DBOperation.isAccount(CULoginActivity.this, MyApplication.account)) {
						DBOperation.updateAccount(CULoginActivity.this, MyApplication.account, "", 1,MyApplication.pwdMD5);
					} else {
						DBOperation.saveAccount(CULoginActivity.this, MyApplication.account, "", 0, 1,MyApplication.pwdMD5);
					}
					Intent intent = new Intent(CULoginActivity.this, CUMain.class);
					ManagerActivity.getAppManager().finishActivity();
					startActivity(intent);
					finish();
				}
			}
		}
	};

	@Override
	public void run() {
		if (currType == login) {
			if(MyApplication.outLog){
				System.out.println("ALogin-Run-Handler--->getId:"+Thread.currentThread().getId());
			}
			data = RequestUrl.login(this, account, password, flag);
			queryTime.stepEventTime("登陆数据已返回");
			// After a successful manual login the running flag is set, and the background service
			// is started only when OpenServices is enabled.
			if (data.getState() == 1) {
				{
					if(MyApplication.outLog){
						LogFile.LogServer(this,"StartActivity: 手动登陆成功时启动服务！");	
					}
					MyApplication.serverRuning=true;
					if(MyApplication.OpenServices){
						Intent intentService = new Intent(this, UserUIService.class);
					    startService(intentService);
						queryTime.stepEventTime("启动服务已开始");
					}
				}
			}
			handler.sendEmptyMessage(data.getState());
		} else if (currType == qqlogining) {

		} else if (currType == qqlogined) {
			data = RequestUrl.loginQQ(this, account, MyApplication.qqOpenID, MyApplication.qqTokenID, flag);
			handler.sendEmptyMessage(data.getState());
		}
	}

	private void loginCheck() {
		account = accountTxt.getText().toString();
		password = pwdTxt.getText().toString();
		// Empty account or password only shows a prompt; with no network the user goes straight to
		// CUMain without logging in.
		if (StringUnit.isEmpty(account))
			showText(R.string.account_null);
		else if (StringUnit.isEmpty(password))
			showText(R.string.password_null);
		else if (NetWork.haveNetworkConnection(getApplicationContext())) {
			// The loading dialog is shown before the thread starts, and the handler dismisses it
			// when the result arrives.
			loading = new LoadingDialog(this);
			loading.show();
			loading.setLoadText(R.string.progress_landing);
			if(MyApplication.outLog){
				System.out.println("ALogin-Main--->getId:"+Thread.currentThread().getId());
			}
			Thread thread = new Thread(this);
			thread.start();
		} else {
			Intent intent = new Intent(this, CUMain.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// When LOGINTYPE is set, Back closes all tracked activities; the key is still
				// passed to the default handling afterwards.
				if (MyApplication.LOGINTYPE) {
					ManagerActivity.getAppManager().finishAllActivity();
				}
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void completeAccess(Bundle bundle) {
		if (bundle != null) {
			String type = bundle.getString("type");
			int step = bundle.getInt("step");
			if (type.equals("qqlogin")) {
				// QQ step 0 only closes the loading dialog; step 1 means authorisation finished,
				// so the QQ login request is started in state qqlogined.
				if (step == 0) {
					if (loading != null) {
						loading.dismiss();
					}
				} else if (step == 1) {
					if (loading != null) {
						loading.dismiss();
					}
					currType = qqlogined;
					loadData("获取成功正在登陆，请稍候。..");
				}
			} else if (type.equals("wxlogin")) {
				if (loading != null) {
					loading.dismiss();
				}
				// For WeChat, step 0 shows the returned message when there is one; other steps
				// only close the loading dialog.
				if (step == 0) {
					String msg = bundle.getString("msg");
					if (!StringUnit.isNullOrEmpty(msg)) {
						showText(msg);
					}
				}
			}
		}
	}

}
