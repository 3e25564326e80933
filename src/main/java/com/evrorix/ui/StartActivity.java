/*
 * Shows the launch screen and decides where the app goes next. On first launch, when the stored
 * count is 0, it hands over to CUFirstAdv. Otherwise it fades in the layout, checks for an app
 * update when online, then reads the stored account. A remembered account is logged in on a worker
 * thread through run(), and handler opens CUMain on success or CULoginActivity on failure; with no
 * remembered account it goes straight to manual login. queryTime marks each step for timing.
 */
package com.evrorix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.evrorix.bean.AccountMsg;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.VersionListener;
import com.evrorix.service.UserUIService;
import com.evrorix.unit.LogFile;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.UpdateManager;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.unit.queryTime;
import com.evrorix.widget.StartLoadingDialog;

import java.io.OutputStream;

public class StartActivity extends BaseActivity {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private StartLoadingDialog dialog;

	private OutputStream os;
	private DataInfo data;
	private String account, password;
	/**
	 * Stays 0 when no account is stored, which sends redirectTo to manual login.
	 */
	private int flag;

	private View view;
	private int autoLoginBackType = -1;
	private String autoLoginBackStr = "";
	private boolean animaOverDataIsBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.outLog) {
			System.out.println("StartActivity: serverRuning = true ");
		}
		MyApplication.serverRuning = true;
		queryTime.restart();// 测试时间
		queryTime.stepEventTime("启动");
		preferences = getSharedPreferences(CUFirstAdv.PREFS_NAME, MODE_PRIVATE);// 0为私有，1为可读，2为可写
		// A missing counter reads as 0, which counts as a first launch.
		int count = preferences.getInt(CUFirstAdv.PREFS_KEY, 0);
		if (count == 0) {// 第一次启动APP
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CUFirstAdv.class);
			startActivity(intent);
			finish();// 关闭掉当前的开机Activity
		} else {
			queryTime.stepEventTime("进入");
			view = View.inflate(this, R.layout.start_layout, null);
			setContentView(view);
			queryTime.stepEventTime("启动动画代码开始");
			setAnim();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void run() {
		// Runs on the thread started by redirectTo, so the blocking login call holds up only that
		// thread.
		data = RequestUrl.login(this, account, password, flag);// 登陆
		queryTime.stepEventTime("登陆数据已返回  run");
		if (data.getState() == 1) {
			if (MyApplication.outLog) {
				LogFile.LogServer(this, "StartActivity: 自动登陆成功时启动服务！");
			}
			MyApplication.serverRuning = true;
			// The background service starts only after a successful login and only when
			// OpenServices is on.
			if (MyApplication.OpenServices) {
				Intent intentService = new Intent(this, UserUIService.class);
				startService(intentService);
				queryTime.stepEventTime("启动服务已开始");
			}
		}
		// The login state becomes msg.what: 1 means success, and any other value takes the failure
		// branch.
		handler.sendEmptyMessage(data.getState());
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			queryTime.stepEventTime("转入 handleMessage 处理");
			switch (msg.what) {
			case 1:
				autoLoginBackType = 1;
				queryTime.stepEventTime("new ToCUMain主页");
				Intent intent = new Intent(StartActivity.this, CUMain.class);
				queryTime.stepEventTime("登陆成功转到主页面");
				startActivity(intent);
				finish();// 关闭掉当前的开机Activity
				break;
			default:
				autoLoginBackType = 0;
				// The server's message is shown to the user before handing over to manual login.
				autoLoginBackStr = data.getMessage();
				showText(data.getMessage());
				Intent loginIntent = new Intent(StartActivity.this,
						CULoginActivity.class);
				queryTime.stepEventTime("登陆失败转到手动页面");
				startActivity(loginIntent);
				finish();// 关闭掉当前的开机Activity
				break;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		};
	};

	/**
	 * Guards redirectTo so that the account check and navigation run at most once, even if more
	 * than one callback reaches it.
	 */
	private boolean isJump = false;

	private void setAnim() {
		dialog = new StartLoadingDialog(this);// 启动 转圈
		dialog.show();
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		// Fades from 10% to full opacity over 4000 ms.
		aa.setDuration(4000);// 设置动画持续时间
		view.startAnimation(aa);
		queryTime.stepEventTime("启动动画代码结束");

		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				queryTime.stepEventTime("--------动画开始");
				// Navigation starts when the animation starts, not when it ends. Online,
				// redirectTo waits for the update check to report that there is no update;
				// offline, it runs at once.
				if (NetWork
						.haveNetworkConnection(getApplicationContext())) {
					queryTime.stepEventTime("有网络，检查App更新");
					UpdateManager.getUpdateManager().checkAppUpdate(
							StartActivity.this, tv, toast, false,
							new VersionListener() {
								@Override
								public void notUpdate() {
									queryTime.stepEventTime("检查App更新-结束");
									if (!isJump) {
										redirectTo();
									}
								}
							});
				} else {
					if (!isJump) {
						redirectTo();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				queryTime.stepEventTime("-------动画取消");
				finish();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				queryTime.stepEventTime("-------动画结束");
			}
		});

	}

	private void redirectTo() {
		isJump = true;
		queryTime.stepEventTime("读取账户");
		AccountMsg accountMsg = DBOperation.getAccount(StartActivity.this);
		if (accountMsg != null) {
			account = accountMsg.getAccount();
			password = accountMsg.getPwd();
			flag = accountMsg.getFlag();
		}
		if (flag == 1 && !StringUnit.isEmpty(account)
				&& !StringUnit.isEmpty(password)) {
			if (NetWork
					.haveNetworkConnection(getApplicationContext())) {
				queryTime.stepEventTime("自动登陆开始");
				Thread thread = new Thread(this);
				thread.start();
			} else {
				// Offline with a remembered account, the app opens the main screen as logged in
				// without contacting the server.
				dialog.dismiss();
				showText(R.string.open_net);
				MyApplication.LOGINTYPE = true;
				Intent intent = new Intent(this, CUMain.class);
				startActivity(intent);
				finish();// 关闭掉当前的开机Activity
			}
		} else {
			queryTime.stepEventTime("转向手动登陆");
			dialog.dismiss();
			Intent intent = new Intent(this, CULoginActivity.class);
			startActivity(intent);
			finish();// 关闭掉当前的开机Activity
		}
	}

}
