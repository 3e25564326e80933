/*
 * Walks a logistics order through shipping and arrival. paidLogisticsOrder seeds a draft in the
 * Store, pays its fee of 80 from the balance on the orders tab, and waits until order_btnB reads
 * 发货. The shipping form is then filled and saved, and the store's order JSON shows state 1 and the
 * shipping fields. Picking a hub then moves it to state 2. The form checks name, phone, count and
 * order number in that order, each failing one reported as a toast.
 */
package com.evrorix.ui;

import static com.evrorix.ui.PostOrderTest.addPhoto;
import static com.evrorix.ui.PostOrderTest.clickForToast;
import static com.evrorix.ui.PostOrderTest.deletePhoto;
import static com.evrorix.ui.PostOrderTest.expect;
import static com.evrorix.ui.PostOrderTest.login;
import static com.evrorix.ui.PostOrderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.evrorix.AppDriver;
import com.evrorix.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J14: shipping the goods of a logistics order, then naming the hub where they arrived. */
@RunWith(RobolectricTestRunner.class)
public class ShippingTest {

	/** A paid logistics order waiting for its goods (status 4, state 0), on the orders tab. */
	static int paidLogisticsOrder(AppDriver app) {
		Store store = AppDriver.server().store();
		int id = store.hotlineDraft("13800000000", 51, "冷柜送货安装", true);
		store.dispatchOrder(id, 80);
		login(app, "13800000000");
		app.tab("订单");
		expect(app, R.id.order_btnB, "支付");
		Activity a = app.click(R.id.order_btnB);
		assertTrue(String.valueOf(a), a instanceof CUPaySelectActivity);
		// Pays from the balance; the expect that follows waits until the reloaded row's button
		// reads 发货.
		app.click(R.id.pay_amount);
		expect(app, R.id.order_btnB, "发货");
		return id;
	}

	@Test
	public void goodsAreShippedThenArriveAtAHub() throws Exception {
		AppDriver app = new AppDriver();
		int id = paidLogisticsOrder(app);
		Activity a = app.click(R.id.order_btnB);
		assertTrue(String.valueOf(a), a instanceof CUInputHubConfirm);
		expect(app, R.id.input_name, "张三");
		app.type(R.id.input_orderNo, "SF2002");
		app.type(R.id.input_count, "3");
		app.click(R.id.input_sendDate_layout);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 appears as 05 in the date field.
		d.updateDate(2024, 4, 20);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		expect(app, R.id.input_sendDate, "2024-05-20");
		// A gallery photo this time; its upload path must contain /hub/ in showImgs.
		addPhoto(app, false);
		a = app.click(R.id.input_save_btn);
		assertTrue(String.valueOf(a), a instanceof CUMain);
		JSONObject o = new JSONObject(AppDriver.server().store().orderJson(id));
		assertEquals(1, o.getInt("state"));
		assertEquals("SF2002", o.getString("tranOrderID"));
		assertEquals(3, o.getInt("tranCount"));
		assertEquals("2024-05-20", o.getString("tranSendDate"));
		assertTrue(o.getString("showImgs"), o.getString("showImgs").contains("/hub/"));

		// arrival: pick the hub the goods reached
		expect(app, R.id.order_btnB, "到货");
		a = app.click(R.id.order_btnB);
		assertTrue(String.valueOf(a), a instanceof CUhubList);
		tap(app, "福田物流点");
		// Choosing 福田物流点 gives the order hubID 2 and state 2, and the row's status then reads 待收货.
		AppDriver.pick("选择");
		a = app.settle();
		assertEquals("设置成功", AppDriver.lastToast());
		o = new JSONObject(AppDriver.server().store().orderJson(id));
		assertEquals(2, o.getInt("state"));
		assertEquals(2, o.getInt("hubID"));
		expect(app, R.id.order_btnA, "待收货");
	}

	@Test
	public void shippingFormChecksItsFieldsAndKeepsPhotosAsHubPhotos() throws Exception {
		AppDriver app = new AppDriver();
		paidLogisticsOrder(app);
		app.click(R.id.order_btnB);
		app.type(R.id.input_name, "");
		assertEquals("请输入收货人姓名！", clickForToast(app, R.id.input_save_btn));
		app.type(R.id.input_name, "李工");
		app.type(R.id.input_tel, "");
		assertEquals("请输入收货人手机号码！", clickForToast(app, R.id.input_save_btn));
		app.type(R.id.input_tel, "13811112222");
		// A non-numeric count such as 三 is rejected with the count message.
		app.type(R.id.input_count, "三");
		assertEquals("请输入物流件数！", clickForToast(app, R.id.input_save_btn));
		app.type(R.id.input_count, "1");
		// With the count valid, the order-number check fails next, because input_orderNo was never
		// typed.
		assertEquals("请输入物流单号！", clickForToast(app, R.id.input_save_btn));
		// a photo sent after the session ran out is uploaded again after the new login, still as
		// a hub photo
		AppDriver.server().store().dropSessions();
		addPhoto(app, true);
		app.type(R.id.input_orderNo, "YT3003");
		app.click(R.id.input_save_btn);
		// Index 0 is this account's only order in the test.
		int id = AppDriver.server().store().orderIds("13800000000").get(0);
		String imgs = new JSONObject(AppDriver.server().store().orderJson(id)).getString("showImgs");
		assertTrue(imgs, imgs.contains("/hub/"));
	}

	@Test
	public void aPhotoDeletedAfterAFailedCheckIsNotSent() throws Exception {
		AppDriver app = new AppDriver();
		int id = paidLogisticsOrder(app);
		app.click(R.id.order_btnB);
		addPhoto(app, true);
		assertEquals("请输入物流单号！", clickForToast(app, R.id.input_save_btn));
		// The photo deleted after the failed save must be left out of the next save, so showImgs
		// ends up empty.
		deletePhoto(app, 0);
		app.type(R.id.input_orderNo, "SF2002");
		app.click(R.id.input_save_btn);
		JSONObject o = new JSONObject(AppDriver.server().store().orderJson(id));
		assertEquals(1, o.getInt("state"));
		assertEquals("", o.getString("showImgs"));
	}
}
