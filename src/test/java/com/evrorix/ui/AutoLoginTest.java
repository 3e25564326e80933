/*
 * Checks what StartActivity does on a launch after a first manual login. The saved account logs in
 * with no typing, a newer server version brings up a dialog whose 取消 goes on to the main screen,
 * and a mismatched saved password lands on the login screen with the server's message. Each test
 * begins with firstLaunch, which passes the intro and drains the services that login started, so
 * later checks see only the second launch's.
 */
package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.evrorix.AppDriver;
import com.evrorix.db.DBOperation;
import com.evrorix.service.UserUIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A later launch: the update check, then the saved account logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

	private final Application application = RuntimeEnvironment.getApplication();

	/** First launch: past the intro, logging in by hand; the started services are set aside. */
	private AppDriver firstLaunch() {
		AppDriver app = new AppDriver();
		app.launch(StartActivity.class);
		app.click(R.id.cancle);
		app.type(R.id.login_layout_username, "13800000000");
		app.type(R.id.login_layout_password, "123456");
		assertTrue(app.click(R.id.login_layout_login_btn) instanceof CUMain);
		// The loop body is empty: each call removes one queued service intent until the queue is
		// empty.
		while (shadowOf(application).getNextStartedService() != null) {
		}
		return app;
	}

	@Test
	public void laterLaunchLogsInByItself() {
		AppDriver app = firstLaunch();
		AppDriver.server().store().dropSessions();
		int dialogs = ShadowDialog.getShownDialogs().size();
		Activity a = app.launch(StartActivity.class);
		assertTrue(String.valueOf(a), a instanceof CUMain);
		// the installed version is current: only the start's own spinner was shown
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		Intent service = shadowOf(application).getNextStartedService();
		assertEquals(UserUIService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void newerVersionAsksBeforeGoingOn() {
		AppDriver app = firstLaunch();
		// Version code 2 with the name 1.1 counts as newer than the installed version, since the
		// launch stops on StartActivity with a dialog.
		AppDriver.server().store().setNewestVersion(2, "1.1", "修复了若干问题");
		Activity a = app.launch(StartActivity.class);
		assertTrue(a instanceof StartActivity);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("修复了若干问题"));
		assertTrue(app.clickInDialog("取消") instanceof CUMain);
	}

	@Test
	public void failedAutoLoginShowsTheMessageAndOpensLogin() {
		AppDriver app = firstLaunch();
		// the saved password no longer matches the account's
		DBOperation.updateAccountPwd(application, "13800000000", "000000");
		Activity a = app.launch(StartActivity.class);
		assertTrue(String.valueOf(a), a instanceof CULoginActivity);
		assertEquals("密码错误", AppDriver.lastToast());
		// firstLaunch emptied the queue, so null here means the failed second launch started no
		// service.
		assertNull(shadowOf(application).getNextStartedService());
	}
}
