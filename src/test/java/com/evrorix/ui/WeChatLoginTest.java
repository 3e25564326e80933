package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * J4: WeChat sign-in. The login screen's button asks the WeChat app (its stand-in) for
 * authorisation; WXEntryActivity then needs WeChat's OAuth servers, which are not rebuilt, so
 * the phone binding in CUAuthTelMali is opened with the extras WXEntryActivity gives it and the
 * WeChat ids that the OAuth answer would have set.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
	private static final String PHONE = "13700000066";

	@After
	public void forgetWeChatIds() {
		MyApplication.wxOpenID = MyApplication.wxTokenID = MyApplication.wxUnionid = "";
		WXAppStandIn.reset();
	}

	@Test
	public void weChatButtonAsksForAuthorisation() {
		AppDriver app = new AppDriver();
		app.launch(CULoginActivity.class);
		app.click(R.id.login_wx);
		SendAuth.Req req = (SendAuth.Req) WXAppStandIn.lastRequest();
		assertEquals("snsapi_userinfo", req.scope);

		// cancelled in WeChat: the callback closes and the login screen stays
		WXAppStandIn.answerAuth(-2);
		assertTrue(String.valueOf(app.settle()), app.current() instanceof CULoginActivity);

		// authorised: WXEntryActivity asks WeChat's OAuth server (api.weixin.qq.com, not reachable
		// here) for the access token, gets nothing and closes without any WeChat id
		app.click(R.id.login_wx);
		WXAppStandIn.answerAuth("wx-code-1");
		assertTrue(String.valueOf(app.settle()), app.current() instanceof CULoginActivity);
		assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("onPayFinish, errCode = 0")));
		assertEquals("", MyApplication.wxOpenID);
	}

	private AppDriver openBinding() {
		AppDriver app = new AppDriver();
		MyApplication.wxOpenID = "o-wx-66";
		MyApplication.wxTokenID = "token-66";
		MyApplication.wxUnionid = "u-wx-66";
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), CUAuthTelMali.class);
		bind.putExtra("t", 2);
		bind.putExtra("input", 1);
		bind.putExtra("nickname", "微信用户");
		bind.putExtra("headimgurl", "");
		app.start(bind);
		return app;
	}

	@Test
	public void bindingAPhoneRegistersAndLogsIn() {
		AppDriver app = openBinding();
		Store store = AppDriver.server().store();
		assertTrue(AppDriver.texts(app.current().getWindow().getDecorView()).contains("绑定手机"));
		app.type(R.id.input_number, PHONE);
		app.click(R.id.btn_sms);
		assertEquals(app.current().getString(R.string.send_code_success), AppDriver.lastToast());
		app.type(R.id.input_code, store.lastSmsCode(PHONE));
		Activity a = app.click(R.id.save_btn);
		assertTrue(String.valueOf(a), a instanceof CUMain);
		// bound on the server, and logged in by the WeChat ids (loginanddataforwx)
		assertTrue(store.loginData(PHONE).contains("微信用户"));
		assertEquals(PHONE, MyApplication.account);
		assertTrue(MyApplication.LOGINTYPE);
		assertEquals(PHONE, DBOperation.getAccount(a).getAccount());
	}

	@Test
	public void bindingChecksShowTheirMessages() {
		AppDriver app = openBinding();
		Activity a = app.current();
		String[][] cases = { { "", "1", a.getString(R.string.phone_number_null) },
				{ "1370000", "1", a.getString(R.string.phone_error) },
				{ PHONE, "", a.getString(R.string.code_null) },
				{ PHONE, "000000", "验证码错误或已过期" } };
		for (String[] c : cases) {
			app.type(R.id.input_number, c[0]);
			app.type(R.id.input_code, c[1]);
			app.click(R.id.save_btn);
			assertEquals(c[2], AppDriver.lastToast());
		}
		assertEquals(0, AppDriver.server().store().userId(PHONE));
		// back goes to the login screen
		assertTrue(app.click(R.id.top_layout_back) instanceof CULoginActivity);
	}
}
