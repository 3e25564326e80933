/*
 * Drives registration from the login screen against the server replacement. The SMS code is read
 * back from the Store instead of a phone. After submitting, the result is checked in the store,
 * the local account database and MyApplication. openRegister gives each test a fresh driver on
 * CURegistActivity. fill sets all four form fields together, so each check case starts from a
 * fully known form.
 */
package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.evrorix.AppDriver;
import com.evrorix.db.DBOperation;
import com.evrorix.server.Store;
import com.evrorix.unit.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: registering from the login screen, with the SMS code the server sends, then logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * The failing checks must leave this account's userId at 0 in the store.
	 */
	private static final String PHONE = "13700000055";

	private AppDriver openRegister() {
		AppDriver app = new AppDriver();
		app.launch(CULoginActivity.class);
		assertTrue(app.click(R.id.login_layout_regist_layout) instanceof CURegistActivity);
		return app;
	}

	private static void fill(AppDriver app, String phone, String pwd, String name, String code) {
		app.type(R.id.regist_layout_username, phone);
		app.type(R.id.regist_layout_password, pwd);
		app.type(R.id.regist_layout_usertname, name);
		app.type(R.id.regist_layout_code, code);
	}

	@Test
	public void registerSavesTheAccountAndLogsIn() {
		AppDriver app = openRegister();
		Store store = AppDriver.server().store();
		// the agreement link shows the registration agreement
		assertTrue(app.click(R.id.regist_layout_xy) instanceof ProtocolActivity);
		assertTrue(app.click(R.id.top_layout_back) instanceof CURegistActivity);

		app.type(R.id.regist_layout_username, PHONE);
		app.click(R.id.regist_layout_btnsms);
		Activity a = app.current();
		assertEquals(a.getString(R.string.send_code_success), AppDriver.lastToast());
		// After a code is sent, the SMS button turns into a countdown whose text starts with 等待.
		assertTrue(((Button) app.view(R.id.regist_layout_btnsms)).getText().toString().startsWith("等待"));
		String code = store.lastSmsCode(PHONE);
		fill(app, PHONE, "abc123", "王五", code);
		// The recomID field is filled with an account that is already registered.
		app.type(R.id.regist_layout_recomID, "13800000000");

		a = app.click(R.id.login_layout_login_btn);
		assertTrue(String.valueOf(a), a instanceof CUMain);
		assertTrue(store.userId(PHONE) > 0);
		assertTrue(store.loginData(PHONE).contains("王五"));
		// Success shows in three places: the store's account and login data, the local account
		// table, and the static MyApplication.account.
		assertEquals(PHONE, DBOperation.getAccount(a).getAccount());
		assertEquals(PHONE, MyApplication.account);
	}

	@Test
	public void registerChecksShowTheirMessages() {
		AppDriver app = openRegister();
		Activity a = app.current();
		Store store = AppDriver.server().store();

		app.click(R.id.regist_layout_xy_img); // untick the agreement
		fill(app, PHONE, "abc123", "王五", "123456");
		app.click(R.id.login_layout_login_btn);
		assertEquals("必须同意注册协议才能继续！", AppDriver.lastToast());
		// Ticked again so that the cases below reach the field checks.
		app.click(R.id.regist_layout_xy_img);

		// Each row holds phone, password, name, code and the expected toast, with one field made
		// wrong. An earlier check stops each of the first rows, so their code 1 never gets tested.
		// For example, abc12 has 5 characters and gets password_len.
		String[][] cases = { { "", "abc123", "王五", "1", a.getString(R.string.phone_number_null) },
				{ "1380000", "abc123", "王五", "1", a.getString(R.string.phone_error) },
				{ PHONE, "", "王五", "1", a.getString(R.string.password_null) },
				{ PHONE, "abc123", "", "1", "姓名不能为空" },
				{ PHONE, "abc12", "王五", "1", a.getString(R.string.password_len) },
				{ PHONE, "abc123", "王五", "", a.getString(R.string.code_null) },
				{ PHONE, "abc123", "王五", "000000", "验证码错误或已过期" } };
		for (String[] c : cases) {
			fill(app, c[0], c[1], c[2], c[3]);
			app.click(R.id.login_layout_login_btn);
			assertEquals(c[4], AppDriver.lastToast());
		}
		// None of the cases created the account, and the screen stayed on registration.
		assertEquals(0, store.userId(PHONE));
		assertTrue(app.current() instanceof CURegistActivity);

		// a code for a phone that is registered already is refused by the server
		app.type(R.id.regist_layout_username, "13800000000");
		// The server answers a registered phone with its own message instead of sending a code.
		app.click(R.id.regist_layout_btnsms);
		assertEquals("该手机号已注册", AppDriver.lastToast());
		app.type(R.id.regist_layout_username, "12");
		app.click(R.id.regist_layout_btnsms);
		assertEquals(a.getString(R.string.phone_error), AppDriver.lastToast());
	}
}
