/*
 * Four tests edit a draft order created in the store, opening it from the orders tab's edit button
 * and moving through CUInput, CUInputUser and CUInputHub. The first test adds and picks a product,
 * fills all three steps, and saves a draft with status 0. It then reopens that draft and publishes
 * it with status 1. The second test checks each step's field messages, the third checks that
 * deleted photos are not sent, and the fourth checks that a gallery picture is refused while
 * external storage is unavailable. Results are read back from the store as JSON.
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
import android.os.Environment;

import com.evrorix.AppDriver;
import com.evrorix.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** J9: a draft order finished through the three-step wizard from the orders list's edit button. */
@RunWith(RobolectricTestRunner.class)
public class DraftOrderTest {

	@Test
	public void draftIsSavedThenPublishedThroughTheWizard() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		// The store's draft is what makes the list's second button read 编辑.
		int id = store.hotlineDraft("13800000000", 5, "冷柜不制冷", false);
		login(app, "13800000000");
		app.tab("订单");
		expect(app, R.id.order_btnB, "编辑");
		Activity a = app.click(R.id.order_btnB);
		assertTrue(String.valueOf(a), a instanceof CUInput);
		expect(app, R.id.input_title, "冷柜不制冷");
		// step 1: a product added to the user's products (saved after a re-login) and picked from the list
		a = app.click(R.id.input_product_layout);
		assertTrue(String.valueOf(a), a instanceof CUProductList);
		a = app.click(R.id.top_layout_sure);
		assertTrue(String.valueOf(a), a instanceof CUProductActivity);
		// The two dialog picks are stored on the product as businessClassID 5 and wantInstall 1,
		// as checked below.
		app.click(R.id.productBigClass_layout);
		AppDriver.pick("维修");
		app.click(R.id.productInstall_layout);
		AppDriver.pick("是");
		app.type(R.id.productName, "立式冷柜");
		app.type(R.id.productBrand, "冰峰");
		addPhoto(app, true);
		// Sessions are dropped just before saving, so the save succeeds only if the app gets a new
		// session.
		store.dropSessions();
		assertEquals("保存成功", clickForToast(app, R.id.input_save_btn));
		JSONObject p = new JSONObject(store.lastProductJson("13800000000"));
		// Joining four fields into one string lets a single assertion show all of them when it
		// fails.
		assertEquals("立式冷柜 冰峰 5 1", p.getString("productName") + " " + p.getString("brandNames") + " "
				+ p.getInt("businessClassID") + " " + p.getInt("wantInstall"));
		// The photo added on the product screen is stored under /need/.
		assertTrue(p.getString("productImages"), p.getString("productImages").contains("/need/"));
		a = app.click(R.id.top_layout_back);
		assertTrue(String.valueOf(a), a instanceof CUProductList);
		// Picking the saved product returns to step 1 and copies its name into both the product
		// field and the title.
		a = tap(app, "立式冷柜");
		assertTrue(String.valueOf(a), a instanceof CUInput);
		expect(app, R.id.input_product, "立式冷柜");
		expect(app, R.id.input_title, "立式冷柜");
		app.click(R.id.input_class_layout);
		AppDriver.pick("上门维修");
		app.click(R.id.input_tran_layout);
		AppDriver.pick("有物流");
		app.type(R.id.input_Number, "2");
		addPhoto(app, false);
		a = app.click(R.id.input_save_btn);
		// Step 1 now passes its checks and moves on to the contact step.
		assertTrue(String.valueOf(a), a instanceof CUInputUser);
		// step 2: contact defaults to the profile
		expect(app, R.id.input_name, "张三");
		app.type(R.id.input_clientFloor, "3");
		a = app.click(R.id.input_save_btn);
		assertTrue(String.valueOf(a), a instanceof CUInputHub);
		// step 3: the shipment of a logistics order, saved as a draft
		app.type(R.id.input_orderNo, "SF1001");
		app.type(R.id.input_count, "2");
		a = app.click(R.id.input_save_btn);
		// Saving step 3 without publishing ends on the success screen as a draft.
		assertTrue(String.valueOf(a), a instanceof CUSucessActivity);
		assertTrue(AppDriver.texts(a.getWindow().getDecorView()).contains("保存成功！"));
		JSONObject o = new JSONObject(store.orderJson(id));
		// The picks above are stored as classID 501 for 上门维修 and hasTran 1 for 有物流, with the typed
		// count of 2.
		assertEquals(0, o.getInt("status"));
		assertEquals(501, o.getInt("classID"));
		assertEquals(1, o.getInt("hasTran"));
		assertEquals(2, o.getInt("productCount"));
		assertEquals("立式冷柜", o.getString("productSubNames"));
		assertEquals("3", o.getString("clientFloor"));
		assertEquals("SF1001", o.getString("tranOrderID"));
		// The order's images start with the product's images and a comma, followed by the step-1
		// photo stored under /product/.
		assertTrue(o.getString("productImages"), o.getString("productImages").startsWith(p.getString("productImages") + ",")
				&& o.getString("productImages").contains("/product/"));

