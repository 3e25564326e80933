/*
 * Checks the start sequence under Robolectric: AppDriver launches activities, performs clicks and
 * returns whichever activity is in front after each step. The first test keeps one driver across
 * two launches, so the second launch sees what the intro stored; the second test writes a login
 * count into preferences instead.
 */
package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.evrorix.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: intro on the first launch only, then the login screen and its own checks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsTheIntroThenLogin() {
		AppDriver app = new AppDriver();
		Activity a = app.launch(StartActivity.class);
		assertTrue(a instanceof CUFirstAdv);
		a = app.click(R.id.cancle);
		assertTrue(a instanceof CULoginActivity);
		// the intro has marked itself seen: the next launch skips it
		a = app.launch(StartActivity.class);
		assertTrue(String.valueOf(a), a instanceof CULoginActivity);
	}

	@Test
	public void laterLaunchGoesStraightToLogin() {
		// By the assertion below, a count of 1 under the "logincount" key is enough for
		// StartActivity to go past the intro.
		RuntimeEnvironment.getApplication().getSharedPreferences("logincount", Context.MODE_PRIVATE)
				.edit().putInt("logincount", 1).commit();
		Activity a = new AppDriver().launch(StartActivity.class);
		assertTrue(String.valueOf(a), a instanceof CULoginActivity);
	}

	@Test
	public void loginWithoutAccountAsksForIt() {
		AppDriver app = new AppDriver();
		app.launch(CULoginActivity.class);
		app.type(R.id.login_layout_username, "");
		app.click(R.id.login_layout_login_btn);
		assertEquals(app.current().getString(R.string.account_null), AppDriver.lastToast());
	}
}
