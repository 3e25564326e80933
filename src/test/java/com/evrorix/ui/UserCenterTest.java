package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrorix.AppDriver;
import com.evrorix.db.DBOperation;
import com.evrorix.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J20: the user centre shows the account, refreshes, and changes the avatar. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/**
	 * The avatar URL the server keeps for the account, read from its login data.
	 */
	static String gravater(String account) throws Exception {
		return new JSONObject(AppDriver.server().store().loginData(account)).getJSONObject("userLocation")
				.getString("gravaterUrl");
	}

	/** Pulls the screen down by hand and lets go. */
	static void pullDown(AppDriver app, View v) {
		// Down at y 100, then 20-pixel moves to 1100, each stamped y milliseconds after the down,
		// and up at 1200 ms: a 1000-pixel pull.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 1100; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 100, 1100, 0));
		// Lets the refresh started by the pull finish before the checks.
		app.settle();
	}

	@Test
	public void showsTheAccountRefreshesAndChangesTheAvatar() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		app.login("13800000000", "123456");
		Activity a = app.tab("我的");
		List<String> t = AppDriver.texts(a.getWindow().getDecorView());
		// The user centre must show the account as the store seeds it, still unverified.
		assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("张三", "13800000000", "V1", "￥ 500", "20个", "未认证")));

		// the platform refuses a verification: the refresh button shows it
		store.reviewIdentity("13800000000", false);
		// top_layout_back is the user centre's refresh button.
		app.click(R.id.top_layout_back);
		assertEquals("审核未通过", ((TextView) app.view(R.id.txt_authentication)).getText().toString());
		// and accepts it: pulling the page down shows that
		store.reviewIdentity("13800000000", true);
		pullDown(app, app.view(R.id.refresh_view));
		assertEquals("已认证", ((TextView) app.view(R.id.txt_authentication)).getText().toString());

		// a new avatar: camera, rotate, crop, upload; the server keeps it and the app reads it back
		ImageScreensTest.installPhoneApps();
		String before = gravater("13800000000");
		app.click(R.id.head_img);
		AppDriver.pick("拍照");
		ImageScreensTest.camera(app);
		assertTrue(String.valueOf(app.current()), app.current() instanceof RotaPictureActivity);
		app.click(R.id.rota_left);
		ImageScreensTest.tap(app, R.id.top_layout_sure);
		ImageScreensTest.crop(app);
		assertTrue(app.current() instanceof CUMain);
		String after = gravater("13800000000");
		// The URL must change and point under /upload/user/, so the server kept the new upload.
		assertTrue(before + " -> " + after, !after.equals(before) && after.contains("/upload/user/"));
		app.click(R.id.top_layout_back);
		// After the refresh, the app's local database holds the server's new URL.
		assertEquals(after, DBOperation.getUserLocation(app.current()).getGravaterUrl());
	}
}
