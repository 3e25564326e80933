package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.evrorix.AppDriver;
import com.evrorix.db.DBOperation;
import com.evrorix.server.Store;
import com.evrorix.service.UserUIService;
import com.evrorix.unit.net.RequestUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The main page: its four tabs open with what the server holds for the user. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	private final Application application = RuntimeEnvironment.getApplication();

	@Test
	public void homeAndOrdersShowTheUsersOrders() {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		Activity a = app.login("13800000000", "123456");
		assertEquals("欢迎您使用乐居通维修安装服务平台！", app.text(R.id.text_alert));

		// an order posted before, which the platform has priced: it waits for payment
		RequestUrl.common_user(a, "addOrder", new String[] { "id", "0", "orderClass", "5", "classID", "501",
				"className", "燃气灶", "name", "张三", "tel", "13800000000", "title", "燃气灶不点火",
				"address", "深圳市南山区科技园" });
		store.dispatchOrder(store.orderIds("13800000000").get(0), 80);

		app.tab("订单");
		List<String> shown = AppDriver.texts(a.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("燃气灶不点火"));
		assertEquals("平台担保交易：上门费支付到平台，服务完成后再结算，请勿私下付款给师傅！", app.text(R.id.notice));

		app.tab("首页");
		assertEquals("1条订单待支付 点击进入最新一条", app.text(R.id.text_alert));
	}

	@Test
	public void messagesAndUserCentreShowTheServersCounts() {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		Activity a = app.login("13800000000", "123456");

		// the background service the login started counts the unread notice, and the main
		// page's next badge refresh shows it on the 信息 tab
		Intent started = shadowOf(application).getNextStartedService();
		assertEquals(UserUIService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records startService, so the service is built and started here by hand,
		// with flags 0 and start id 1.
		Robolectric.buildService(UserUIService.class, started).create().startCommand(0, 1);
		// Tab 2 is the third tab, the messages tab.
		View badge = ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2)
				.findViewById(R.id.view_msg);
		// The badge is set on a later refresh, so the test settles repeatedly for up to 15 seconds
		// of wall time. The assertion below fails if the badge never appears.
		long end = System.currentTimeMillis() + 15000;
		while (badge.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			app.settle();
		}
		assertEquals(View.VISIBLE, badge.getVisibility());

		// the tab fetches the notice; it counts as unread there and no longer on the badge
		app.tab("信息");
		assertEquals("1", app.text(R.id.message_view_text));
		assertEquals("欢迎使用", DBOperation.getMessage(a).get(0).getTitle());
		assertEquals(View.GONE, badge.getVisibility());

		// the balance grew since the login: a top-up the payment gateway has settled
		RequestUrl.common(a, "addamount", new String[] { "money", "50" });
		// Completing the top-up raises the balance from 500 to 550, which no longer matches the
		// local table.
		store.completePayment(store.lastPaymentNo("13800000000"));
		app.tab("我的");
		assertEquals("￥ 550", app.text(R.id.user_amount));
		// The stored amount was updated too, which shows the page reloaded the user's data.
		assertEquals("20个", app.text(R.id.user_integral));
		// the mismatch made the page reload the user's data
		assertEquals(550f, DBOperation.getUserAmount(a).getUserAmount(), 0.001);
	}

	@Test
	public void aMasterIsToldOnceToUseTheMasterApp() {
		AppDriver app = new AppDriver();
		app.login("13900000001", "123456");
		// Switching tabs and coming back must not show the notice a second time.
		assertEquals(1, mastersNotices());
		app.tab("订单");
		app.tab("首页");
		assertEquals(1, mastersNotices());
	}

	/** How many dialogs shown so far told a master to use the master app. */
	private static int mastersNotices() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Counts, by their text, all the dialogs shown so far in the test.
			if (AppDriver.texts(d.getWindow().getDecorView()).toString().contains("乐居通师傅端")) {
				n++;
			}
		}
		return n;
	}
}
