/*
 * Checks an order's detail screen by staging orders through the test server's store and driving
 * the app's screens. The first test posts an install order with a photo through the UI. The store
 * then prices it, gives it to a master and adds an unconfirmed price line. The test then reads the
 * step text, master card, price lines and buttons, and opens the photo full screen. The second
 * test starts from a paid logistics order, enters the shipment, then picks a hub, checking the
 * step text after each action.
 */
package com.evrorix.ui;

import static com.evrorix.ui.PostOrderTest.addPhoto;
import static com.evrorix.ui.PostOrderTest.expect;
import static com.evrorix.ui.PostOrderTest.login;
import static com.evrorix.ui.PostOrderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.evrorix.AppDriver;
import com.evrorix.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J10: an order's detail screen: step bar, master's card, price lines, photos and its actions. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	@Test
	public void detailShowsStepsMasterPriceLinesAndPhotos() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		login(app, "13800000000");
		// an order posted in the app with a photo, priced by the platform and taken by a master
		app.click(R.id.installOrder);
		app.click(R.id.input_product_layout);
		app.type(R.id.class_name, "蒸饭柜");
		app.click(R.id.btn_submit);
		addPhoto(app, false);
		app.click(R.id.input_save_btn);
		app.click(R.id.top_layout_back);
		// The id is known only to the server, so it is read back after the post screen closes;
		// get(0) takes this post to be the account's first order.
		int id = store.orderIds("13800000000").get(0);
		store.dispatchOrder(id, 80);
		store.masterTake(id, "13900000001");
		// The line is added after the master takes the order and stays unconfirmed, which the
		// trailing 待确认 and the shown top button rely on.
		store.addPriceLine(id, "3", "人工费", 50, "更换阀门");
		app.tab("订单");
		Activity a = tap(app, "安装:蒸饭柜");
		assertTrue(String.valueOf(a), a instanceof CUOrderDetailActivity);
		expect(app, R.id.setp_msg, "订单发布成功，等待您支付上门费到平台");
		expect(app, R.id.item_masterName, "服务师傅：王师傅");
		expect(app, R.id.item_masterProminfo, "实名 保证金500 历史完成36单");
		List<String> texts = AppDriver.texts(app.view(R.id.contentbox));
		// 80 comes from dispatchOrder's visit fee and 50 from the added line, with its note and
		// state.
		assertEquals("[上门费, 80, 人工费, 50  更换阀门  待确认]", texts.toString());
		// the unconfirmed line brings up the top button; with a master on it no cancelling
		assertTrue(app.view(R.id.top_layout_sure).isShown());
		assertTrue(app.view(R.id.view_msg).isShown());
		assertFalse(app.view(R.id.agreementFail).isShown());
		// the photo opens full screen
		ViewPager pager = (ViewPager) app.view(R.id.img_layout);
		pager.getChildAt(0).performClick();
		a = app.settle();
		assertTrue(String.valueOf(a), a instanceof PhotosActivity);
		// The full-screen screen must receive the same photo URL the server stored for the order.
		String photo = new JSONObject(store.orderJson(id)).getString("productImages");
		assertEquals(photo, a.getIntent().getStringArrayExtra("urlArray")[0]);
	}

	@Test
	public void logisticsOrderShipsAndArrivesFromTheDetail() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int id = ShippingTest.paidLogisticsOrder(app);
		tap(app, "冷柜送货安装");
		expect(app, R.id.setp_msg, "等待您发货");
		expect(app, R.id.order_btn, "发货");
		Activity a = app.click(R.id.order_layout);
		assertTrue(String.valueOf(a), a instanceof CUInputHubConfirm);
		app.type(R.id.input_orderNo, "SF2002");
		app.type(R.id.input_count, "2");
		a = app.click(R.id.input_save_btn);
		assertTrue(String.valueOf(a), a instanceof CUOrderDetailActivity);
		expect(app, R.id.setp_msg, "等待到货");
		expect(app, R.id.order_btn, "已到货");
		a = app.click(R.id.order_layout);
		assertTrue(String.valueOf(a), a instanceof CUhubList);
		tap(app, "福田物流点");
		// The hub is confirmed through a dialog choice; only then does the success toast show and
		// the step move to the master's receipt.
		AppDriver.pick("选择");
		app.settle();
		assertEquals("设置成功！", AppDriver.lastToast());
		expect(app, R.id.setp_msg, "等待师傅收货");
		// The picked hub is recorded on the server's order, not only on screen.
		assertEquals(2, new JSONObject(store.orderJson(id)).getInt("hubID"));
	}
}