		// back on the orders list the draft is edited again and published from step 3
		a = app.click(R.id.btn_submit);
		assertTrue(String.valueOf(a), a instanceof CUMain);
		expect(app, R.id.order_btnB, "编辑");
		a = app.click(R.id.order_btnB);
		expect(app, R.id.input_save_btn, "提交修改");
		// Tapping the step label jumps straight to step 3 with the shipment number kept.
		a = tap(app, "3 物流信息");
		assertTrue(String.valueOf(a), a instanceof CUInputHub);
		expect(app, R.id.input_orderNo, "SF1001");
		a = app.click(R.id.input_send_btn);
		assertTrue(AppDriver.texts(a.getWindow().getDecorView()).contains("发布成功！"));
		// Publishing moves the order from status 0 to status 1.
		assertEquals(1, new JSONObject(store.orderJson(id)).getInt("status"));
	}

	@Test
	public void eachStepChecksItsFields() throws Exception {
		AppDriver app = new AppDriver();
		int id = AppDriver.server().store().hotlineDraft("13800000000", 5, "油烟机安装", false);
		login(app, "13800000000");
		app.tab("订单");
		expect(app, R.id.order_btnB, "编辑");
		app.click(R.id.order_btnB);
		// a new trade clears the type picked for the old one
		app.click(R.id.input_orderClass_layout);
		AppDriver.pick("安装");
		assertEquals("类型没有选择！", clickForToast(app, R.id.input_save_btn));
		app.click(R.id.input_class_layout);
		AppDriver.pick("上门安装");
		// Step 1 checks title, count and photo in that order, and each refusal stops the save
		// before the next check.
		app.type(R.id.input_title, "");
		assertEquals("请填写订单的标题！", clickForToast(app, R.id.input_save_btn));
		app.type(R.id.input_title, "油烟机安装");
		app.type(R.id.input_Number, "");
		assertEquals("请填写商品的数量！", clickForToast(app, R.id.input_save_btn));
		app.type(R.id.input_Number, "1");
		assertEquals("必须上传图片！", clickForToast(app, R.id.input_save_btn));
		addPhoto(app, true);
		app.click(R.id.input_save_btn);
		app.type(R.id.input_clientFloor, "");
		assertEquals("请输入客户楼层！", clickForToast(app, R.id.input_save_btn));
		// With both floor and name empty, the name message is shown, so the name is checked first.
		app.type(R.id.input_name, "");
		assertEquals("请输入客户姓名！", clickForToast(app, R.id.input_save_btn));
		app.type(R.id.input_name, "赵六");
		app.type(R.id.input_clientFloor, "5");
		Activity a = app.click(R.id.input_save_btn);
		assertTrue(String.valueOf(a), a instanceof CUInputHub);
		// the shipment part opened on an order without logistics needs a receiver
		app.click(R.id.addHub_layout);
		app.type(R.id.input_name, "");
		assertEquals("请输入收货人姓名！", clickForToast(app, R.id.input_save_btn));
		app.type(R.id.input_name, "赵六");
		// a photo sent after the session ran out is uploaded again as a shipment photo
		AppDriver.server().store().dropSessions();
		addPhoto(app, false);
		app.click(R.id.input_save_btn);
		// The saved order holds the receiver and a shipment photo stored under /hub/.
		JSONObject o = new JSONObject(AppDriver.server().store().orderJson(id));
		assertEquals(1, o.getInt("hasTran"));
		assertEquals("赵六", o.getString("receiptName"));
		assertTrue(o.getString("showImgs"), o.getString("showImgs").contains("/hub/"));
	}

	@Test
	public void deletedPhotosAreNotSentAgain() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int id = store.hotlineDraft("13800000000", 5, "冷柜送货", true);
		login(app, "13800000000");
		app.tab("订单");
		expect(app, R.id.order_btnB, "编辑");
		app.click(R.id.order_btnB);
		// The photo saved here is the only one, so deleting index 0 below leaves none.
		addPhoto(app, true);
		Activity a = app.click(R.id.input_save_btn);
		assertTrue(String.valueOf(a), a instanceof CUInputUser);
		// back at step 1 the saved photo is deleted: there is none left to save
		a = app.click(R.id.step1);
		assertTrue(String.valueOf(a), a instanceof CUInput);
		deletePhoto(app, 0);
		assertEquals("必须上传图片！", clickForToast(app, R.id.input_save_btn));
		// step 3: a shipment photo deleted after a failed check is not sent
		app.current().onBackPressed();
		app.settle();
		app.type(R.id.input_clientFloor, "2");
		a = app.click(R.id.input_save_btn);
		assertTrue(String.valueOf(a), a instanceof CUInputHub);
		// The photo is added, the save is refused, and the photo is then deleted, so showImgs must
		// end up empty.
		addPhoto(app, false);
		app.type(R.id.input_name, "");
		assertEquals("请输入收货人姓名！", clickForToast(app, R.id.input_save_btn));
		deletePhoto(app, 0);
		app.type(R.id.input_name, "赵六");
		a = app.click(R.id.input_save_btn);
		assertTrue(String.valueOf(a), a instanceof CUSucessActivity);
		assertEquals("", new JSONObject(store.orderJson(id)).getString("showImgs"));
	}

	@Test
	public void aGalleryPictureWithoutStorageIsRefused() throws Exception {
		AppDriver app = new AppDriver();
		AppDriver.server().store().hotlineDraft("13800000000", 5, "冷柜不制冷", false);
		login(app, "13800000000");
		app.tab("订单");
		expect(app, R.id.order_btnB, "编辑");
		Activity a = app.click(R.id.order_btnB);
		ImageScreensTest.installPhoneApps();
		// With external storage in an unknown state, the gallery result is refused with the sdcard
		// message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		// The message is read from resources before the picker changes the front activity.
		String refused = a.getString(R.string.sdcard_error);
		app.view(R.id.up_file_layout).performClick();
		AppDriver.pick("从相册选择");
		ImageScreensTest.gallery(app);
		assertEquals(refused, AppDriver.lastToast());
		// The refusal keeps the user on the same screen.
		assertTrue(String.valueOf(app.current()), app.current() instanceof CUInput);
		// and on the product screen
		app.click(R.id.input_product_layout);
		a = app.click(R.id.top_layout_sure);
		assertTrue(String.valueOf(a), a instanceof CUProductActivity);
		// Clearing toasts first keeps the second check from passing on the first toast.
		org.robolectric.shadows.ShadowToast.reset();
		app.view(R.id.up_file_layout).performClick();
		AppDriver.pick("从相册选择");
		ImageScreensTest.gallery(app);
		assertEquals(refused, AppDriver.lastToast());
		assertTrue(String.valueOf(app.current()), app.current() instanceof CUProductActivity);
	}
}
