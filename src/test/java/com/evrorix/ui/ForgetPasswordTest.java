/*
 * Drives the password-reset screens through AppDriver, reading SMS codes from the server's Store
 * after the app has asked for them. Each test builds its own AppDriver. The first test resets the
 * password from the login screen's link and then logs in with the old and new passwords. The
 * second test runs a table of invalid inputs and checks the toast for each one. The third test
 * opens the older reset screen by its class and completes a reset there.
 */
package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evrorix.AppDriver;
import com.evrorix.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: a new password by SMS code from the login screen's "找回密码"; the old password stops working. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
	private static final String PHONE = "13800000000";

	/**
	 * Every call sets all four fields, so no value from an earlier case carries over into the next
	 * one.
	 */
	private static void fill(AppDriver app, String phone, String code, String pwd, String again) {
		app.type(R.id.forget_pwd_phone, phone);
		app.type(R.id.forget_pwd_code, code);
		app.type(R.id.forget_pwd_code_newpwd, pwd);
		app.type(R.id.forget_pwd_code_sure_newpwd, again);
	}

	@Test
	public void newPasswordBySmsCodeReplacesTheOldOne() {
		AppDriver app = new AppDriver();
		app.launch(CULoginActivity.class);
		assertTrue(app.click(R.id.login_layout_find_password) instanceof ForgetPwdActivity);
		app.type(R.id.forget_pwd_phone, PHONE);
		app.click(R.id.forget_pwd_code_btn);
		// The code can only be read after the code button was clicked, because the Store has none
		// for the phone until the request is sent.
		String code = AppDriver.server().store().lastSmsCode(PHONE);
		fill(app, PHONE, code, "654321", "654321");
		Activity a = app.click(R.id.top_layout_sure);
		assertEquals("修改成功！请重新登陆！", AppDriver.lastToast());
		assertTrue(String.valueOf(a), a instanceof CULoginActivity);

		// The old password now fails with the server's message, so the reset really replaced it.
		app.login(PHONE, "123456");
		assertEquals("密码错误", AppDriver.lastToast());
		assertTrue(app.login(PHONE, "654321") instanceof CUMain);
	}

	@Test
	public void resetChecksShowTheirMessages() {
		AppDriver app = new AppDriver();
		app.launch(CULoginActivity.class);
		Activity a = app.click(R.id.login_layout_find_password);
		// Each row holds phone, code, new password, confirmation and expected toast. Each row
		// breaks one rule, such as "138" being too short or "12345" having five characters. The
		// last row passes the local checks and expects the server's rejection of an unrequested
		// code.
		String[][] cases = { { "", "1", "654321", "654321", a.getString(R.string.phone_number_null) },
				{ "138", "1", "654321", "654321", a.getString(R.string.phone_error) },
				{ PHONE, "", "654321", "654321", a.getString(R.string.code_null) },
				{ PHONE, "1", "", "654321", a.getString(R.string.password_null) },
				{ PHONE, "1", "654321", "", a.getString(R.string.sure_password_null) },
				{ PHONE, "1", "654321", "654320", a.getString(R.string.password_euqual_error) },
				{ PHONE, "1", "12345", "12345", a.getString(R.string.password_len) },
				{ PHONE, "000000", "654321", "654321", "验证码错误或已过期" } };
		// The screen stays open after each failed submit, so every case reuses the same activity.
		for (String[] c : cases) {
			fill(app, c[0], c[1], c[2], c[3]);
			app.click(R.id.top_layout_sure);
			assertEquals(c[4], AppDriver.lastToast());
		}
		assertTrue(app.current() instanceof ForgetPwdActivity);
		// An unregistered number is refused when it asks for a code, not later at submit.
		app.type(R.id.forget_pwd_phone, "13700000099");
		app.click(R.id.forget_pwd_code_btn);
		assertEquals("该手机号未注册", AppDriver.lastToast());
	}

	/**
	 * CUGetPasswordActivity is the older screen for the same job; nothing in the app opens it (the
	 * login screen's link goes to ForgetPwdActivity), so it is started here by its class.
	 */
	@Test
	public void olderResetScreenUsesReYzmAndForgetPassword() {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		app.start(new Intent(RuntimeEnvironment.getApplication(), CUGetPasswordActivity.class));
		app.type(R.id.getpwd_layout_username, PHONE);
		app.click(R.id.getpwd_layout_btnsms);
		// The password is checked before the code: with the code field still empty, "12345" gets
		// the length message.
		app.type(R.id.getpwd_layout_password, "12345");
		app.click(R.id.getpwd_layout_btn);
		assertEquals(app.current().getString(R.string.password_len), AppDriver.lastToast());
		app.type(R.id.getpwd_layout_password, "777777");
		app.type(R.id.getpwd_layout_code, store.lastSmsCode(PHONE));
		assertTrue(app.click(R.id.getpwd_layout_btn) instanceof CULoginActivity);
		assertTrue(app.login(PHONE, "777777") instanceof CUMain);
	}
}
