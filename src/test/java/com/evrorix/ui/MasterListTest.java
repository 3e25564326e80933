package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.AppDriver;
import com.evrorix.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * J17: the masters list, a master's page with its reviews, and the chat with the master. Nothing
 * in the app starts the list (see the report), so the tests start it as its caller would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MasterListTest {

	static List<String> texts(AppDriver app) {
		return AppDriver.texts(app.current().getWindow().getDecorView());
	}

	/** The row of a list that shows the text. */
	static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows that are laid out are searched, so the row must be on screen.
			if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + AppDriver.texts(list));
	}

	static Activity openList(AppDriver app, int vt) {
		app.login("13800000000", "123456");
		return app.start(new Intent(app.current(), CUMasterListActivity.class).putExtra("vt", vt));
	}

	/** Drags the list up by hand, slowly enough not to fling. */
	static void drag(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The drag runs from three quarters of the list's height up to one quarter.
		int x = list.getWidth() / 2, y0 = list.getHeight() * 3 / 4, y1 = list.getHeight() / 4;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 2000 ms apart, keep the velocity low. For example, on a 1000 px list each
			// step moves 50 px in 2 seconds.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 2000, MotionEvent.ACTION_MOVE, x, y0 - (y0 - y1) * i / 10, 0));
		}
		// The pointer is released 2 seconds after the last move.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 22000, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** Scrolls to the end of the list until its next page loads, then to the new end; the rows shown there. */
	static List<String> scrollToEnd(AppDriver app, ListView list) {
		int count = list.getCount();
		// The loop drags up to six times until the count changes, which means the next page has
		// arrived. One more drag then shows the new end.
		for (int k = 0; k < 6 && list.getCount() == count; k++) {
			drag(list);
			app.settle();
		}
		drag(list);
		return AppDriver.texts(list);
	}

	@Test
	public void browseMastersAndChatWithOne() {
		AppDriver app = new AppDriver();
		openList(app, 0);
		List<String> t = texts(app);
		assertTrue(t.toString(), t.containsAll(Arrays.asList("推荐师傅", "王师傅", "深圳好厨电器服务有限公司", "赵师傅")));
		row((ViewGroup) app.view(R.id.data_listview), "王师傅").performClick();
		assertTrue(app.settle() instanceof CUMasterDetailActivity);
		t = texts(app);
		assertTrue(t.toString(), t.containsAll(Arrays.asList("师傅详情", "王师傅", "十年商用厨具维修经验", "已认证", "13900000001", "96%")));
		app.click(R.id.title_two_right);
		t = texts(app);
		assertTrue(t.toString(), t.containsAll(Arrays.asList("来得快，修得好。", "安装规范，态度好。", "好评")));
		assertTrue(app.click(R.id.top_layout_sure) instanceof ChatLsitActivity);
		assertEquals("王师傅", app.current().getIntent().getStringExtra("name"));
	}

	@Test
	public void companiesOnlyAndMorePages() throws Exception {
		AppDriver app = new AppDriver();
		openList(app, 2);
		List<String> t = texts(app);
		assertTrue(t.toString(), t.contains("推荐企业") && t.contains("深圳好厨电器服务有限公司") && !t.contains("王师傅"));

		// eight more masters, the last with eleven reviews: both lists load their second page at the end
		Store store = AppDriver.server().store();
		// The accounts are 13900000101 to 13900000108. The k == 8 test in the inner loop gives
		// reviews to the last master only.
		for (int k = 1; k <= 8; k++) {
			JSONObject m = new JSONObject().put("account", "1390000010" + k).put("password", "123456")
					.put("username", "新师傅" + k).put("service", "维修");
			JSONArray cs = new JSONArray();
			for (int j = 1; k == 8 && j <= 11; j++) {
				cs.put(new JSONObject().put("nickname", "客户" + j).put("title", "维修").put("pj_time", "2024-01-01 10:00:00")
						.put("pj_content", "评价" + j).put("score", 3));
			}
			store.addMaster(m.put("comments", cs).toString());
		}
		// The list is left and reopened without vt, so it loads all masters again, including the
		// new ones.
		app.click(R.id.top_layout_back);
		app.start(new Intent(app.current(), CUMasterListActivity.class));
		ListView list = (ListView) app.view(R.id.data_listview);
		// 12 rows means ten masters plus the header and the footer, so a page holds ten. The
		// eleventh master needs the second page.
		assertEquals(12, list.getCount()); // the first page, the header and the footer
		assertTrue(scrollToEnd(app, list).contains("新师傅8"));
		row(list, "新师傅8").performClick();
		app.settle();
		// All eleven reviews score 3 and the rate is 100%, so a score of 3 is not counted as bad.
		assertTrue(texts(app).toString(), texts(app).contains("100%")); // 好评率 of a master without bad reviews
		app.click(R.id.title_two_right);
		list = (ListView) app.view(R.id.invite_right_listview);
		// Ten of the eleven reviews plus two extra rows fill the count. The eleventh review
		// appears only after the next page loads.
		assertEquals(12, list.getCount());
		assertTrue(scrollToEnd(app, list).contains("评价11"));
		// back on the reviews page later, they start from the first page again
		app.click(R.id.title_two_left);
		app.click(R.id.title_two_right);
		assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("评价1"));
		// Reopening the reviews reloads the first page without adding a second footer.
		assertEquals(12, list.getCount()); // still one footer
	}

	@Test
	public void aPullThatFailsEnds() {
		AppDriver app = new AppDriver();
		Activity a = openList(app, 0);
		ListView list = (ListView) app.view(R.id.data_listview);
		String refreshing = a.getString(R.string.refreshing);
		// offline, and then with the server out of reach, a pull says so and ends
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// No active network info means the device is offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		OrderListTest.drag(app, list, true);
		assertEquals(a.getString(R.string.open_net), AppDriver.lastToast());
		assertFalse(AppDriver.texts(list).contains(refreshing));
		// The network is restored, so the next failure comes from the stopped server.
		shadowOf(cm).setActiveNetworkInfo(on);
		AppDriver.server().stop();
		OrderListTest.drag(app, list, true);
		assertFalse(AppDriver.texts(list).toString(), AppDriver.texts(list).contains(refreshing));
		// A failed pull keeps the rows that are already shown.
		assertTrue(AppDriver.texts(list).contains("王师傅"));
	}

	@Test
	public void aRecycledRowShowsNoAddressForAMasterWithoutOne() throws Exception {
		AppDriver app = new AppDriver();
		AppDriver.server().store().addMaster(new JSONObject().put("account", "13900000101").put("password", "123456")
				.put("username", "新师傅").put("service", "维修").toString());
		openList(app, 0);
		ListView list = (ListView) app.view(R.id.data_listview);
		// the list hands 新师傅 the row view that showed 王师傅 (广东.深圳), as a scrolled list does
		View v = list.getAdapter().getView(list.getPositionForView(row(list, "新师傅")), row(list, "王师傅"), list);
		assertEquals("新师傅", ((TextView) v.findViewById(R.id.master_name)).getText().toString());
		// A master without an address must get empty text, not the address left over in the
		// recycled row.
		assertEquals("", ((TextView) v.findViewById(R.id.master_addr)).getText().toString());
	}
}
