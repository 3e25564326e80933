/*
 * Exercises the profile editor end to end. AppDriver logs in, opens the user centre tab and drives
 * the edit screen, and the results are read back from the screen and from the server replacement's
 * store as login JSON. Each test builds its own AppDriver, and editScreenChecks starts a fresh one
 * for its second account.
 */
package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evrorix.AppDriver;
import com.evrorix.map.MapActivity;
import com.evrorix.unit.net.RequestUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** J21: editing the profile from the user centre, and the edit screen's own checks. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoTest {

	/**
	 * Shared by the tests: logs in with the test password, switches to the "我的" tab and clicks the
	 * profile row, then returns the activity that click brings up.
	 */
	static Activity openEdit(AppDriver app, String account) {
		app.login(account, "123456");
		app.tab("我的");
		return app.click(R.id.upUserInfo_layout);
	}

	@Test
	public void editedProfileIsSavedAndShownInTheUserCentre() throws Exception {
		AppDriver app = new AppDriver();
		assertTrue(openEdit(app, "13800000000") instanceof CUUpdateUserInfo);
		app.type(R.id.input_userName, "张小三");
		app.click(R.id.input_sex_layout);
		AppDriver.pick("女");
		// Choosing the address leaves for MapActivity; its sure button brings the typed text back
		// into the edit screen's address field.
		assertTrue(app.click(R.id.input_address_layout) instanceof MapActivity);
		app.type(R.id.map_layout_address, "广东省深圳市福田区车公庙");
		app.click(R.id.top_layout_sure);
		assertEquals("广东省深圳市福田区车公庙", app.text(R.id.input_address));
		app.click(R.id.info_save_btn);
		assertEquals("修改已成功！", AppDriver.lastToast());

		// Name and sex are stored under userInfo, and the address under userLocation as
		// workAddress.
		JSONObject login = new JSONObject(AppDriver.server().store().loginData("13800000000"));
		assertEquals("张小三", login.getJSONObject("userInfo").getString("name"));
		assertEquals("女", login.getJSONObject("userInfo").getString("sex"));
		assertEquals("广东省深圳市福田区车公庙", login.getJSONObject("userLocation").getString("workAddress"));
		// saved: back leaves at once, and the user centre's refresh shows the new name
		assertTrue(app.click(R.id.top_layout_back) instanceof CUMain);
		app.click(R.id.top_layout_back);
		assertEquals("张小三", app.text(R.id.user_name));
	}

	@Test
	public void editScreenChecks() {
		AppDriver app = new AppDriver();
		openEdit(app, "13800000000");
		app.type(R.id.input_userName, "");
		app.click(R.id.info_save_btn);
		assertEquals("请填写您的姓名！", AppDriver.lastToast());
		app.click(R.id.input_address_layout);
		// A lone space counts as no address and gets the same message as an empty one.
		app.type(R.id.map_layout_address, " ");
		app.click(R.id.top_layout_sure);
		assertEquals(app.current().getString(R.string.address_null), AppDriver.lastToast());
		assertTrue(app.click(R.id.top_layout_back) instanceof CUUpdateUserInfo);

		// a verified user (李四, 女) can't change the name; changing the sex to 男 and leaving asks first
		app = new AppDriver();
		openEdit(app, "13800000001");
		assertFalse(app.view(R.id.input_userName).isEnabled());
		assertEquals("女", app.text(R.id.input_sex));
		app.click(R.id.input_sex_layout);
		AppDriver.pick("男");
		app.click(R.id.top_layout_back);
		// 取消 in the leave dialog keeps both the unsaved sex change and the screen; 确定 on the
		// second try drops the change and returns to CUMain.
		app.clickInDialog("取消");
		assertTrue(app.current() instanceof CUUpdateUserInfo);
		app.click(R.id.top_layout_back);
		assertTrue(app.clickInDialog("确定") instanceof CUMain);
	}

	@Test
	public void serviceDataShowsTheSavedItems() {
		// the edit screen's row to it is hidden: the screen is started as that row would
		AppDriver app = new AppDriver();
		Activity a = app.login("13800000000", "123456");
		// Keys and values alternate for the editInfo call, and the assertion takes state 1 as
		// success.
		String[] saved = { "bClassSelect", "5,51", "sClassSelect", "691", "Tag", "十年经验" };
		assertEquals(1, RequestUrl.common(a, "editInfo", saved).getState());
		// A fresh login follows the save, so CUMasterData is opened only after the server holds
		// the saved items.
		app.login("13800000000", "123456");
		app.start(new Intent(app.current(), CUMasterData.class));
		List<String> t = AppDriver.texts(app.current().getWindow().getDecorView());
		assertTrue(t.toString(), t.containsAll(Arrays.asList("维修", "安装", "商用厨具", "十年经验")));
	}
}
