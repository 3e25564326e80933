/*
 * Robolectric tests drive the settings' change-password screen against the test server through
 * AppDriver. One test changes the password after the server's sessions are dropped, then checks
 * the toast, the saved account and which password logs in afterwards. The other test runs six bad
 * inputs through the same form and checks each toast. Both tests reach the screen with
 * SettingsTest.openSettings and fill its three fields with fill.
 */
package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrorix.AppDriver;
import com.evrorix.db.DBOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Changing the password from the settings: the server and the saved account take the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	/**
	 * The account's phone number, used both for opening settings and for logging in again.
	 */
	private static final String PHONE = "13800000000";

	/**
	 * Types the old, new and repeated password in that order; every call sets all three fields, so
	 * an empty string leaves that field empty for a check.
	 */
	private static void fill(AppDriver app, String old, String pwd, String again) {
		app.type(R.id.old_password, old);
		app.type(R.id.new_password, pwd);
		app.type(R.id.repeat_password, again);
	}

	@Test
	public void newPasswordIsSavedAndLogsIn() {
		AppDriver app = new AppDriver();
		SettingsTest.openSettings(app, PHONE);
		assertTrue(app.click(R.id.setting_layout_change_pwd) instanceof ChangePwdActivity);
		// an expired session is renewed with the saved account and the change goes through
		AppDriver.server().store().dropSessions();
		fill(app, "123456", "654321", "654321");
		// The click returns the activity in front afterwards, which should be settings again once
		// the change succeeds.
		Activity a = app.click(R.id.top_layout_sure);
		assertEquals("密码修改成功！", AppDriver.lastToast());
		assertTrue(String.valueOf(a), a instanceof SettingActivity);
		assertEquals("654321", DBOperation.getAccount(a).getPwd());

		app.click(R.id.setting_layout_exit_account);
		// After logging out, the old password is refused and only the new one reaches the main
		// screen.
		app.login(PHONE, "123456");
		assertEquals("密码错误", AppDriver.lastToast());
		assertTrue(app.login(PHONE, "654321") instanceof CUMain);
	}

	@Test
	public void changeChecksShowTheirMessages() {
		AppDriver app = new AppDriver();
		Activity a = SettingsTest.openSettings(app, PHONE);
		app.click(R.id.setting_layout_change_pwd);
		// Each row holds the old, new and repeated password, then the expected toast; the last row
		// expects a literal text rather than a resource.
		String[][] cases = { { "", "654321", "654321", a.getString(R.string.input_old_password) },
				{ "123456", "", "654321", a.getString(R.string.password_null) },
				{ "123456", "654321", "", a.getString(R.string.sure_password_null) },
				{ "123456", "654321", "654320", a.getString(R.string.password_euqual_error) },
				{ "123456", "12345", "12345", a.getString(R.string.password_len) },
				{ "000000", "654321", "654321", "原密码错误" } };
		// All rows run on the same open screen, one after another.
		for (String[] c : cases) {
			fill(app, c[0], c[1], c[2]);
			app.click(R.id.top_layout_sure);
			assertEquals(c[3], AppDriver.lastToast());
		}
		// After all six failures the screen stays open and the saved password is unchanged.
		assertTrue(app.current() instanceof ChangePwdActivity);
		assertEquals("123456", DBOperation.getAccount(a).getPwd());
	}
}
