/*
 * Tests the login screen against the server's data and the local tables the app fills in. A
 * successful login is checked through DBOperation, which reads back the user, balance, address,
 * saved account and class rows, and through the background service it starts. Failed logins are
 * checked by their toasts, and so is a stopped server. Registration first tries a taken number,
 * then a wrong code, and then logs in with a new account.
 */
package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrorix.AppDriver;
import com.evrorix.bean.AccountMsg;
import com.evrorix.bean.UserInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.server.Store;
import com.evrorix.service.UserUIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in by hand on the login screen, and registering a new account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void manualLoginReachesMainAndFillsTheLocalTables() {
		AppDriver app = new AppDriver();
		Activity a = app.login("13800000000", "123456");
		assertTrue(String.valueOf(a), a instanceof CUMain);

		// These reads only succeed because the login wrote the rows before CUMain appeared.
		UserInfo user = DBOperation.getUserInfo(a);
		assertEquals("张三", user.getName());
		assertEquals("13800000000", user.getUserAccount());
		assertEquals(String.valueOf(AppDriver.server().store().userId("13800000000")), user.getUserId());
		// The balance is a float, so it is compared within 0.001.
		assertEquals(500f, DBOperation.getUserAmount(a).getUserAmount(), 0.001);
		assertEquals("广东省深圳市南山区科技园", DBOperation.getUserLocation(a).getWorkAddress());
		// the account is kept to log in with next time, remembered
		AccountMsg saved = DBOperation.getAccount(a);
		assertEquals("13800000000", saved.getAccount());
		assertEquals("123456", saved.getPwd());
		assertEquals(1, saved.getRemeber());
		assertEquals(1, saved.getFlag());
		// the class tables hold what the server's data file lists
		assertEquals(10, DBOperation.getclassAll(a, -1).size());
		assertEquals(8, DBOperation.getClassPriceCount(a));
		assertEquals(16, DBOperation.getClass(a).size());
		// and the background service is started
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UserUIService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void failedLoginShowsTheServersMessageAndStays() {
		AppDriver app = new AppDriver();
		Activity a = app.login("13800000000", "654321");
		assertTrue(a instanceof CULoginActivity);
		assertEquals("密码错误", AppDriver.lastToast());

		a = app.login("13811112222", "123456");
		assertTrue(a instanceof CULoginActivity);
		assertEquals("该账号不存在", AppDriver.lastToast());
		// No account row is written for a failed login.
		assertEquals(null, DBOperation.getAccount(a));

		// no server at all: the network error, not a crash
		AppDriver.server().stop();
		a = app.login("13800000000", "123456");
		assertTrue(a instanceof CULoginActivity);
		assertEquals(a.getString(R.string.net_error), AppDriver.lastToast());
	}

	@Test
	public void registrationMakesAnAccountAndLogsIn() {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		app.launch(CULoginActivity.class);
		assertTrue(app.click(R.id.login_layout_regist_layout) instanceof CURegistActivity);
		app.type(R.id.regist_layout_username, "13800000000");
		app.click(R.id.regist_layout_btnsms);
		assertEquals("该手机号已注册", AppDriver.lastToast());

		app.type(R.id.regist_layout_username, "13812345678");
		app.click(R.id.regist_layout_btnsms);
		app.type(R.id.regist_layout_usertname, "王五");
		app.type(R.id.regist_layout_password, "abcdef");
		// This picks a code that cannot match the issued one: 111111 if the server issued 000000,
		// otherwise 000000.
		app.type(R.id.regist_layout_code, "000000".equals(store.lastSmsCode("13812345678")) ? "111111" : "000000");
		app.click(R.id.login_layout_login_btn);
		assertEquals("验证码错误或已过期", AppDriver.lastToast());
		assertTrue(app.current() instanceof CURegistActivity);

		app.type(R.id.regist_layout_code, store.lastSmsCode("13812345678"));
		Activity a = app.click(R.id.login_layout_login_btn);
		assertTrue(String.valueOf(a), a instanceof CUMain);
		assertEquals("王五", DBOperation.getUserInfo(a).getName());
		assertEquals("13812345678", DBOperation.getAccount(a).getAccount());
		// A positive id shows the server's store now holds the new account.
		assertTrue(store.userId("13812345678") > 0);
	}
}
