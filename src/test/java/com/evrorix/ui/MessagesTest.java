package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.AppDriver;
import com.evrorix.bean.NoticeInfo;
import com.evrorix.server.Store;
import com.evrorix.service.UserUIService;
import com.evrorix.unit.SharedPreferUnit;
import com.evrorix.unit.net.RequestUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/** J19: the 信息 tab, system notices and the masters' pending proposals. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private static final String ME = "13800000000";

	/**
	 * A hidden badge reads as empty, so a tab with nothing unread compares equal to "" rather than
	 * to its last shown number.
	 */
	private static String text(Activity a, int id) {
		TextView t = (TextView) a.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** The texts of the list's row that shows the text (null when none), laid out as on screen. */
	private static List<String> row(ListView list, String text) {
		View v = rowView(list, text);
		return v == null ? null : AppDriver.texts(v);
	}

	/**
	 * populateItems fills the list's children from its adapter; without it getChildAt finds no
	 * rows. A row matches on any substring of its joined texts, and the first match wins.
	 */
	private static View rowView(ListView list, String text) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.texts(list.getChildAt(i)).toString().contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Lets the app run until the condition holds (20 s at most). */
	private static void until(AppDriver app, BooleanSupplier condition) {
		// The deadline is wall-clock time. The condition is checked again after every 100 ms the
		// app is let run, and the test fails instead of looping forever.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			app.settle(100);
		}
	}

	/** Picks an entry of the newest list dialog (MyDialogSelect). */
	private static void choose(int position) {
		// Takes whichever dialog opened last, so another dialog opened after the choice dialog
		// would be used instead.
		Dialog d = ShadowDialog.getLatestDialog();
		shadowOf((ListView) d.findViewById(R.id.activity_dialog_single_listview)).performItemClick(position);
	}

	/**
	 * Searches the adapter rather than the visible rows, so a notice scrolled off screen is still
	 * found. A missing title fails the test.
	 */
	private static int index(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((NoticeInfo) list.getAdapter().getItem(i)).getTitle().equals(title)) {
				return i;
			}
		}
		throw new AssertionError("no notice " + title);
	}

	@Test
	public void noticesOpenReadAndDelete() {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		store.sendNotice(ME, "停水通知", "明天停水", 0);
		store.sendNotice(ME, "活动通知", "优惠活动", 0);
		app.login(ME, "123456");
		final Activity main = app.tab("信息");
		// The badge shows 3: the two notices sent above plus the 欢迎使用 notice the account already
		// holds, as the later deletes show.
		until(app, () -> text(main, R.id.message_view_text).equals("3"));

		// open one: the detail shows it and the list shows it read; back on the tab one less is unread
		Activity notices = app.click(R.id.layout_message);
		ListView list = (ListView) notices.findViewById(R.id.notice_listview);
		assertEquals(3, list.getAdapter().getCount());
		// Positions are looked up by title because the list orders notices its own way, not in the
		// order they were sent.
		list.performItemClick(null, index(list, "停水通知"), 0);
		Activity detail = app.settle();
		assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("明天停水"));
		app.click(R.id.top_layout_back);
		// A flag of 0 is what the list holds for the notice just opened.
		assertEquals(0, ((NoticeInfo) list.getAdapter().getItem(index(list, "停水通知"))).getFlag());
		notices.onBackPressed();
		app.settle();
		assertEquals("2", text(main, R.id.message_view_text));

		// delete one from its detail, one selected in the list, then all
		notices = app.click(R.id.layout_message);
		list = (ListView) notices.findViewById(R.id.notice_listview);
		list.performItemClick(null, index(list, "活动通知"), 0);
		app.settle();
		app.click(R.id.notice_detail_delete);
		app.clickInDialog("确定");
		assertEquals(2, list.getAdapter().getCount());
		// Each delete from the list starts with the top button, then a row pick or the all button,
		// then the dialog's 确定.
		app.click(R.id.top_layout_sure);
		list.performItemClick(null, index(list, "停水通知"), 0);
		app.click(R.id.notice_list_select);
		app.clickInDialog("确定");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("欢迎使用", ((NoticeInfo) list.getAdapter().getItem(0)).getTitle());
		app.click(R.id.top_layout_sure);
		app.click(R.id.notice_list_all);
		app.clickInDialog("确定");
		assertEquals(0, list.getAdapter().getCount());
		notices.onBackPressed();
		app.settle();
		// With no notice left the badge is hidden, which text() reports as "".
		assertEquals("", text(main, R.id.message_view_text));
	}

	@Test
	public void pendingProposalsConfirmAndRefuse() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		final Activity a = app.login(ME, "123456");
		String[] order = { "orderClass", "5", "title", "维修:燃气灶", "name", "张三", "tel", ME, "address", "深圳南山" };
		// A state of 1 means the server took the order. It must exist before the store can
		// dispatch it.
		assertEquals(1, RequestUrl.common_user(a, "addOrder", order).getState());
		// The first id is the new order, since this account posts only one.
		int id = store.orderIds(ME).get(0);
		store.dispatchOrder(id, 50);
		store.masterTake(id, "13900000001");
		store.proposeInteraction(id, 0, "材料费", 30, "换点火针");
		// Type 1, with no title and no amount, asks to end the contract. Type 0 above carries a
		// price change of 30.
		store.proposeInteraction(id, 1, "", 0, "配件缺货");
		store.proposeInteraction(id, 1, "", 0, "没时间");

		// the background service's poll brings the count of pending proposals to the tab
		ServiceController<UserUIService> service = Robolectric.buildService(UserUIService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// Three proposals are pending, so the poll stores 3 under handler_interactive,
		// all_message.
		until(app, () -> SharedPreferUnit.getPrefer(a, "handler_interactive", "all_message", 0) == 3);
		Activity main = app.tab("信息");
		assertEquals("3", text(main, R.id.txtcount));
		// Stopped once the count is seen, so the steps below drive the screens without it.
		service.destroy();

		// a proposal in the message list opens the pending list
		final ListView messages = (ListView) main.findViewById(R.id.data_listview);
		// The message list loads in the background, so the row is waited for before it is clicked.
		until(app, () -> rowView(messages, "改价：材料费") != null);
		rowView(messages, "改价：材料费").performClick();
		Activity pending = app.settle();
		assertTrue(String.valueOf(pending), pending instanceof CUMessageInteractive);
		final ListView list = (ListView) pending.findViewById(R.id.message_listview_layout);
		until(app, () -> row(list, "没时间") != null);
		assertTrue(row(list, "没时间").contains("待确认"));

		// agree to the price change, refuse one ending of the contract and accept the other
		rowView(list, "换点火针").performClick();
		// Entry 0 of the answer dialog agrees and entry 1 refuses, as the states awaited below
		// show.
		choose(0);
		until(app, () -> row(list, "换点火针").contains("已确认待支付"));
		assertEquals(pending.getString(R.string.submit_success), AppDriver.lastToast());
		// the answered row, reloaded, offers nothing more; the others can still be answered
		Dialog last = ShadowDialog.getLatestDialog();
		rowView(list, "换点火针").performClick();
		// No new dialog opened, so the answered row offers no choice again.
		assertEquals(last, ShadowDialog.getLatestDialog());
		rowView(list, "没时间").performClick();
		choose(1);
		until(app, () -> row(list, "没时间").contains("被拒绝"));
		rowView(list, "配件缺货").performClick();
		choose(0);
		until(app, () -> row(list, "配件缺货").contains("已确认"));
		// Accepting the end of the contract closes the order with mainStatus 20, the same status a
		// cancelled order gets.
		assertTrue(store.orderJson(id).contains("\"mainStatus\":20"));
	}

	@Test
	public void pendingListLoadsOnAfterAFailedLoad() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		Activity a = app.login(ME, "123456");
		String[] order = { "orderClass", "5", "title", "维修:燃气灶", "name", "张三", "tel", ME, "address", "深圳南山" };
		assertEquals(1, RequestUrl.common_user(a, "addOrder", order).getState());
		int id = store.orderIds(ME).get(0);
		store.dispatchOrder(id, 50);
		store.masterTake(id, "13900000001");
		// Twenty-one proposals, and later twenty-two, fill more than two pages of ten. That leaves
		// a further page to load at the end of the list.
		for (int k = 1; k <= 21; k++) {
			store.proposeInteraction(id, 1, "", 0, "原因" + k);
		}
		// opened as a proposal of the 信息 tab opens it; the newest ten come first
		Activity pending = app.start(new Intent(a, CUMessageInteractive.class));
		ListView list = (ListView) pending.findViewById(R.id.message_listview_layout);

		// offline, a pull and the end of the list say so and end: online again both load
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// A null active network is how the app sees being offline. The earlier info is kept so it
		// can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		OrderListTest.drag(app, list, true);
		assertEquals(pending.getString(R.string.open_net), AppDriver.lastToast());
		shadowOf(cm).setActiveNetworkInfo(on);
		// Added while back online, so the pull that follows must bring a row the first load did
		// not have.
		store.proposeInteraction(id, 1, "", 0, "原因22");
		OrderListTest.drag(app, list, true);
		assertTrue(AppDriver.texts(list).toString().contains("原因22"));
		shadowOf(cm).setActiveNetworkInfo(null);
		OrderListTest.drag(app, list, false);
		shadowOf(cm).setActiveNetworkInfo(on);
		MasterListTest.scrollToEnd(app, list);
		// Ten rows from the pull plus ten from one more page; the offline load at the end added
		// none.
		assertEquals(20, OrderListTest.rows(list));
		// with the server out of reach the list stays
		AppDriver.server().stop();
		OrderListTest.drag(app, list, false);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
