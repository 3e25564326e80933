package com.evrorix.ui;

import static com.evrorix.ui.OrderListTest.pull;
import static com.evrorix.ui.PostOrderTest.clickForToast;
import static com.evrorix.ui.PostOrderTest.expect;
import static com.evrorix.ui.PostOrderTest.login;
import static com.evrorix.ui.PostOrderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.evrorix.AppDriver;
import com.evrorix.server.Store;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAppStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: paying an order from the orders list or its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

	/** An order the platform priced at the visit fee, on the account's orders tab. */
	private static int unpaidOrder(AppDriver app, String account, String title, double fee) {
		Store store = AppDriver.server().store();
		int id = store.hotlineDraft(account, 5, title, false);
		store.dispatchOrder(id, fee);
		// Within the same session, a new order is picked up by a pull on the list instead of a new
		// login.
		if (!(app.current() instanceof CUMain)) {
			login(app, account);
			app.tab("订单");
		} else {
			pull(app, R.id.invite_left_listview);
		}
		// The new order heads the list and offers 支付.
		expect(app, R.id.order_title, title);
		expect(app, R.id.order_btnB, "支付");
		return id;
	}

	@Test
	public void alipayIsUnpaidUntilAlipayAndTheGatewaySayPaid() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int id = unpaidOrder(app, "13800000000", "油烟机维修", 80);
		assertTrue(app.click(R.id.order_btnB) instanceof CUPaySelectActivity);
		// the user leaves Alipay: the pay screen stays
		assertEquals("支付已取消", clickForToast(app, R.id.pay_alipay));
		assertTrue(app.current() instanceof CUPaySelectActivity);
		// The order info sent to Alipay carries the fee as total_fee, 80 here.
		assertTrue(PayTask.lastOrderInfo(), PayTask.lastOrderInfo().contains("total_fee=\"80\""));
		PayTask.answerNextPaid();
		assertEquals("支付成功！", clickForToast(app, R.id.pay_alipay));
		assertTrue(app.current() instanceof CUMain);
		// the order is paid once the gateway tells the server
		expect(app, R.id.order_btnB, "支付");
		store.completePayment(store.lastPaymentNo("13800000000"));
		pull(app, R.id.invite_left_listview);
		expect(app, R.id.order_btnA, "派单中");
		// instalPrice holds the 80 paid once completePayment has run.
		assertEquals(80, new JSONObject(store.orderJson(id)).getDouble("instalPrice"), 0.001);
	}

	@Test
	public void weChatPayHandsTheOrderToWeChatAndIsPaidWhenItSaysSo() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		unpaidOrder(app, "13800000000", "油烟机维修", 80);
		app.click(R.id.order_btnB);
		// the pay screen closes once WeChat has the order; nothing is paid yet
		assertTrue(app.click(R.id.pay_wxpay) instanceof CUMain);
		String payNo = store.lastPaymentNo("13800000000");
		// The prepay id handed to WeChat is the payment number with a wx prefix.
		assertEquals("wx" + payNo, ((PayReq) WXAppStandIn.lastRequest()).prepayId);
		expect(app, R.id.order_btnB, "支付");
		// WeChat's answer comes to its callback screen, which asks for a refresh by hand
		WXAppStandIn.answerPay(0);
		app.settle();
		assertEquals("支付已成功，请手动刷新订单列表！", AppDriver.lastToast());
		// As with Alipay, only the gateway's word to the server marks the order paid.
		store.completePayment(payNo);
		pull(app, R.id.invite_left_listview);
		expect(app, R.id.order_btnA, "派单中");
	}

	@Test
	public void balancePaysOnlyWhatItCovers() throws Exception {
		AppDriver app = new AppDriver();
		// 李四 has 200: an order of 300 offers no balance payment
		unpaidOrder(app, "13800000001", "冷柜维修", 300);
		app.click(R.id.order_btnB);
		// The balance option is hidden when the balance is below the fee: 200 is less than 300.
		assertFalse(app.view(R.id.pay_amount).isShown());
		app.click(R.id.top_layout_back);
		// one of 150 is paid from the balance through its detail screen
		unpaidOrder(app, "13800000001", "灶台维修", 150);
		Activity a = tap(app, "灶台维修");
		expect(app, R.id.moneyAmount, "￥150");
		assertTrue(app.click(R.id.btn_apy) instanceof CUPaySelectActivity);
		assertEquals("支付成功", clickForToast(app, R.id.pay_amount));
		assertTrue(app.current() == a);
		expect(app, R.id.setp_msg, "上门费支付已成功，等待系统派单！");
		// Paying from the balance creates no gateway payment number.
		assertNull(AppDriver.server().store().lastPaymentNo("13800000001"));
		// the screen still holds the balance of the login; the server refuses what is no longer there
		app.click(R.id.top_layout_back);
		unpaidOrder(app, "13800000001", "消毒柜维修", 120);
		app.click(R.id.order_btnB);
		// Paying 150 from 200 leaves 50, short of 120. The screen still offers the balance because
		// it shows the balance from login, so only the server's refusal stops it.
		assertEquals("余额不足", clickForToast(app, R.id.pay_amount));
		assertTrue(app.current() instanceof CUPaySelectActivity);
	}
}
