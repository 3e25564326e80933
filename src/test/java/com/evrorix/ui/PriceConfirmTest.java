/*
 * Drives the customer's confirmation of the price lines a master added, using the server
 * replacement's Store. Each test seeds a taken order and price lines straight into the store, logs
 * in, then checks what the banner, the order detail and the money-log screens show. takenOrder
 * runs before login in every test. Amounts are checked two ways: as the on-screen text lists, and
 * as the order JSON the store keeps.
 */
package com.evrorix.ui;

import static com.evrorix.ui.OrderListTest.pull;
import static com.evrorix.ui.OrderListTest.rows;
import static com.evrorix.ui.PostOrderTest.expect;
import static com.evrorix.ui.PostOrderTest.login;
import static com.evrorix.ui.PostOrderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.evrorix.AppDriver;
import com.evrorix.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: confirming the price lines a master added, and the order's money log. */
@RunWith(RobolectricTestRunner.class)
public class PriceConfirmTest {

	/** A priced order that 王师傅 took; the platform's visit fee is 80. */
	private static int takenOrder() {
		Store store = AppDriver.server().store();
		int id = store.hotlineDraft("13800000000", 5, "油烟机维修", false);
		// The visit fee of 80 set here shows as the 上门费 line, and in the last test it is the
		// amount paid from the balance.
		store.dispatchOrder(id, 80);
		store.masterTake(id, "13900000001");
		return id;
	}

	@Test
	public void homeBannerLeadsToTheLinesWhichAreConfirmed() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int id = takenOrder();
		// The material line's JSON lists 2 阀门 at 30 each, so its 60 shows on the infobox as "2 *
		// 阀门". With the visit fee, 80 + 60 + 120 gives the 260 checked after confirming.
		store.addPriceLine(id, "2", "材料费", 60, "[{\"name\":\"阀门\",\"count\":2,\"price\":30}]");
		store.addPriceLine(id, "3", "人工费", 120, "更换阀门");
		login(app, "13800000000");
		expect(app, R.id.text_alert, "1条订单报价待确认 点击进入最新一条");
		Activity a = app.click(R.id.alertbox);
		assertTrue(String.valueOf(a), a instanceof CUOrderAmountLogList);
		// Both new lines carry 未确认 until they are confirmed, and nothing has been paid yet, so the
		// paid row reads ￥0.
		assertEquals("[上门费, 80, 材料费, 60  未确认, 人工费, 120  未确认, 已付费用, ￥0]",
				AppDriver.texts(app.view(R.id.contentbox)).toString());
		assertEquals("[2 * 阀门, 60, 更换阀门, 120]", AppDriver.texts(app.view(R.id.infobox)).toString());
		a = app.click(R.id.btn_submit);
		assertEquals("报价已确认", AppDriver.lastToast());
		assertTrue(String.valueOf(a), a instanceof CUMain);
		// Confirming writes the sum of all three lines into the order's price, which is read from
		// the store instead of from the screen.
		assertEquals(260, new JSONObject(store.orderJson(id)).getDouble("price"), 0.001);
		// the banner now points at the payment
		expect(app, R.id.text_alert, "1条订单待支付 点击进入最新一条");
		a = app.click(R.id.alertbox);
		assertTrue(String.valueOf(a), a instanceof CUOrderDetailActivity);
		expect(app, R.id.moneyAmount, "￥260");
	}

	@Test
	public void aLineWithoutCategoryShowsOnTheDetailAndItsPriceList() throws Exception {
		AppDriver app = new AppDriver();
		int id = takenOrder();
		// A null category still yields a line: on the detail it reads 待确认 with its note, and on
		// the log page it reads 未确认.
		AppDriver.server().store().addPriceLine(id, null, "远程费", 30, "电话指导");
		login(app, "13800000000");
		app.tab("订单");
		tap(app, "油烟机维修");
		assertEquals("[上门费, 80, 远程费, 30  电话指导  待确认]", AppDriver.texts(app.view(R.id.contentbox)).toString());
		assertTrue(app.click(R.id.top_layout_sure) instanceof CUOrderAmountLogList);
		assertTrue(AppDriver.texts(app.view(R.id.contentbox)).toString(),
				AppDriver.texts(app.view(R.id.contentbox)).contains("30  电话指导  未确认"));
		// the log page visited again keeps one footer
		app.click(R.id.title_two_right);
		app.click(R.id.title_two_left);
		app.click(R.id.title_two_right);
		// Switching the log page's tabs right, left, then right again must leave one footer on the
		// list, not one per visit.
		assertEquals(1, ((ListView) app.view(R.id.data_listview)).getFooterViewsCount());
	}

	@Test
	public void detailConfirmsANewLinePaysTheRestAndTheMoneyLogFollows() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int id = takenOrder();
		login(app, "13800000000");
		app.tab("订单");
		// This pays the 80 visit fee from the balance before any line exists, so the 120 added
		// later is the only amount left to pay.
		app.click(R.id.order_btnB);
		app.click(R.id.pay_amount);
		// The line is added after the payment and before the detail opens, so the detail shows its
		// top button for the unconfirmed line.
		store.addPriceLine(id, "3", "人工费", 120, "");
		tap(app, "油烟机维修");
		// the detail's top button leads to the new line
		assertTrue(app.view(R.id.top_layout_sure).isShown());
		assertTrue(app.click(R.id.top_layout_sure) instanceof CUOrderAmountLogList);
		app.click(R.id.btn_submit);
		expect(app, R.id.order_btn, "支付￥120元");
		assertTrue(app.click(R.id.order_layout) instanceof CUPaySelectActivity);
		// Primes the Alipay task so that the pay_alipay click that follows gets a paid answer.
		PayTask.answerNextPaid();
		app.click(R.id.pay_alipay);
		// the money log shows what the server has booked, and catches up on a pull
		app.click(R.id.order_pricebox);
		app.click(R.id.title_two_right);
		ListView log = (ListView) app.view(R.id.data_listview);
		// Until the store completes the Alipay payment, only the balance row is booked. Completing
		// it with the last payment number then lets a pull fetch the second row.
		expect(app, R.id.proj_text, "余额支付￥80");
		assertEquals(1, rows(log));
		store.completePayment(store.lastPaymentNo("13800000000"));
		pull(app, R.id.data_listview);
		assertEquals(2, rows(log));
		expect(app, R.id.proj_text, "支付宝支付￥120");
	}
}
