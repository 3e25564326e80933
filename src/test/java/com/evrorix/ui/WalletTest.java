/*
 * Drives the wallet screens through AppDriver while setting up and checking server state directly.
 * Setup goes through api(), a plain HTTP client with its own session cookie, and checks read the
 * store's login JSON. The list tests page by swiping: drag fakes a finger, dragUntil repeats it,
 * and connected flips a system property so that requests fail and then recover. Amounts follow
 * from the seeded balances, 200 for the verified account and 500 for the other.
 */
package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evrorix.AppDriver;
import com.evrorix.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J23 the wallet: the hub the user centre opens, money and points logs, withdrawing, payout
 * accounts, the deposit, the withdrawal history and topping up.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/**
	 * The two seeded accounts, both with password 123456. Only VERIFIED may add payout accounts,
	 * and it starts with 200 in its balance.
	 */
	private static final String VERIFIED = "13800000001", UNVERIFIED = "13800000000";
	/**
	 * USER is used only to log in through session(); every other api() call goes to ALL.
	 */
	private static final String USER = "/telserver/TelUserHandler.ashx", ALL = "/telserver/telhandler.ashx";

	@Test
	public void topUpWithAlipayReachesTheHubAndTheUserCentre() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		userCentre(app, VERIFIED);
		assertTrue(screen(app).contains("￥ 200"));
		assertTrue(app.click(R.id.input_payaccount_layout) instanceof CUAmountActivity);
		assertEquals("￥200", app.text(R.id.price_value));
		assertEquals("您还没有付款账户，请先添加", app.text(R.id.bank_account));

		app.click(R.id.price_add_layout);
		// An amount of 0 is refused while the dialog is still the way in, so no pay screen opens.
		typeInDialog("0");
		app.clickInDialog("确定");
		assertEquals("请输入正确的充值金额！", AppDriver.lastToast());
		app.click(R.id.price_add_layout);
		typeInDialog("30");
		assertTrue(app.clickInDialog("确定") instanceof CUPaySelectActivity);
		assertFalse(screen(app).contains("微信支付")); // a top-up offers Alipay only

		// Alipay answers unpaid: the screen stays and nothing is credited
		assertTrue(app.click(R.id.pay_alipay) instanceof CUPaySelectActivity);
		assertEquals("支付已取消", AppDriver.lastToast());
		// The next Alipay attempt is answered as paid, and the app goes back to the hub with a
		// success toast.
		PayTask.answerNextPaid();
		assertTrue(app.click(R.id.pay_alipay) instanceof CUAmountActivity);
		assertEquals("支付成功！", AppDriver.lastToast());
		// A paid answer alone credits nothing: the balance moves only when the store completes the
		// payment, 200 + 30 = 230.
		assertEquals(200, balance(VERIFIED), 0);
		store.completePayment(store.lastPaymentNo(VERIFIED)); // the gateway reports the paid one
		assertEquals(230, balance(VERIFIED), 0);

		// the next visit finds the new balance and hands RESULT_OK back to the user centre
		assertTrue(app.click(R.id.top_layout_back) instanceof CUMain);
		app.click(R.id.input_payaccount_layout);
		assertEquals("￥230", app.text(R.id.price_value));
		app.click(R.id.top_layout_back);
		assertTrue(screen(app).contains("￥ 230"));
	}

	@Test
	public void logsPageTheMoneyAndShowThePoints() throws Exception {
		AppDriver app = new AppDriver();
		String sid = session(UNVERIFIED);
		for (int k = 0; k < 16; k++) {
			// Sixteen deposits of 1 each take the balance from 500 to 484, and each one adds a
			// money log row.
			api(ALL, sid, "action", "addensure", "money", "1");
		}
		userCentre(app, UNVERIFIED);
		Activity a = app.click(R.id.price_layout);
		assertEquals("收支明细", app.text(R.id.top_layout_title));
		assertEquals("￥484", app.text(R.id.order_price));
		ListView list = (ListView) a.findViewById(R.id.data_listview);
		// Pages hold 15 rows, and 17 rows exist in all: 16 deposits plus the opening balance.
		assertEquals(15, rows(list));
		// the connection drops as the next page is asked for: the rows stay, and the page comes later
		nextPageFailsAndTheRowsStay(app, a, list);
		// Swiping stops early once the second page's 2 rows have arrived, and gives up after 8
		// tries.
		for (int k = 0; k < 8 && rows(list) < 17; k++) {
			drag(list);
			app.settle();
		}
		assertEquals(17, rows(list)); // the second page holds the opening balance
		// One more swipe past the last page shows the all-loaded text.
		drag(list);
		app.settle();
		assertTrue(screen(app).containsAll(List.of("开户余额", "+ 500", "已全部加载")));

		app.click(R.id.top_layout_back);
		// The points screen reuses the log layout: 20 opening points and no withdraw action.
		app.click(R.id.integral_layout);
		assertEquals("积分记录", app.text(R.id.top_layout_title));
		assertEquals("20", app.text(R.id.order_price));
		assertTrue(screen(app).containsAll(List.of("积分明细", "开户积分", "+ 20")));
		assertFalse(screen(app).contains("提现"));
	}

	@Test
	public void withdrawToAnAccountAddedOnTheWay() throws Exception {
		AppDriver app = new AppDriver();
		userCentre(app, VERIFIED);
		app.click(R.id.input_payaccount_layout);
		assertTrue(app.click(R.id.price_get_layout) instanceof CUAmountBankGetPrice);
		assertEquals("您还没有账户，请先添加", app.text(R.id.bank_name));
		app.type(R.id.bank_price, "50");
		// The withdrawal is refused without an account even though an amount is typed.
		app.click(R.id.btn_add);
		assertEquals("请选择您的账户", AppDriver.lastToast());

		assertTrue(app.click(R.id.top_layout_sure) instanceof PayAccountView);
		app.click(R.id.set_Pay_type);
		// Picking 支付宝 fills the account number with the login account, as bank_number shows below;
		// nothing is typed for it.
		AppDriver.pick("支付宝");
		app.settle();
		assertTrue(app.click(R.id.pay_save_btn) instanceof CUAmountBankGetPrice);
		assertEquals("支付宝", app.text(R.id.bank_name));
		assertEquals(VERIFIED, app.text(R.id.bank_number));

		app.type(R.id.bank_price, "50");
		assertTrue(app.click(R.id.btn_add) instanceof CUAmountActivity);
		assertTrue(dialogTexts().contains("您的提现请求已申请成功！请于三个工作日后查看您的银行卡，如未到账请及时联系我们！"));
		// The withdrawal leaves the balance at 200 - 50 = 150 on the server and on the hub.
		assertEquals(150, balance(VERIFIED), 0);
		assertEquals("￥150", app.text(R.id.price_value));
		assertEquals("支付宝", app.text(R.id.bank_account)); // the hub learns of the new account
		// The hub shows the account number masked to its last four digits, 0001 for 13800000001.
		assertEquals("尾号 0001", app.text(R.id.bank_nubmer));
		app.click(R.id.top_layout_back);
		assertTrue(screen(app).contains("￥ 150"));
	}

	@Test
	public void withdrawingChecksTheAmountAndTakesAnotherAccount() throws Exception {
		AppDriver app = new AppDriver();
		String sid = session(VERIFIED);
		// Both accounts are added through the API; the Alipay one, added first, is the one
		// preselected below.
		api(ALL, sid, "action", "editaccount", "id", "0", "acid", VERIFIED, "acname", "李四", "actype", "0",
				"badd", "", "bname", "支付宝");
		api(ALL, sid, "action", "editaccount", "id", "0", "acid", "6222000011112222", "acname", "李四", "actype",
				"2", "badd", "深圳", "bname", "招商银行");
		userCentre(app, VERIFIED);
		app.click(R.id.input_payaccount_layout);
		app.click(R.id.price_get_layout);
		assertEquals("支付宝", app.text(R.id.bank_name)); // the default account
		// Each pair is an amount and the toast it earns: empty, under the 10 minimum, and over the
		// 200 balance.
		String[][] refused = { { "", "请输入提现金额" }, { "5", "提现金额最低为10元" }, { "300", "可提现余额不足" } };
		for (String[] r : refused) {
			app.type(R.id.bank_price, r[0]);
			assertTrue(app.click(R.id.btn_add) instanceof CUAmountBankGetPrice);
			assertEquals(r[1], AppDriver.lastToast());
		}

		assertTrue(app.click(R.id.bank_select) instanceof CUAmountBankList);
		// Opened from the withdraw screen, the account list is in pick mode, and its add button is
		// hidden.
		assertFalse(app.view(R.id.btn_add).isShown()); // pick mode adds nothing
		assertTrue(clickRow(app, "招商银行") instanceof CUAmountBankGetPrice);
		assertEquals("招商银行", app.text(R.id.bank_name));
		assertEquals("尾号 2222", app.text(R.id.bank_number));
		app.type(R.id.bank_price, "20");
		// 200 - 20 = 180 is shown once the hub is back in front.
		assertTrue(app.click(R.id.btn_add) instanceof CUAmountActivity);
		assertEquals("￥180", app.text(R.id.price_value));
		// The server's withdrawal list records the chosen bank's name.
		assertTrue(api(ALL, sid, "action", "usergetpricelist", "pageIndex", "1", "pageSize", "15")
				.contains("\"bankName\":\"招商银行\""));
	}

	@Test
	public void payoutAccountsAreAddedMadeDefaultAndDeleted() throws Exception {
		AppDriver app = new AppDriver();
		String sid = session(VERIFIED);
		userCentre(app, VERIFIED);
		app.click(R.id.input_payaccount_layout);
		assertTrue(app.click(R.id.price_card_layout) instanceof CUAmountBankList);
		assertEquals("暂无数据！", app.text(R.id.listnotdatatext));

		assertTrue(app.click(R.id.btn_add) instanceof PayAccountView);
		// Saving checks in this order: name, type, account number, institution name. Each save
		// below clears one failure and meets the next.
		app.type(R.id.pay_name, "");
		save(app, "账号名未填写！");
		app.type(R.id.pay_name, "李四");
		app.type(R.id.pay_bankID, "6222000011112222");
		app.type(R.id.pay_bankName, "招商银行");
		save(app, "类型没有选择正确！");
		app.click(R.id.set_Pay_type);
		AppDriver.pick("银行卡");
		app.settle(); // clears the number and the bank
		save(app, "账号未填写！");
		app.type(R.id.pay_bankID, "6222000011112222");
		save(app, "机构名称未填写！");
		app.type(R.id.pay_bankName, "招商银行");
		assertTrue(app.click(R.id.pay_save_btn) instanceof CUAmountBankList);
		// The card's number is masked to its last four digits. As the first account added, it is
		// marked default.
		assertTrue(screen(app).containsAll(List.of("招商银行", "**** **** **** 2222", "银行卡默认支付方式")));
		app.click(R.id.btn_add);
		app.click(R.id.set_Pay_type);
		AppDriver.pick("支付宝");
		app.settle();
		app.click(R.id.pay_save_btn);
		assertTrue(screen(app).contains(VERIFIED));

		clickRow(app, VERIFIED);
		AppDriver.pick("设置为默认账户");
		app.settle();
		assertEquals("操作成功！", AppDriver.lastToast());
		List<String> rows = screen(app);
		// The default label is the text just before the account number, so it now sits on the
		// Alipay row.
		assertEquals(rows.indexOf(VERIFIED) - 1, rows.indexOf("默认支付方式"));
		// With the default moved, the card's row shows its type on its own.
		assertTrue(rows.contains("银行卡"));
		assertTrue(api(ALL, sid, "action", "payaccount", "bankID", "0").contains("\"accountID\":\"" + VERIFIED));
		clickRow(app, "招商银行");
		AppDriver.pick("删除账户");
		app.settle();
		assertFalse(screen(app).contains("招商银行"));
		// After the deletion, the server's list answer is checked through its message field.
		assertTrue(api(ALL, sid, "action", "PayAccountList", "pageIndex", "1", "pageSize", "10")
				.contains("\"message\":\"1\""));

		assertTrue(app.click(R.id.top_layout_back) instanceof CUAmountActivity);
		assertEquals("支付宝", app.text(R.id.bank_account));
		// Going back, the hub shows the remaining Alipay account and a count of 1.
		assertEquals("共1个账户", app.text(R.id.bank_count));
	}

	@Test
	public void payoutAccountsReloadFromTheFirstPage() throws Exception {
		AppDriver app = new AppDriver();
		String sid = session(VERIFIED);
		// Eleven accounts with a page size of 10 give one row on the second page; the numbers end
		// in 10 to 20.
		for (int k = 0; k < 11; k++) {
			api(ALL, sid, "action", "editaccount", "id", "0", "acid", "62220000111122" + (10 + k), "acname", "李四",
					"actype", "2", "badd", "深圳", "bname", "银行" + k);
		}
		userCentre(app, VERIFIED);
		app.click(R.id.input_payaccount_layout);
		ListView list = (ListView) app.click(R.id.price_card_layout).findViewById(R.id.data_listview);
		assertEquals(10, rows(list));
		dragUntil(app, list, () -> rows(list) == 11);
		// a tap on 银行10, the second page's row
		list.getAdapter().getView(list.getHeaderViewsCount() + 10, null, list).performClick();
		AppDriver.pick("设置为默认账户");
		app.settle();
		assertEquals("操作成功！", AppDriver.lastToast());
		// Setting a default reloads the list from page one, which drops the second page's row.
		assertEquals(10, rows(list)); // page one again
	}

	@Test
	public void onlyAVerifiedUserAddsAPayoutAccount() {
		AppDriver app = new AppDriver();
		userCentre(app, UNVERIFIED);
		app.click(R.id.input_payaccount_layout);
		assertTrue(app.click(R.id.price_addcard_layout) instanceof PayAccountView);
		assertTrue(dialogTexts().contains("您还没有实名认证，必须实名认证之后才能添加"));
		assertTrue(app.clickInDialog("确定") instanceof CUAuthenticationActivity);
		assertTrue(app.click(R.id.top_layout_back) instanceof PayAccountView);
		app.click(R.id.pay_save_btn);
		assertTrue(dialogTexts().contains("您还没有实名认证，必须实名认证之后才能添加"));
		assertTrue(app.clickInDialog("取消") instanceof CUAmountActivity);
	}

	@Test
	public void theDepositTakesAtLeast100AndNoMoreThanTheBalance() throws Exception {
		AppDriver app = new AppDriver();
		userCentre(app, VERIFIED);
		assertTrue(app.click(R.id.input_earnest_layout) instanceof CUAmountEnsureActivity);
		// The current deposit is 0 and the available balance is 200.
		assertEquals("￥0", app.text(R.id.input_old_ensure));
		assertEquals("￥ 200", app.text(R.id.input_amount));
		// Each pair is an input and its refusal: empty, under the 100 minimum, and over the 200
		// balance.
		String[][] refused = { { "", "缴纳金额没有填写" }, { "99", "缴纳金额不能少于100元人民币" },
				{ "201", "余额不足！请先充值" } };
		for (String[] r : refused) {
			app.type(R.id.input_price, r[0]);
			assertTrue(app.click(R.id.btn_submit) instanceof CUAmountEnsureActivity);
			assertEquals(r[1], AppDriver.lastToast());
		}
		app.type(R.id.input_price, "100");
		assertTrue(app.click(R.id.btn_submit) instanceof CUMain);
		assertEquals("保证金缴纳成功", AppDriver.lastToast());
		assertEquals(100, new JSONObject(AppDriver.server().store().loginData(VERIFIED))
				.getJSONObject("userAmount").getDouble("earnestMoney"), 0);
		app.click(R.id.top_layout_back); // the user centre's refresh button
		// After the refresh, both the deposit line and the balance read 100: 200 - 100.
		assertTrue(screen(app).containsAll(List.of("诚信保障金：￥100", "￥ 100", "￥100")));
	}

	@Test
	public void withdrawalHistoryShowsWhatThePlatformDid() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		String sid = session(VERIFIED);
		api(ALL, sid, "action", "editaccount", "id", "0", "acid", VERIFIED, "acname", "李四", "actype", "0",
				"badd", "", "bname", "支付宝");
		// The answer's data field is itself a JSON string, so it is parsed a second time to get
		// the account id.
		String bankId = new JSONObject(new JSONObject(api(ALL, sid, "action", "payaccount", "bankID", "0"))
				.getString("data")).getString("id");
		int[] ids = new int[3];
		for (int k = 0; k < 3; k++) {
			// Withdrawals of 10, 20 and 30; the store gives each one's id right after the call.
			api(ALL, sid, "action", "payaccountgetprice", "bankid", bankId, "money", String.valueOf(10 * (k + 1)));
			ids[k] = store.lastWithdrawal(VERIFIED);
		}
		// The first is settled as paid and the second as refused; the third stays pending.
		store.settleWithdrawal(ids[0], true);
		store.settleWithdrawal(ids[1], false);
		userCentre(app, VERIFIED);
		app.click(R.id.input_payaccount_layout);
		assertTrue(app.click(R.id.price_getlog_layout) instanceof CUAmountGetList);
		List<String> rows = screen(app);
		assertTrue(rows.toString(), rows.containsAll(List.of("提现到支付宝，单号：W" + ids[0], "￥10", "已付款",
				"提现到支付宝，单号：W" + ids[1], "￥20", "已退款", "提现到支付宝，单号：W" + ids[2], "￥30", "待付款")));
		// Each status text comes straight after its own amount, which ties the statuses to the
		// right withdrawals.
		assertEquals(rows.indexOf("￥30") + 1, rows.indexOf("待付款"));
		assertEquals(rows.indexOf("￥20") + 1, rows.indexOf("已退款"));
		assertEquals(rows.indexOf("￥10") + 1, rows.indexOf("已付款"));

		// more than a page: the connection drops as the next page is asked for, the rows stay
		for (int k = 0; k < 13; k++) {
			// 13 more make 16 withdrawals, one past the first page of 15.
			api(ALL, sid, "action", "payaccountgetprice", "bankid", bankId, "money", "10");
		}
		// Leaving and reopening makes the list load again with all 16 on the server.
		app.click(R.id.top_layout_back);
		final Activity a = app.click(R.id.price_getlog_layout);
		final ListView list = (ListView) a.findViewById(R.id.data_listview);
		assertEquals(15, rows(list));
		nextPageFailsAndTheRowsStay(app, a, list);
		dragUntil(app, list, () -> rows(list) == 16);
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in by hand and opens the "我的" tab. */
	private static void userCentre(AppDriver app, String account) {
		// login returns the main activity that holds the tab host.
		Activity main = app.login(account, "123456");
		// Robolectric's TabHost keeps the tab indicators outside the TabWidget, with no click
		// handler; a tap on "我的" does this.
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我的");
		// The tab switch runs the user centre's loading, which settle lets finish before the tests
		// read the screen.
		app.settle();
	}

	private static List<String> screen(AppDriver app) {
		return AppDriver.texts(app.current().getWindow().getDecorView());
	}

	private static List<String> dialogTexts() {
		return AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Types into the first EditText found depth-first in the latest dialog.
	 */
	private static void typeInDialog(String text) {
		((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null))
				.setText(text);
	}

	/**
	 * A refused save keeps PayAccountView in front and toasts the given message.
	 */
	private static void save(AppDriver app, String message) {
		assertTrue(app.click(R.id.pay_save_btn) instanceof PayAccountView);
		assertEquals(message, AppDriver.lastToast());
	}

	/** Taps the list row of the current screen that shows this text. */
	private static Activity clickRow(AppDriver app, String text) {
		// Finds the first TextView with exactly this text, then climbs until the ListView's direct
		// child, which is the whole row.
		View row = find(app.current().getWindow().getDecorView(), TextView.class, text);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		row.performClick();
		// settle lets the click's effects finish and gives back the activity then in front.
		return app.settle();
	}

	private static View find(View v, Class<?> cls, String text) {
		// Pre-order search that returns the first match. With no text, any instance of cls
		// matches; with a text, the view is read as a TextView.
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), cls, text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static int rows(ListView list) {
		// The header and footer views are left out, so the count holds only data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** With the connection down, a swipe for the next page fails: the list keeps its 15 rows. */
	private static void nextPageFailsAndTheRowsStay(AppDriver app, Activity a, ListView list) {
		connected(false);
		// Swipes until the network-error toast appears, which shows that the page request failed.
		dragUntil(app, list, () -> a.getString(R.string.net_error).equals(AppDriver.lastToast()));
		assertTrue(list.isShown());
		assertEquals(15, rows(list));
		// Restores the real server so that later requests in the same test reach it.
		connected(true);
	}

	/** Swipes the list up until the condition holds (8 swipes at most). */
	private static void dragUntil(AppDriver app, ListView list, BooleanSupplier condition) {
		// The condition is checked before each swipe, so nothing is swiped if it already holds.
		for (int k = 0; k < 8 && !condition.getAsBoolean(); k++) {
			drag(list);
			app.settle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The connection drops (false) or is back (true): meanwhile the app's requests reach no server. */
	private static void connected(boolean on) {
		// Points the property at the live server's base URL, or at loopback port 1 while
		// disconnected.
		System.setProperty("evrorix.server", on ? AppDriver.server().getBaseUrl() : "http://127.0.0.1:1");
	}

	/** Swipes the list up by its height, as a finger would. */
	private static void drag(View v) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom and moves up in ten steps to y = 10. With height 810, from
		// = 800 and step k sits at 800 - 79k; the integer division is exact at k = 10.
		int x = v.getWidth() / 2, from = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x,
					from - k * (from - 10) / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/** The account's balance on the server. */
	private static double balance(String account) throws Exception {
		// The balance is the "userAmount" field inside the object of the same name.
		return new JSONObject(AppDriver.server().store().loginData(account)).getJSONObject("userAmount")
				.getDouble("userAmount");
	}

	/** A session of the account on another device, for setting up its wallet through the API. */
	private static String session(String account) throws Exception {
		// With no session id, api() returns the token from the login's cookie rather than the
		// body.
		return api(USER, null, "action", "loginanddata", "userName", account, "userPwd", "123456");
	}

	/** Calls the server replacement; without a session it returns the new session's token. */
	private static String api(String path, String sid, String... kv) throws Exception {
		// kv alternates names and values. Values are URL-encoded as UTF-8 and names are sent as
		// they are.
		StringBuilder url = new StringBuilder(AppDriver.server().getBaseUrl()).append(path);
		for (int i = 0; i < kv.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
		if (sid != null) {
			// The session travels in the evrorixsid cookie.
			c.setRequestProperty("Cookie", "evrorixsid=" + sid);
		}
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		String cookie = c.getHeaderField("Set-Cookie");
		// The token lies between the cookie's first '=' and first ';': "evrorixsid=abc; path=/"
		// gives "abc".
		return sid == null ? cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';')) : body;
	}
}
