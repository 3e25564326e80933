/*
 * Helpers for account, version and image-cache tasks used by the activities. Logout works through
 * four layers in order: the stored login in DBOperation, the static session fields on
 * MyApplication, the background service and socket via the application object, and then the
 * activity stack before the login screen opens. Cache size and cache clearing both walk the
 * directory list from FileUnit.getImageDirs, so they cover the same folders. The zoom viewer uses
 * a local file when one exists and otherwise downloads on a worker thread, then posts back to the
 * main thread before touching any UI.
 */
package com.evrorix.unit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evrorix.db.DBOperation;
import com.evrorix.ui.CULoginActivity;
import com.evrorix.unit.net.UrlUitl;
import com.evrorix.widget.ImageLocalDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 账号、版本、缓存等公共操作
 */
public class CommonUnit {

	/**
	 * 未登录时打开登录页（登录页打开时会结束调用它的页面）
	 */
	public static void loginAccount(Activity activity) {
		// A null activity does nothing, because both the Intent and startActivity need it.
		if (activity == null)
			return;
		Intent intent = new Intent(activity, CULoginActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 退出登录：清除登录标记和内存里的账号，停止后台服务和聊天连接，结束所有页面并打开登录页
	 */
	public static void exitAccount(Activity activity) {
		if (activity == null)
			return;
		DBOperation.exitAccount(activity);
		DBOperation.updateUserInfo(activity, 0);
		MyApplication.LOGINTYPE = false;
		MyApplication.account = "";
		MyApplication.pwdMD5 = "";
		MyApplication.userId = "";
		MyApplication.uid = 0;
		// The service and socket are stopped only when the application object really is
		// MyApplication; with any other Application they are left running.
		Context app = activity.getApplicationContext();
		if (app instanceof MyApplication)
			((MyApplication) app).DestroyServer();
		// This clears the tracked stack and finishes each tracked activity. If the caller is in
		// the stack, it is finished here and again below, which is harmless.
		ManagerActivity.getAppManager().finishAllActivity();
		Intent intent = new Intent(activity, CULoginActivity.class);
		// CLEAR_TOP means that if a login activity is still in the task, the activities above it
		// are removed and that instance is reused.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// This finishes the caller even when it was never registered with ManagerActivity.
		activity.finish();
	}

	/**
	 * 当前版本名，如 "1.0"；读不到时 ""
	 */
	public static String getCurrentVersion(Context context) {
		return StringUnit.getVersionCN(context)[1];
	}

	/**
	 * 删除图片缓存（拍照/裁剪的临时图片和网络图片缓存）
	 */
	public static void deleteAll(Context context) {
		for (File dir : FileUnit.getImageDirs(context)) {
			FileUnit.clearDir(dir);
		}
	}

	/**
	 * 图片缓存总大小，如 "0B"、"512K"、"1.2M"
	 */
	public static String CountAllSize(Context context) {
		// A null entry in the directory list adds 0, because FileUnit.sizeOf returns 0 for null.
		long size = 0;
		for (File dir : FileUnit.getImageDirs(context)) {
			size += FileUnit.sizeOf(dir);
		}
		// Locale.US symbols keep the decimal separator as "." on any device, and "0.#" keeps at
		// most one fraction digit. For example, 1536 bytes gives 1.5 and "1.5K". For 1048575
		// bytes, 1023.999 rounds to "1024K".
		DecimalFormat df = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
		// Byte counts below 1024 are printed as whole numbers, for example 0 gives "0B".
		if (size < 1024)
			return size + "B";
		if (size < 1024L * 1024)
			return df.format(size / 1024.0) + "K";
		if (size < 1024L * 1024 * 1024)
			return df.format(size / (1024.0 * 1024)) + "M";
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * 全屏查看网络图片：先取本地缓存，没有时在后台下载并存入缓存，
	 * 然后用 ImageLocalDialog 打开（extra "filePath" 为本地文件，"img_url" 为原地址）
	 */
	public static void showImageZoomDialog(final Context context, final String url) {
		if (context == null || StringUnit.isEmpty(url))
			return;
		final File file;
		// A value that is already a local file under the evrorix folder is used as is. Anything
		// else maps to a cache file whose name comes from StringUnit.changeImgName(url).
		if (url.contains("/evrorix/") && new File(url).isFile())
			file = new File(url);
		else
			file = FileUnit.getImgNetPath(context, StringUnit.changeImgName(url));
		// On a cache hit the viewer opens at once, on the caller's thread, with no download.
		if (file.isFile()) {
			openZoom(context, file, url);
			return;
		}
		// The handler is bound to the main looper so the toast and startActivity in the posted
		// Runnable run on the UI thread, not on the download thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Bitmap bmp = UrlUitl.returnBitMap(url, 0, 0);
				// The image is written to the same cache file checked above, so the next call for
				// this url skips the download.
				final File saved = bmp == null ? null : FileUnit.saveToLocal(bmp, file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// saved is null when either the download or the write failed, and both
						// cases show the same toast.
						if (saved == null)
							Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
						else
							openZoom(context, saved, url);
					}
				});
			}
		}.start();
	}

	private static void openZoom(Context context, File file, String url) {
		Intent intent = new Intent(context, ImageLocalDialog.class);
		intent.putExtra("filePath", file.getPath());
		intent.putExtra("img_url", url);
		// Starting an activity from a non-Activity context such as the application context
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
