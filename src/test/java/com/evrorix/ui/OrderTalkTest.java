package com.evrorix.ui;

import static com.evrorix.ui.OrderListTest.expectOnPage;
import static com.evrorix.ui.OrderListTest.pull;
import static com.evrorix.ui.PostOrderTest.clickForToast;
import static com.evrorix.ui.PostOrderTest.expect;
import static com.evrorix.ui.PostOrderTest.login;
import static com.evrorix.ui.PostOrderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.evrorix.AppDriver;
import com.evrorix.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: feedback on an order, price talks, asking to end the contract, and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class OrderTalkTest {

	/** Opens the detail screen of the account's only order from the orders tab. */
	private static void openDetail(AppDriver app, String title) {
		login(app, "13800000000");
		app.tab("订单");
		// Fails if the tapped row opens anything but the detail screen.
		assertTrue(tap(app, title) instanceof CUOrderDetailActivity);
	}

	/**
	 * Opens the detail screen's floating menu and picks one of its items, whose click animation
	 * opens the screen when it ends. Robolectric's animation runner does not carry this animation
	 * to its end, so the test plays it out, as the screen would.
	 */
	private static Activity menu(AppDriver app, int item) {
		assertTrue(app.view(R.id.omenu).isShown());
		app.click(R.id.omenu);
		assertTrue(app.view(item).isShown());
		app.click(item);
		Animation click = app.view(item).getAnimation();
		long now = SystemClock.uptimeMillis();
		// The first call starts the animation at now. The second lands past its duration, which
		// ends it and fires its end listener.
		click.getTransformation(now, new Transformation());
		// Adding 1 puts the time strictly past the end.
		click.getTransformation(now + click.computeDurationHint() + 1, new Transformation());
		return app.settle();
	}

	@Test
	public void feedbackAndPriceTalksGoToTheServer() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int id = store.hotlineDraft("13800000000", 5, "油烟机维修", false);
		store.dispatchOrder(id, 80);
		store.masterTake(id, "13900000001");
		openDetail(app, "油烟机维修");
		// feedback from the bottom bar
		assertTrue(app.click(R.id.questAdd) instanceof CUOrderSubmitActivity);
		String empty = RuntimeEnvironment.getApplication().getString(R.string.feedback_content_null);
		// The refusal of empty feedback is the app's own string, read from resources.
		assertEquals(empty, clickForToast(app, R.id.feedback_submit));
		app.type(R.id.feedback_edit, "师傅迟到了一小时");
		assertEquals("反馈已提交，我们会尽快处理", clickForToast(app, R.id.feedback_submit));
		assertTrue(app.current() instanceof CUOrderDetailActivity);
		// a price change through the menu, checked field by field
		assertTrue(menu(app, R.id.order_price) instanceof CUOrderUpPriceActivity);
		// The checks run in this order and stop at the first failure, so each toast needs every
		// field before it filled.
		assertEquals("费用类型没有选择！", clickForToast(app, R.id.feedback_submit));
		app.click(R.id.input_class_layout);
		AppDriver.pick("人工费");
		expect(app, R.id.input_detail, "人工费");
		assertEquals("增减金额没有填写", clickForToast(app, R.id.feedback_submit));
		app.type(R.id.input_price, "一百");
		assertEquals("增减金额填写不正确", clickForToast(app, R.id.feedback_submit));
		app.type(R.id.input_price, "100");
		// Picking 人工费 put that word into the reason field, so the field is cleared to reach the
		// reason check.
		app.type(R.id.input_detail, "");
		assertEquals("增减原因没有填写", clickForToast(app, R.id.feedback_submit));
		app.type(R.id.input_detail, "多换了一个阀门");
		assertEquals("改价申请已提交，请等待师傅确认", clickForToast(app, R.id.feedback_submit));
		// the master agrees: the line shows on the detail after a pull
		store.answerInteraction(store.lastInteraction(id), true);
		pull(app, R.id.refresh_view);
		assertEquals("[上门费, 80, 人工费, 100  多换了一个阀门]", AppDriver.texts(app.view(R.id.contentbox)).toString());
		// The total is the 80 visit fee plus the 100 added.
		assertEquals(180, new JSONObject(store.orderJson(id)).getDouble("price"), 0.001);
	}

	@Test
	public void endingTheContractNeedsAReasonAndTheMastersYes() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int id = store.hotlineDraft("13800000000", 5, "油烟机维修", false);
		store.dispatchOrder(id, 80);
		store.masterTake(id, "13900000001");
		openDetail(app, "油烟机维修");
		assertTrue(menu(app, R.id.order_agreement) instanceof CUOrderAgreActivity);
		assertEquals("请输入具体原因！", clickForToast(app, R.id.feedback_submit));
		app.type(R.id.feedback_edit, "师傅联系不上");
		assertEquals("解约申请已提交，请等待师傅确认", clickForToast(app, R.id.feedback_submit));
		// one request at a time
		menu(app, R.id.order_agreement);
		app.type(R.id.feedback_edit, "还是联系不上");
		// A second request is refused while the first is pending, and the screen stays open.
		assertEquals("已有待处理的解约申请", clickForToast(app, R.id.feedback_submit));
		assertTrue(app.current() instanceof CUOrderAgreActivity);
		app.click(R.id.top_layout_back);
		// The last interaction is the first request, since the server took only that one.
		store.answerInteraction(store.lastInteraction(id), true);
		pull(app, R.id.refresh_view);
		expect(app, R.id.setp_msg, "订单已关闭");
		// A closed order hides the floating menu.
		assertFalse(app.view(R.id.menu_layout).isShown());
	}

	@Test
	public void onlyAnUnpaidOrderWithoutMasterCanBeCancelled() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int id = store.hotlineDraft("13800000000", 5, "油烟机维修", false);
		store.dispatchOrder(id, 80);
		openDetail(app, "油烟机维修");
		// Cancelling is offered because the order has a fee but no master and is unpaid.
		app.click(R.id.agreementFail);
		Activity a = app.clickInDialog("确定");
		assertEquals("订单已取消", AppDriver.lastToast());
		assertTrue(String.valueOf(a), a instanceof CUMain);
		// The cancelled order leaves the first page empty.
		expectOnPage(app, R.id.invite_left_listview, "暂无数据！");
		assertEquals(20, new JSONObject(store.orderJson(id)).getInt("mainStatus"));
		// the cancelled order is among the finished ones; a paid one offers no cancelling
		app.click(R.id.title_three_mid);
		expectOnPage(app, R.id.invite_mid_listview, "油烟机维修");
		int paid = store.hotlineDraft("13800000000", 5, "灶台维修", false);
		store.dispatchOrder(paid, 80);
		app.click(R.id.title_three_left);
		// The new order is paid through pay_amount, so the detail that opens belongs to a paid
		// order.
		app.click(R.id.order_btnB);
		app.click(R.id.pay_amount);
		tap(app, "灶台维修");
		assertFalse(app.view(R.id.agreementFail).isShown());
	}
}
