package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evrorix.AppDriver;
import com.evrorix.service.UserUIService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J8: post a repair or installation order from the home page, and the input screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class PostOrderTest {

	@Test
	public void repairOrderWithQuestionAddressAndPhotoOpensItsDetail() throws Exception {
		AppDriver app = new AppDriver();
		// The location is set before login and the service run, because the service reads it then;
		// the lat and lng asserted at the end come from these values.
		locateAt(22.54, 113.95);
		login(app, "13800000000");
		// Runs the service the login asked for; without this step the location above is never
		// read.
		runService(app);
		Activity a = app.click(R.id.repairOrder);
		assertTrue(String.valueOf(a), a instanceof CUInputNew);
		expect(app, R.id.input_name, "张三");
		expect(app, R.id.input_tel, "13800000000");
		// product: category row with children → sub-category → back with the question picker
		a = app.click(R.id.input_product_layout);
		assertTrue(String.valueOf(a), a instanceof CUClassSelect);
		// the data file's 热水器 has no sub-categories: it is left out, and the categories after it listed
		List<String> texts = AppDriver.texts(a.getWindow().getDecorView());
		assertTrue(texts.toString(), !texts.contains("热水器") && texts.contains("制冷设备") && texts.contains("排烟设备"));
		a = tap(app, "炉灶");
		assertTrue(String.valueOf(a), a instanceof CUClassSubSelect);
		a = tap(app, "燃气灶");
		assertTrue(String.valueOf(a), a instanceof CUInputNew);
		// The title is the order kind, a colon and the sub-category: 维修 and 燃气灶 give 维修:燃气灶.
		expect(app, R.id.input_title, "维修:燃气灶");
		app.click(R.id.selectQuestion);
		AppDriver.pick("不点火");
		// address: typed on the map screen, coordinates from the location service
		a = app.click(R.id.input_address_layout);
		assertTrue(String.valueOf(a), a instanceof com.evrorix.map.MapActivity);
		app.type(R.id.map_layout_address, "深圳市南山区科技园1号");
		app.click(R.id.top_layout_sure);
		expect(app, R.id.input_address, "深圳市南山区科技园1号");
		// This upload is what makes img_layout show on the detail and puts a /product/ path into
		// productImages.
		addPhoto(app, true);
		a = app.click(R.id.input_save_btn);
		assertTrue(String.valueOf(a), a instanceof CUSucessActivity);
		assertTrue(AppDriver.texts(a.getWindow().getDecorView()).contains("订单发布成功，请等待师傅报价！"));
		a = app.click(R.id.btn_submit);
		assertTrue(String.valueOf(a), a instanceof CUOrderDetailActivity);
		assertTrue(AppDriver.texts(a.getWindow().getDecorView()).toString(),
				AppDriver.texts(a.getWindow().getDecorView()).contains("维修:燃气灶"));
		assertTrue(a.findViewById(R.id.img_layout).isShown());
		// and on the orders tab
		a = app.click(R.id.top_layout_back);
		assertTrue(String.valueOf(a), a instanceof CUMain);
		app.tab("订单");
		expect(app, R.id.order_title, "维修:燃气灶");

		// The test posts one order for this account, so the first listed id is taken as that
		// order.
		int id = AppDriver.server().store().orderIds("13800000000").get(0);
		JSONObject o = new JSONObject(AppDriver.server().store().orderJson(id));
		assertEquals(5, o.getInt("orderClass"));
		assertEquals("燃气灶", o.getString("productNames"));
		// Compared trimmed, so whitespace around the picked question does not matter.
		assertEquals("不点火", o.getString("orderDetail").trim());
		assertEquals("深圳市南山区科技园1号", o.getString("address"));
		// lat and lng are stored as text; they are parsed and compared within 1e-6.
		assertEquals(22.54, Double.parseDouble(o.getString("lat")), 1e-6);
		assertEquals(113.95, Double.parseDouble(o.getString("lng")), 1e-6);
		assertTrue(o.getString("productImages"), o.getString("productImages").contains("/product/"));
		// With a single photo, productLogo must hold the same value as productImages.
		assertEquals(o.getString("productImages"), o.getString("productLogo"));
	}

	@Test
	public void inputScreenChecksEachFieldInTurn() {
		AppDriver app = new AppDriver();
		login(app, "13800000000");
		app.click(R.id.installOrder);
		// Each field is emptied and then fixed in the order the screen checks them, so each toast
		// is the first failing check; reordering these steps changes which message appears.
		app.type(R.id.input_name, "");
		assertEquals("请输入姓名！", save(app));
		app.type(R.id.input_name, "王五");
		app.type(R.id.input_tel, "");
		assertEquals("请输入手机号码！", save(app));
		// Five digits pass the empty check and fail the number check.
		app.type(R.id.input_tel, "12345");
		assertEquals("手机号码不正确！", save(app));
		app.type(R.id.input_tel, "13812345678");
		// as for a profile without a work address
		((TextView) app.view(R.id.input_address)).setText("");
		assertEquals("联系地址没有选择！", save(app));
		((TextView) app.view(R.id.input_address)).setText("深圳市福田区1号");
		app.type(R.id.input_title, "");
		assertEquals("订单的标题不能为空！", save(app));
		app.type(R.id.input_title, "安装");
		// With the title set, the product is the only check left before saving.
		assertEquals("产品没有选择！", save(app));
		// a typed product name goes back as the product
		app.click(R.id.input_product_layout);
		// The product screen has its own empty-name check, with its own toast.
		app.type(R.id.class_name, "");
		assertEquals("请输入类别名称！", clickForToast(app, R.id.btn_submit));
		app.type(R.id.class_name, "蒸饭柜");
		app.click(R.id.btn_submit);
		// The typed name is put after the order kind: 安装 becomes 安装:蒸饭柜.
		expect(app, R.id.input_title, "安装:蒸饭柜");
		assertTrue(app.click(R.id.input_save_btn) instanceof CUSucessActivity);
		int id = AppDriver.server().store().orderIds("13800000000").get(0);
		assertTrue(AppDriver.server().store().orderJson(id).contains("蒸饭柜"));
	}

	private static String save(AppDriver app) {
		return clickForToast(app, R.id.input_save_btn);
	}

	static String clickForToast(AppDriver app, int id) {
		// The shadow's toasts are cleared first, so the result can only be a toast this click
		// raised.
		org.robolectric.shadows.ShadowToast.reset();
		app.click(id);
		return AppDriver.lastToast();
	}

	// ------------------------------------------------------------ glue shared by the order tests

	static Activity login(AppDriver app, String account) {
		// Every account in these tests uses the password 123456; a login that does not reach
		// CUMain fails here.
		Activity a = app.login(account, "123456");
		assertTrue(String.valueOf(a), a instanceof CUMain);
		return a;
	}

	/** Runs the background service the login asked for, as Android would; it reads the location. */
	static void runService(AppDriver app) {
		Intent service;
		// Drains the queue of started services; any other service is taken off the queue and
		// skipped.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (UserUIService.class.getName().equals(service.getComponent().getClassName())) {
				// The service's create and start are run here: 0 is the flags and 1 the start id.
				Robolectric.buildService(UserUIService.class, service).create().startCommand(0, 1);
			}
		}
		// Lets what the service posted run before the test goes on.
		app.settle();
	}

	/** The position the device's location provider holds. */
	static void locateAt(double lat, double lng) {
		Application ctx = RuntimeEnvironment.getApplication();
		// Both permissions are granted, so a check for either of them passes.
		shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Stamped with the current time; a new Location otherwise has time 0.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/**
	 * Asserts the text of a view of the current screen, letting the app settle a few more times
	 * while it differs (a reloaded list row is laid out a frame after its data).
	 */
	static void expect(AppDriver app, int id, String expected) {
		// At most 10 extra settles; after that the assertion reports the last text seen.
		for (int i = 0; i < 10 && !expected.equals(text(app, id)); i++) {
			app.settle();
		}
		assertEquals(expected, text(app, id));
	}

	private static String text(AppDriver app, int id) {
		View v = app.current().findViewById(id);
		// null when the view is not on the current screen, so expect keeps settling instead of
		// throwing.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** Clicks the visible text (or the clickable view holding it) on the current screen. */
	static Activity tap(AppDriver app, String text) {
		View v = find(app.current().getWindow().getDecorView(), text);
		assertNotNull("no '" + text + "' on " + app.current(), v);
		// Climbs to the nearest ancestor with a click listener; if there is none, the top view is
		// clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		// The screen shown after the click, which may be a new activity.
		return app.settle();
	}

	private static View find(View v, String text) {
		// Only shown views match, so hidden copies of the text are passed over; the first match in
		// depth-first order wins.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Deletes the photo at the index of the current screen's photo grid. */
	static void deletePhoto(AppDriver app, int index) {
		GridView grid = (GridView) app.view(R.id.up_img_gridview);
		// Builds the cell's view for the click; the position also serves as the id.
		grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
		AppDriver.pick("删除图片");
	}

	/**
	 * Adds a photo on the current screen: its upload button, camera or gallery answered as Android
	 * would (the camera writes the file the screen named, the gallery hands back a picture's uri), then
	 * the rotate screen's done button, which hands the picture back for upload.
	 */
	static Activity addPhoto(AppDriver app, boolean camera) throws Exception {
		ImageScreensTest.installPhoneApps();
		app.view(R.id.up_file_layout).performClick();
		AppDriver.pick(camera ? "拍照" : "从相册选择");
		if (camera) {
			ImageScreensTest.camera(app);
		} else {
			ImageScreensTest.gallery(app);
		}
		Activity a = app.current();
		assertTrue(String.valueOf(a), a instanceof RotaPictureActivity);
		// The screen that the done button leads back to.
		return app.click(R.id.top_layout_sure);
	}
}
