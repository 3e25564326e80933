/*
 * Checks a server for a newer app build, asks the user, then downloads the APK to external storage
 * and opens the package installer. checkAppUpdate stores the activity, text view, toast and
 * listener in fields, reads the installed version, and starts a thread that fetches version data
 * and posts it to a local Handler. That Handler compares versions and either shows the confirm
 * dialog or calls notUpdate. Confirming starts a download thread that reports progress, finish,
 * no-storage and error to mHandler as message codes. All state lives on one shared instance, so a
 * new check overwrites the previous one's fields.
 */
package com.evrorix.unit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorix.bean.DataInfo;
import com.evrorix.bean.VersionMsg;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.imp.VersionListener;
import com.evrorix.ui.R;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogConfirm;
import com.evrorix.widget.MyProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {
	/**
	 * Message codes the download thread sends to mHandler; each case in handleMessage handles
	 * exactly one of them.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_NOSDCARD = 0;
	private static final int DOWN_ERROR = 3;

	private Activity mContext;
	private VersionListener versionListener;
	private VersionMsg versionMsg;
	private static UpdateManager updateManager;// 实例化
	private TextView tv;// 提示信息
	private Toast toast;

	private MyProgress downloadDialog;// 下载进度框
	private int progress;// 下载进度
	private Thread downLoadThread; // 下载APK线程
	/**
	 * Set to true by the progress dialog's cancel callback; the download loop reads it after each
	 * chunk and stops once it is true.
	 */
	private boolean interceptFlag = false;
	private ProgressBar mProgress;// 主界面进度
	private String updateMsg = "有新版本需要更新吗";
	private String apkUrl = "http://update.example/app_Download/evrorix.apk";// 下载路径
	private String savePath = "";// 保存路径
	private String apkFilePath = "";// 完整路径包括文件名
	private int curVersionCode;
	private String curVersionName;
	/**
	 * Turns download outcomes into UI steps: it moves the bar, or dismisses the dialog and then
	 * installs, shows sdcard_error through the caller's text view and toast, or reports notUpdate.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			// 下载完成
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_NOSDCARD:
				downloadDialog.dismiss();
				tv.setText(R.string.sdcard_error);
				toast.show();
				break;
			// 下载失败
			case DOWN_ERROR:
				downloadDialog.dismiss();
				versionListener.notUpdate();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Creates the single shared instance on first call, without locking; every caller gets the
	 * same fields.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/***
	 * 检测软件更新
	 * 
	 * @param context
	 * @param text
	 *            信息显示
	 * @param toast
	 * @param isShowMsg
	 *            是否显示提示消息
	 */
	public void checkAppUpdate(final Activity context, final TextView text,
			final Toast toast, final boolean isShowMsg,
			VersionListener versionListener) {
		// Passes checkName as false, so only the numeric versionCode decides whether an update
		// exists.
		checkAppUpdate(context, text, toast, isShowMsg, versionListener, false);
	}
	/***
	 * 检测软件更新
	 * 
	 * @param context
	 * @param text
	 *            信息显示
	 * @param toast
	 * @param isShowMsg
	 *            是否显示提示消息
	 * @param checkName 是否通过版本名称特殊比较
	 */
	public void checkAppUpdate(final Activity context, final TextView text,
			final Toast toast, final boolean isShowMsg,
			VersionListener versionListener,boolean checkName) {
		tv = text;
		this.toast = toast;
		mContext = context;
		this.versionListener = versionListener;
		queryTime.stepEventTime("检查App更新-开始");
		// Must come after mContext and versionListener are assigned, because it uses both.
		getCurrentVersion();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what carries the request state from the fetch thread; 1 means version data
				// arrived.
				if (msg.what == 1) {
					versionMsg = (VersionMsg) msg.obj;
					if (versionMsg != null) {
						boolean hasNewApp=false;
						String getName=versionMsg.getVersionName();
						queryTime.stepEventTime("检查App更新-当前"+curVersionCode+":"+curVersionName+"->网上" + versionMsg.getVersionCode()+ ":" + getName);
						// The version code is compared first; the name comparison below runs only
						// when the codes show no update and checkName is on.
						if (curVersionCode < versionMsg.getVersionCode())
							hasNewApp=true;
						//开启了名称比较
						if(!hasNewApp&&checkName){ 
							// Dots are removed and both names are compared as integers only if
							// both are numeric; e.g. "1.2.3" becomes 123 against "1.2.4" as 124,
							// which marks an update. The curVersionName field itself is
							// overwritten.
							getName=getName.replace(".","");
							curVersionName=curVersionName.replace(".","");
							if(StringUnit.isNumeric(getName)&&StringUnit.isNumeric(curVersionName)){
								if(Integer.parseInt(curVersionName) < Integer.parseInt(getName))
									hasNewApp=true;
							}
						}						
						if (hasNewApp) {
							queryTime.stepEventTime("检查App更新-用户选择提示");
							// 显示提示对话框
							showNoticeDialog();
						} else {
							if (isShowMsg) {
								tv.setText(mContext.getString(R.string.new_versioned));
								toast.show();
							}
							versionListener.notUpdate();
						}
					}
				} else {
					// Any state other than 1 is treated as a failed fetch, and the caller is told
					// there is no update.
					if (isShowMsg) {
						tv.setText(R.string.get_version_error);
						toast.show();
					}
					versionListener.notUpdate();
				}
			};
		};
		// The network request runs off the calling thread, and its result goes back through
		// handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				DataInfo data = RequestUrl.common_user(mContext, "getversion",
						null);
				queryTime.stepEventTime("检查App更新-读WEB完成");
				VersionMsg versionMsg = JsonData.getVersionMsg(data.getData());
				// The state from DataInfo becomes msg.what, and the parsed VersionMsg rides in
				// obj.
				msg.what = data.getState();
				msg.obj = versionMsg;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/***
	 * 获取当前客户端版本信息
	 */
	private void getCurrentVersion() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			curVersionCode = info.versionCode;
			curVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionListener.notUpdate();
		}
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// A non-empty update log from the server replaces the default prompt text.
		if (!StringUnit.isEmpty(versionMsg.getUpdateLog())) {
			updateMsg = versionMsg.getUpdateLog();
		}
		// A log containing "自动升级" skips the confirm dialog and starts downloading at once.
		if (updateMsg.contains("自动升级")) {
			showDownloadDialog();
		} else {
			new MyDialogConfirm(mContext,
					mContext.getString(R.string.update_version), updateMsg,
					new OnMyMultiClickListener() {

						@Override
						public void onMySureClick(Bundle bundle) {
							showDownloadDialog();
						}

						@Override
						public void onMyCancelClick() {
							versionListener.notUpdate();
						}
					}, true).show();
		}
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// The dialog's notUpdate callback works as cancel here: it only sets interceptFlag and
		// does not notify the caller's listener.
		downloadDialog = new MyProgress(mContext, new VersionListener() {

			@Override
			public void notUpdate() {
				interceptFlag = true;
			}
		});
		downloadDialog.show();
		// mProgress must be set before the download thread starts, because DOWN_UPDATE handling
		// uses it.
		mProgress = downloadDialog.getProgressBar();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// a download cancelled before does not stop this one
		interceptFlag = false;
		// 启动新线程下载软件
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 下载文件线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The file name comes from the server's version name; e.g. "2.1" gives
				// "evrorix2.1.apk".
				String apkName = "evrorix" + versionMsg.getVersionName()
						+ ".apk";
				// 判断是否挂载了SD卡
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					savePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/evrorix/Update/";
					File file = new File(savePath);
					if (!file.exists()) {

						file.mkdirs();
					}
					apkFilePath = savePath + apkName;
				}

				// 没有挂载SD卡，无法下载文件
				if (apkFilePath == null || apkFilePath.equals("")) {
					mHandler.sendEmptyMessage(DOWN_NOSDCARD);
					return;
				}

				File ApkFile = new File(apkFilePath);
				FileOutputStream fos = new FileOutputStream(ApkFile);

				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				int count = 0;
				byte buf[] = new byte[1024];

				// Progress is count divided by length, times 100; e.g. 512000 of 1024000 bytes
				// gives 50. At end of stream read returns -1, which is added to count before the
				// check.
				do {
					int numread = is.read(buf);
					count += numread;
					// 计算进度条的当前位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度条
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// End of stream posts DOWN_OVER, whose handler dismisses the dialog and
					// installs.
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.
				// A cancel also leaves the loop, but it sends no DOWN_OVER, so no install follows.
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} catch (IOException e) {
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}

		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// If the downloaded file is missing, the method returns without any message.
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		mContext.finish();
	}
}
