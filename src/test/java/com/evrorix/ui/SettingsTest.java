package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evrorix.AppDriver;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J24: the settings screen, from the home page and the user centre: cache size and clearing,
 * the help and QR images (fetched from downloads.example, which the JVM's hosts file points at
 * the server replacement), the static pages, switching account and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static Activity openSettings(AppDriver app, String account) {
		app.login(account, "123456");
		Activity a = app.click(R.id.btn_set);
		assertTrue(String.valueOf(a), a instanceof SettingActivity);
		return a;
	}

	/** Whether the image at this address was downloaded into the app's image cache. */
	static boolean cached(String url) {
		// Looks for the file that changeImgName names for this url in the image cache.
		return FileUnit.getImgNetPath(RuntimeEnvironment.getApplication(), StringUnit.changeImgName(url)).exists();
	}

	private static void back(AppDriver app, Class<?> page) {
		assertTrue(String.valueOf(app.current()), page.isInstance(app.current()));
		assertTrue(app.click(R.id.top_layout_back) instanceof SettingActivity);
	}

	@Test
	public void settingsPagesImagesAndCache() {
		AppDriver app = new AppDriver();
		openSettings(app, "13800000000");
		// Nothing has been downloaded yet, so the cache size reads 0B.
		assertEquals("0B", app.text(R.id.CountSDSize_layout));
		assertEquals("当前版本：1.0", app.text(R.id.this_version));

		app.click(R.id.setting_layout_about);
		assertEquals("1.0版", app.text(R.id.version_number));
		back(app, AboutAppActivity.class);
		app.click(R.id.setting_layout_guide_center);
		back(app, GuideActivity.class);
		app.click(R.id.setting_layout_agreement);
		back(app, CUAgreementActivity.class);
		app.click(R.id.setting_layout_regist);
		back(app, ProtocolActivity.class);
		app.click(R.id.setting_layout_feedback);
		back(app, FeedBackActivity.class);

		// help: gethelpimgsum gives 3 images; off Wi-Fi the app asks first
		MyApplication.netWorkType = 2;
		app.click(R.id.setting_layout_help);
		// The download prompt is confirmed; the pager below holds the fetched images.
		app.clickInDialog(app.current().getString(R.string.sure));
		ViewPager pager = (ViewPager) app.view(R.id.photos_viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(cached("http://downloads.example/app_Download/userimg/1.png"));
		back(app, PhotosActivity.class);
		app.click(R.id.layout_qr);
		assertTrue(cached("http://downloads.example/app_Download/evrorix.jpg"));
		back(app, PhotosActivity.class);

		// the images fill the cache; clearing empties it (the size is read when the screen opens)
		app.click(R.id.top_layout_back);
		app.click(R.id.btn_set);
		assertFalse("0B".equals(app.text(R.id.CountSDSize_layout)));
		app.click(R.id.setting_layout_clearSD);
		app.clickInDialog(app.current().getString(R.string.sure));
		assertEquals("缓存已成功清空", AppDriver.lastToast());
		assertEquals("0B", app.text(R.id.CountSDSize_layout));
		assertFalse(cached("http://downloads.example/app_Download/evrorix.jpg"));

		// the user centre opens the same settings (Robolectric's TabHost draws no tab buttons, so
		// the "我的" tab is chosen as its button would choose it)
		app.click(R.id.top_layout_back);
		((FragmentTabHost) app.view(android.R.id.tabhost)).setCurrentTabByTag("我的");
		app.settle();
		assertTrue(app.click(R.id.top_layout_sure) instanceof SettingActivity);
	}

	@Test
	public void switchAccountThenLogOut() {
		AppDriver app = new AppDriver();
		app.login("13800000000", "123456");
		openSettings(app, "13800000001");
		assertEquals(app.current().getString(R.string.change_account), app.text(R.id.setting_account));

		// the saved accounts and "添加账号"; picking one opens the login screen filled with it
		app.click(R.id.setting_layout_change_account);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.activity_dialog_single_listview);
		// Two saved accounts plus 添加账号, which comes last: 3 items.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("添加账号", list.getAdapter().getItem(2));
		// The two saved accounts can come in either order, so the position of the wanted one is
		// found.
		int pick = "13800000000".equals(list.getAdapter().getItem(0)) ? 0 : 1;
		// The view can be null here; position and id are both the index.
		list.performItemClick(null, pick, pick);
		Activity a = app.settle();
		assertTrue(String.valueOf(a), a instanceof CULoginActivity);
		assertEquals("13800000000", app.text(R.id.login_layout_username));
		// The saved password is filled in along with the account.
		assertEquals("123456", app.text(R.id.login_layout_password));
		assertTrue(app.click(R.id.login_layout_login_btn) instanceof CUMain);
		assertEquals("13800000000", MyApplication.account);

		// logging out: back on the login screen, and the next start no longer logs in by itself
		app.click(R.id.btn_set);
		a = app.click(R.id.setting_layout_exit_account);
		assertTrue(String.valueOf(a), a instanceof CULoginActivity);
		assertFalse(MyApplication.LOGINTYPE);
		assertEquals(0, DBOperation.getAccount(a).getFlag());
		a.getSharedPreferences("logincount", Context.MODE_PRIVATE).edit().putInt("logincount", 1).commit();
		a = app.launch(StartActivity.class);
		assertTrue(String.valueOf(a), a instanceof CULoginActivity);
	}
}
