/*
 * Exercises the quote list of a posted order. Masters' quotes, declines and confirms are injected
 * through the Store, and each store call is followed by a pull so the screen catches up. The
 * customer picks a master through a row's own button and a confirm dialog on CUQuoteActivity.
 * postOrder needs a logged-in driver on the home page and returns there. row looks up a quote row
 * by its visible text.
 */
package com.evrorix.ui;

import static com.evrorix.ui.OrderListTest.drag;
import static com.evrorix.ui.OrderListTest.pull;
import static com.evrorix.ui.OrderListTest.rows;
import static com.evrorix.ui.PostOrderTest.expect;
import static com.evrorix.ui.PostOrderTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.AppDriver;
import com.evrorix.server.Store;
import com.evrorix.unit.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** J11: the masters' quotes on an order and choosing one of them. */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest {

	@Test
	public void customerChoosesAMasterAndChoosesAgainAfterADecline() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		login(app, "13800000000");
		int id = postOrder(app, "蒸饭柜");
		app.tab("订单");
		// no quotes yet: the button does nothing
		expect(app, R.id.order_btnA, "0人报价");
		assertTrue(app.click(R.id.order_btnB) instanceof CUMain);
		store.masterQuote(id, "13900000001", 80, "明天上午可上门");
		store.masterQuote(id, "13900000002", 100, "");
		// Quotes added in the store stay invisible until the list is pulled; after the pull the
		// counter reads 2, one per masterQuote call.
		pull(app, R.id.invite_left_listview);
		expect(app, R.id.order_btnA, "2人报价");
		Activity a = app.click(R.id.order_btnB);
		assertTrue(String.valueOf(a), a instanceof CUQuoteActivity);
		List<String> quote = AppDriver.texts(row(app, "王师傅"));
		assertTrue(quote.toString(), quote.containsAll(Arrays.asList("￥80", "明天上午可上门", "待选择")));
		// Every row has a button with this id, so the button is found on the row's own view
		// instead of on the screen.
		row(app, "王师傅").findViewById(R.id.order_btnB).performClick();
		a = app.clickInDialog("确定");
		assertEquals("设置成功，请等待师傅确认！", AppDriver.lastToast());
		assertTrue(String.valueOf(a), a instanceof CUMain);
		expect(app, R.id.order_price, "师傅确认中");
		// 王师傅 turns it down: his quote is done with, the other one can be chosen
		store.masterDecline(id);
		pull(app, R.id.invite_left_listview);
		app.click(R.id.order_btnB);
		List<String> declined = AppDriver.texts(row(app, "王师傅"));
		// The declined row shows 已处理 and loses its 选择此师傅 text, so only 好厨电器服务's row can still be
		// chosen.
		assertTrue(declined.toString(), declined.contains("已处理") && !declined.contains("选择此师傅"));
		row(app, "好厨电器服务").findViewById(R.id.order_btnB).performClick();
		app.clickInDialog("确定");
		store.masterConfirm(id);
		pull(app, R.id.invite_left_listview);
		expect(app, R.id.order_price, "￥100");
		expect(app, R.id.order_btnA, "等待支付");
		// The order's masterID must equal the second master's user id, so the confirmed choice was
		// saved and not the declined one.
		assertEquals(store.userId("13900000002"), new JSONObject(store.orderJson(id)).getInt("masterID"));
	}

	@Test
	public void aRecycledRowOfADeclinedQuoteOffersNoChoice() {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		login(app, "13800000000");
		int id = postOrder(app, "蒸饭柜");
		app.tab("订单");
		store.masterQuote(id, "13900000001", 80, "");
		store.masterQuote(id, "13900000002", 100, "");
		pull(app, R.id.invite_left_listview);
		app.click(R.id.order_btnB);
		row(app, "王师傅").findViewById(R.id.order_btnB).performClick();
		app.clickInDialog("确定");
		store.masterDecline(id);
		pull(app, R.id.invite_left_listview);
		app.click(R.id.order_btnB);
		// the list hands 王师傅's declined quote the row view of the open one, as a scrolled list does
		ListView list = (ListView) app.view(R.id.invite_right_listview);
		// getView gets the declined quote's position but the open quote's row to reuse. The button
		// text and listener left from the choosable quote must both be cleared, not carried over.
		View v = list.getAdapter().getView(list.getPositionForView(row(app, "王师傅")), row(app, "好厨电器服务"), list);
		TextView select = (TextView) v.findViewById(R.id.order_btnB);
		assertEquals("", select.getText().toString());
		assertFalse(select.hasOnClickListeners());
	}

	@Test
	public void aNextPageThatFailsKeepsTheQuotesShown() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		login(app, "13800000000");
		int id = postOrder(app, "蒸饭柜");
		// k from 10 to 20 gives 11 masters, with accounts 13900000010 through 13900000020 quoting
		// 70 to 80. The first page then holds 10 rows and a second page is needed.
		for (int k = 10; k <= 20; k++) {
			store.addMaster(new JSONObject().put("account", "139000000" + k).put("password", "123456")
					.put("username", "新师傅" + k).put("service", "维修").toString());
			store.masterQuote(id, "139000000" + k, 60 + k, "");
		}
		app.tab("订单");
		expect(app, R.id.order_btnA, "11人报价");
		app.click(R.id.order_btnB);
		ListView list = (ListView) app.view(R.id.invite_right_listview);
		assertEquals(10, rows(list));
		// the connection drops before the next page: the quotes stay and the footer stops spinning
		AppDriver.server().stop();
		drag(app, list, false);
		// The failed page load is reported with the app's net_error string as a toast.
		assertEquals(app.current().getString(R.string.net_error), AppDriver.lastToast());
		assertTrue(list.isShown());
		assertEquals(10, rows(list));
		assertFalse(app.view(R.id.listview_foot_progress).isShown());
	}

	/** The list row on the current screen that shows the text. */
	static View row(AppDriver app, String text) {
		// Only laid-out children are searched, so a row scrolled out of view is not found, and the
		// AssertionError below is thrown.
		ViewGroup list = (ViewGroup) app.view(R.id.invite_right_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** Posts an installation order of a typed product on the home page; back on CUMain, its id. */
	static int postOrder(AppDriver app, String product) {
		app.click(R.id.installOrder);
		// The product is typed on the class_name screen, and the other form fields are saved as
		// the screen filled them.
		app.click(R.id.input_product_layout);
		app.type(R.id.class_name, product);
		app.click(R.id.btn_submit);
		app.click(R.id.input_save_btn);
		// Leaving the success screen lands on CUMain, which the callers rely on to open the orders
		// tab next.
		assertTrue(app.click(R.id.top_layout_back) instanceof CUMain);
		// Index 0 of the account's order ids is taken as the new order; each test here posts this
		// one order only.
		return AppDriver.server().store().orderIds(MyApplication.account).get(0);
	}
}
