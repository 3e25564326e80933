package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrorix.AppDriver;
import com.evrorix.db.DBOperation;
import com.evrorix.server.Store;
import com.evrorix.unit.MyApplication;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAppStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J4: WeChat sign-in. The login screen's button asks the WeChat app (its stand-in) for
 * authorisation; WXEntryActivity then asks WeChat's OAuth server (the stand-in on
 * api.weixin.qq.com) for the user and, when no account has that WeChat user, opens the phone
 * binding in CUAuthTelMali.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
	private static final String PHONE = "13700000066";

	@After
	public void forgetWeChatIds() {
		MyApplication.wxOpenID = MyApplication.wxTokenID = MyApplication.wxUnionid = "";
		WXAppStandIn.reset();
	}

	/** The login screen's WeChat button, answered by the WeChat app with the given code. */
	private static Activity signInWithWeChat(AppDriver app, String code) {
		app.click(R.id.login_wx);
		// answerAuth throws IllegalStateException unless the click has left a SendAuth.Req
		// pending.
		WXAppStandIn.answerAuth(code);
		return app.settle();
	}

	@Test
	public void weChatSignInBindsAPhoneThenLogsIn() {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		app.launch(CULoginActivity.class);
		app.click(R.id.login_wx);
		// The button is clicked directly, not through signInWithWeChat, so the request can be
		// checked while it is still pending. The answer below consumes it.
		SendAuth.Req req = (SendAuth.Req) WXAppStandIn.lastRequest();
		assertEquals("snsapi_userinfo", req.scope);
		// cancelled in WeChat: the callback closes and the login screen stays
		WXAppStandIn.answerAuth(-2);
		assertTrue(String.valueOf(app.settle()), app.current() instanceof CULoginActivity);

		// authorised: no account has this WeChat user yet, so the phone binding opens with its nickname
		Activity a = signInWithWeChat(app, "wx-code-66");
		assertTrue(String.valueOf(a), a instanceof CUAuthTelMali);
		assertEquals("获取成功，请录入你的联系方式！", AppDriver.lastToast());
		String nickname = a.getIntent().getStringExtra("nickname");
		assertTrue(nickname, nickname.startsWith("微信用户"));
		assertTrue(AppDriver.texts(a.getWindow().getDecorView()).contains("绑定手机"));
		app.type(R.id.input_number, PHONE);
		app.click(R.id.btn_sms);
		assertEquals(a.getString(R.string.send_code_success), AppDriver.lastToast());
		app.type(R.id.input_code, store.lastSmsCode(PHONE));
		a = app.click(R.id.save_btn);
		assertTrue(String.valueOf(a), a instanceof CUMain);
		// bound on the server, and logged in by the WeChat ids (loginanddataforwx)
		assertTrue(store.loginData(PHONE).contains(nickname));
		assertEquals(PHONE, MyApplication.account);
		assertTrue(MyApplication.LOGINTYPE);
		assertEquals(PHONE, DBOperation.getAccount(a).getAccount());

		// logged out, the same WeChat user signs in straight to the main page
		app.click(R.id.btn_set);
		assertTrue(app.click(R.id.setting_layout_exit_account) instanceof CULoginActivity);
		a = signInWithWeChat(app, "wx-code-66");
		assertTrue(String.valueOf(a), a instanceof CUMain);
		assertEquals(PHONE, MyApplication.account);
	}

	private AppDriver openBinding() {
		AppDriver app = new AppDriver();
		app.launch(CULoginActivity.class);
		signInWithWeChat(app, "wx-code-67");
		return app;
	}

	@Test
	public void bindingChecksShowTheirMessages() {
		AppDriver app = openBinding();
		Activity a = app.current();
		String[][] cases = { { "", "1", a.getString(R.string.phone_number_null) },
				{ "1370000", "1", a.getString(R.string.phone_error) },
				{ PHONE, "", a.getString(R.string.code_null) },
				{ PHONE, "000000", "验证码错误或已过期" } };
		// All cases run on the same binding screen, so each row sets both fields again before
		// saving.
		for (String[] c : cases) {
			app.type(R.id.input_number, c[0]);
			app.type(R.id.input_code, c[1]);
			app.click(R.id.save_btn);
			assertEquals(c[2], AppDriver.lastToast());
		}
		// None of the refused attempts may register the phone.
		assertEquals(0, AppDriver.server().store().userId(PHONE));
		// back goes to the login screen
		assertTrue(app.click(R.id.top_layout_back) instanceof CULoginActivity);
	}
}
