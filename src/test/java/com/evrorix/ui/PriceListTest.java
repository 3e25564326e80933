package com.evrorix.ui;

import static com.evrorix.ui.PostOrderTest.login;
import static com.evrorix.ui.PostOrderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.evrorix.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J28: the repair price list, from the local price table that the login fills. */
@RunWith(RobolectricTestRunner.class)
public class PriceListTest {

	@Test
	public void priceButtonShowsGroupsItemsAndAnItemsDetail() {
		AppDriver app = new AppDriver();
		login(app, "13800000000");
		app.click(R.id.repairOrder);
		// On the repair form, the top right button opens the price list.
		Activity a = app.click(R.id.top_layout_sure);
		assertTrue(String.valueOf(a), a instanceof CUClassPriceSelect);
		// the data file's 热水器维修 has no items: it is skipped, and 制冷设备维修 after it is listed
		List<String> texts = AppDriver.texts(a.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("炉灶维修") && !texts.contains("热水器维修") && texts.contains("制冷设备维修"));
		a = tap(app, "炉灶维修");
		assertTrue(String.valueOf(a), a instanceof CUClassPriceSubSelect);
		texts = AppDriver.texts(a.getWindow().getDecorView());
		// Items of other groups, such as 加氟(R134a), are not listed under 炉灶维修.
		assertTrue(texts.toString(), texts.contains("更换点火针(通用)") && texts.contains("60个")
				&& texts.contains("更换线圈盘(3.5kW)") && !texts.contains("加氟(R134a)"));
		tap(app, "更换熄火保护(通用)");
		// The item detail is a dialog, not a screen, so it is read from the latest dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		texts = AppDriver.texts(d.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("详细信息："));
		assertTrue(texts.toString(), texts.contains("通用更换熄火保护每套价格120保修期6个月"));
		// back through the list to the order form
		app.clickInDialog(texts.get(texts.size() - 1));
		app.click(R.id.top_layout_back);
		a = app.click(R.id.top_layout_back);
		assertTrue(String.valueOf(a), a instanceof CUInputNew);
		// Looking up prices picks no product, so the title stays the bare order kind.
		assertEquals("维修", ((android.widget.TextView) a.findViewById(R.id.input_title)).getText().toString());
	}
}
