/*
 * Drives the real-name verification screen under AppDriver: it logs in, opens the 我的 tab's
 * authentication row, fills in the name and ID number, adds ID photos through the rotate screen
 * and submits. One test follows a successful submission into the server's stored user data. The
 * other walks through each validation toast in turn, a gallery pick with no external storage, and
 * the server's refusal once the account is verified.
 */
package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** J22: real-name verification from the user centre, with ID photos from the camera and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

	/**
	 * Every account here uses the password 123456. The click on the authentication row is the last
	 * step, so the caller sees whatever screen or toast that row leads to.
	 */
	static void open(AppDriver app, String account) {
		app.login(account, "123456");
		app.tab("我的");
		app.click(R.id.layout_authentication);
	}

	/** Adds an ID photo: 拍照 or 从相册选择, then 完成 on the rotate screen. */
	static void addPhoto(AppDriver app, String source) throws Exception {
		app.click(R.id.up_file_layout);
		// pick only taps the row and idles the main looper. The camera or gallery helper then
		// supplies the picture, and the rotate screen must be on top before the photo is turned
		// and confirmed.
		AppDriver.pick(source);
		if (source.equals("拍照")) {
			ImageScreensTest.camera(app);
		} else {
			ImageScreensTest.gallery(app);
		}
		assertTrue(app.current() instanceof RotaPictureActivity);
		app.click(R.id.rota_right);
		app.click(R.id.top_layout_sure);
	}

	@Test
	public void submitsNameNumberAndPhotosForReview() throws Exception {
		AppDriver app = new AppDriver();
		ImageScreensTest.installPhoneApps();
		open(app, "13800000000");
		assertTrue(app.current() instanceof CUAuthenticationActivity);
		// the sample photo
		assertTrue(app.click(R.id.top_layout_sure) instanceof CUShowImage);
		assertNotNull(((ImageView) app.view(R.id.imgobj)).getDrawable());
		// Settling after back closes the sample viewer, so the form is on top again before
		// anything is typed into it.
		app.current().onBackPressed();
		app.settle();

		app.type(R.id.input_userName, "张三");
		app.type(R.id.input_userCode, "44030419900101123X");
		addPhoto(app, "拍照");
		addPhoto(app, "从相册选择");
		GridView grid = (GridView) app.view(R.id.up_img_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// a photo opens in the viewer
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		AppDriver.pick("查看图片");
		assertTrue(app.settle() instanceof PhotosActivity);
		// Item 1 is the second of two photos, so the viewer's counter reads 2/2.
		assertTrue(AppDriver.texts(app.current().getWindow().getDecorView()).contains("2/2"));
		app.click(R.id.top_layout_back);

		app.click(R.id.input_save_btn);
		assertEquals("提交成功！请耐心等待管理员审核", AppDriver.lastToast());
		assertTrue(app.current() instanceof CUMain);
		assertEquals("审核中", ((TextView) app.view(R.id.txt_authentication)).getText().toString());
		JSONObject amount = new JSONObject(AppDriver.server().store().loginData("13800000000")).getJSONObject("userAmount");
		assertEquals("44030419900101123X", amount.getString("cardID"));
		assertEquals(2, amount.getString("cardImages").split(",").length);
		app.click(R.id.layout_authentication);
		assertEquals("管理员正在审核，请耐心等待！", AppDriver.lastToast());
	}

	@Test
	public void checksBeforeAndAfterSubmitting() throws Exception {
		AppDriver app = new AppDriver();
		ImageScreensTest.installPhoneApps();
		open(app, "13800000000");
		app.click(R.id.input_save_btn);
		assertEquals("真实姓名没有填写！", AppDriver.lastToast());
		app.type(R.id.input_userName, "张三");
		app.click(R.id.input_save_btn);
		assertEquals("身份证号没有填写！", AppDriver.lastToast());
		// Ten digits pass the empty check. The format check runs after the photo check, so its
		// toast appears only once a photo exists.
		app.type(R.id.input_userCode, "4403041990");
		app.click(R.id.input_save_btn);
		assertEquals("必须上传身份证照片！", AppDriver.lastToast());
		// a picture from the gallery while the phone has no storage for the edited copy
		String storage = Environment.getExternalStorageState();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		app.click(R.id.up_file_layout);
		AppDriver.pick("从相册选择");
		ImageScreensTest.gallery(app);
		assertEquals("存储卡不可用！", AppDriver.lastToast());
		assertTrue(app.current() instanceof CUAuthenticationActivity);
		ShadowEnvironment.setExternalStorageState(storage);
		addPhoto(app, "拍照");
		app.click(R.id.input_save_btn);
		assertEquals("身份证号填写不正确！", AppDriver.lastToast());

		// meanwhile the platform has verified the account: the server refuses, the screen says so and stays
		AppDriver.server().store().reviewIdentity("13800000000", true);
		app.type(R.id.input_userCode, "440304199001011234");
		app.click(R.id.input_save_btn);
		assertEquals("您已认证过了！", AppDriver.lastToast());
		assertTrue(app.current() instanceof CUAuthenticationActivity);

		// a verified account is told so in the user centre
		app = new AppDriver();
		open(app, "13800000001");
		assertEquals("您已认证过了！", AppDriver.lastToast());
		assertTrue(app.current() instanceof CUMain);
	}
}
