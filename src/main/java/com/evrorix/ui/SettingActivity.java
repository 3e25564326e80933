/*
 * Runs the settings screen: account actions, links to the help, about, agreement and feedback
 * screens, update checks and cache clearing. Background work is chained through currType: run()
 * does the step currType names and posts to handler, and handleMessage updates the UI, picks the
 * next step and calls loadData again. Opening the screen measures the cache size and then fetches
 * the number of help images. Clearing the cache deletes the files and then measures again. Options
 * that need a login send a logged-out user to CommonUnit.loginAccount instead.
 */
package com.evrorix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrorix.bean.AccountMsg;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.imp.VersionListener;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.UpdateManager;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogConfirm;
import com.evrorix.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends BaseActivity {
	private Button sureBtn, quitBtn;
	private TextView titleTxt, accountTxt, CountSDSize_layout, this_version;
	/**
	 * Result of the last help-image-count request; run() writes it and handler reads it.
	 */
	private DataInfo data = new DataInfo();

	/**
	 * Steps of the background chain, chosen through currType.
	 */
	private static final int GetSize = 0, DeleteFile = 1, HelpImgCount = 2;

	/**
	 * Shared by run() and handler; it starts at GetSize, so the first loadData(0) measures the
	 * cache.
	 */
	private int currType = GetSize;
	private String SizeCount = "";
	/**
	 * Stays 0 until the help-image count has been handled, so the help option does nothing before
	 * then.
	 */
	private int HelpImgSum = 0;

	/******************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		setView();
	}

	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		quitBtn = (Button) findViewById(R.id.setting_layout_exit_account);
		accountTxt = (TextView) findViewById(R.id.setting_account);
		this_version = (TextView) findViewById(R.id.this_version);
		sureBtn.setVisibility(View.GONE);
		titleTxt.setText(R.string.setting);
		CountSDSize_layout = (TextView) findViewById(R.id.CountSDSize_layout);
		if (MyApplication.LOGINTYPE) {
			accountTxt.setText(R.string.change_account);
		} else {
			accountTxt.setText(R.string.login_account);
		}
		this_version.setText("当前版本：" + CommonUnit.getCurrentVersion(this));
		// Starts the chain at GetSize; the cache-clear path passes a progress string resource here
		// where this call passes 0.
		loadData(0);
	}

	/******************************************************************************/

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.setting_layout_change_pwd: // 修改密码
			if (MyApplication.LOGINTYPE) {
				intent = new Intent(this, ChangePwdActivity.class);
				startActivity(intent);
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.setting_layout_about: // 关于APP
			intent = new Intent(this, AboutAppActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_qr: // 二维码
			intent = new Intent();
			String qr = "http://downloads.example/app_Download/evrorix.jpg";
			// Splitting the single URL gives a one-element array, which PhotosActivity opens at
			// index 0.
			String[] ss = qr.split(",");
			intent.putExtra("urlArray", ss);
			intent.putExtra("index", 0);
			intent.setClass(this, PhotosActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_layout_guide_center: // 操作指导中心
			intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_layout_help: // 帮助文档
			if (HelpImgSum > 0) {
				// Builds numbered URLs; with HelpImgSum 3 they end in userimg/1.png, userimg/2.png
				// and userimg/3.png.
				String[] helpImgList = new String[HelpImgSum];
				for (int i = 0; i < HelpImgSum; i++) {
					helpImgList[i] = "http://downloads.example/app_Download/"
							+ "userimg/" + (i + 1) + ".png";
				}
				boolean wangluo = false;
				String url = helpImgList[0];
				// Only the first image is looked up in the local image cache; if it is there, the
				// whole set is opened without asking.
				if (!StringUnit.isEmpty(url)) {
					File file = FileUnit.getImgNetPath(this,
							StringUnit.changeImgName(url));
					if (file.exists()) {
						wangluo = true;
					}
				}
				// Opens at once when the first image is cached or netWorkType is 1; otherwise asks
				// the user to confirm loading the images from the network.
				if (wangluo || MyApplication.netWorkType == 1) {
					intent = new Intent();
					intent.putExtra("urlArray", helpImgList);
					intent.putExtra("index", 0);
					intent.setClass(this, PhotosActivity.class);
					startActivity(intent);
				} else {
					// Final copy so that the anonymous listener can capture the array.
					final String[] tmp = helpImgList;
					new MyDialogConfirm(this, "提示",
							"需要从网络加载示例图片，推荐在WIFI环境下浏览，是否继续？",
							new OnMyMultiClickListener() {

								@Override
								public void onMySureClick(Bundle bundle) {
									Intent intent = new Intent();
									intent.putExtra("urlArray", tmp);
									intent.putExtra("index", 0);
									intent.setClass(SettingActivity.this,
											PhotosActivity.class);
									startActivity(intent);
								}

								@Override
								public void onMyCancelClick() {
								}
							}).show();
				}
			}
			break;
		case R.id.setting_layout_agreement: // 用户协议
			intent = new Intent(this, CUAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_layout_regist: // 用户注册
			intent = new Intent(this, ProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_layout_new_version: // 升级新版本
			if (NetWork.haveNetworkConnection(this)) {
				UpdateManager.getUpdateManager().checkAppUpdate(this, tv, toast,
						true, new VersionListener() {

							@Override
							public void notUpdate() {
							}
						}, true);
			} else {
				showText(R.string.open_net);
			}
			break;
		case R.id.setting_layout_clearSD: // 清空所有缓存
			// currType is set before the dialog, so the loadData call from the sure button makes
			// run() delete the files rather than measure them.
			currType = DeleteFile;
			new MyDialogConfirm(this, "提示", "您确定要清空所有缓存吗？",
					new OnMyMultiClickListener() {

						@Override
						public void onMySureClick(Bundle bundle) {
							loadData(R.string.progress_seting);
						}

						@Override
						public void onMyCancelClick() {

						}
					}).show();
			break;
		case R.id.setting_layout_feedback: // 意见反馈
			if (MyApplication.LOGINTYPE) {
				intent = new Intent(this, FeedBackActivity.class);
				startActivity(intent);
			} else {
				CommonUnit.loginAccount(this);
			}

			break;
		case R.id.setting_layout_change_account: // 切换账号
			final ArrayList<AccountMsg> accountMsgs = DBOperation
					.getAllAccount(this);
			if (accountMsgs != null && accountMsgs.size() > 0) {
				// One extra slot at the end holds the add-account entry; its password fields stay
				// null.
				final String[] accounts = new String[accountMsgs.size() + 1];
				final String[] pwd = new String[accountMsgs.size() + 1];
				final String[] pwdmd5 = new String[accountMsgs.size() + 1];
				int[] rembers = new int[accountMsgs.size() + 1];
				for (int i = 0; i <= accountMsgs.size(); i++) {
					if (i == accountMsgs.size()) {
						accounts[i] = "添加账号";
					} else {
						accounts[i] = accountMsgs.get(i).getAccount();
						pwd[i] = accountMsgs.get(i).getPwd();
						rembers[i] = accountMsgs.get(i).getRemeber();
						pwdmd5[i] = accountMsgs.get(i).getPasswordmd5();
					}
				}
				new MyDialogSelect(SettingActivity.this,
						getString(R.string.select_account), accounts,
						new OnMyItemClickListener() {

							@Override
							public void onMyItemClick(int id) {
								// Closes the application's client, if there is one, before moving
								// to the login screen.
								if (application.getClient() != null) {
									application.getClient().close();
								}
								// Writes the chosen entry back through updateAccount with 1 as the
								// fourth argument, then opens the login screen.
								if (id != accounts.length) {
									DBOperation.updateAccount(
											SettingActivity.this, accounts[id],
											pwd[id], 1,
											pwdmd5[id]);
								}
								Intent intent = new Intent(
										SettingActivity.this,
										CULoginActivity.class);
								startActivity(intent);
							}
						}).show();
			} else {
				intent = new Intent(this, CULoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.setting_layout_exit_account: // 退出登录
			CommonUnit.exitAccount(this);
			break;
		}
	}

	@Override
	public void run() {
		// Each branch does the blocking work for the current step and then posts to handler, which
		// decides what to do from currType and not from msg.what.
		if (currType == DeleteFile) {
			CommonUnit.deleteAll(this);
			handler.sendEmptyMessage(1);
		} else if (currType == GetSize) {
			SizeCount = CommonUnit.CountAllSize(this);
			handler.sendEmptyMessage(1);
		} else if (currType == HelpImgCount) {
			String[] type = { "appType", "masterkitchen" };
			data = RequestUrl.common(this, "gethelpimgsum", type);
			// A failed request whose message contains 超时 (timeout) is retried once after logging
			// in again with the stored user credentials. Any other failure is passed on unchanged.
			if (data.getState() == 0) {
				if (!StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					data = RequestUrl.login(this, userInfo.getUserAccount(),
							userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						data = RequestUrl.common(this, "gethelpimgsum", type);
					}
				}
			}
			// The message code is the request state, but handler only stores data.getData() for
			// this step.
			handler.sendEmptyMessage(data.getState());
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed first, whatever the step.
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == DeleteFile) {
				showText("缓存已成功清空", false);
				// After deleting, the size is measured again so the label shows the emptied cache.
				currType = GetSize;
				loadData(0);
			} else if (currType == GetSize) {
				CountSDSize_layout.setText(SizeCount);
				// Measuring the size leads on to fetching the help-image count, which is the last
				// step of the chain.
				currType = HelpImgCount;
				loadData(0);
			} else if (currType == HelpImgCount) {
				HelpImgSum = StringUnit.toInt(data.getData());
			}
		};
	};

}
