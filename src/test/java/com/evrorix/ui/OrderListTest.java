package com.evrorix.ui;

import static com.evrorix.ui.PostOrderTest.expect;
import static com.evrorix.ui.PostOrderTest.login;
import static com.evrorix.ui.PostOrderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evrorix.AppDriver;
import com.evrorix.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: the orders tab: its three pages, pull to refresh, load more and the notice line. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	@Test
	public void pagesRefreshAndLoadMore() {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		// Eleven orders make a full first page of ten and one more on the next page.
		for (int i = 1; i <= 11; i++) {
			store.hotlineDraft("13800000000", 5, "维修单" + i, false);
		}
		login(app, "13800000000");
		app.tab("订单");
		expect(app, R.id.notice, "平台担保交易：上门费支付到平台，服务完成后再结算，请勿私下付款给师傅！");
		ListView list = (ListView) app.view(R.id.invite_left_listview);
		assertEquals(10, rows(list));
		// The newest order, the eleventh posted, heads the list.
		expect(app, R.id.order_title, "维修单11");
		// the bottom of the page loads the next one
		drag(app, list, false);
		assertEquals(11, rows(list));
		// a new order shows after a pull on the list
		store.hotlineDraft("13800000000", 51, "新的安装单", false);
		drag(app, list, true);
		// A pull reloads from the first page, so the rows drop back to ten even with twelve
		// orders.
		assertEquals(10, rows(list));
		expect(app, R.id.order_title, "新的安装单");
		// 已完成 holds nothing yet, 全部 every order
		app.click(R.id.title_three_mid);
		expectOnPage(app, R.id.invite_mid_listview, "暂无数据！");
		app.click(R.id.title_three_right);
		// 全部 also shows a single page: ten of the twelve orders.
		assertEquals(10, rows((ListView) app.view(R.id.invite_right_listview)));
	}

	@Test
	public void aRecycledRowOfACancelledOrderShowsNoButtons() {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int id = store.hotlineDraft("13800000000", 5, "油烟机维修", false);
		store.dispatchOrder(id, 80);
		store.hotlineDraft("13800000000", 5, "灶台维修", false);
		login(app, "13800000000");
		app.tab("订单");
		tap(app, "油烟机维修");
		app.click(R.id.agreementFail);
		app.clickInDialog("确定");
		// 全部 holds the draft (编辑) and the cancelled order; the list hands the cancelled order the
		// draft's row view, as a scrolled list does
		app.click(R.id.title_three_right);
		expectOnPage(app, R.id.invite_right_listview, "油烟机维修");
		ListView list = (ListView) app.view(R.id.invite_right_listview);
		View draft = MasterListTest.row(list, "灶台维修");
		assertEquals(View.VISIBLE, draft.findViewById(R.id.order_btnB).getVisibility());
		// Passing the draft's view as convertView forces its reuse. The cancelled order's row must
		// hide the button the draft's row showed.
		View v = list.getAdapter().getView(list.getPositionForView(MasterListTest.row(list, "油烟机维修")), draft, list);
		assertNotEquals(View.VISIBLE, v.findViewById(R.id.order_btnB).getVisibility());
	}

	@Test
	public void aPageShownAgainAndAFailedNextPageKeepTheList() {
		AppDriver app = new AppDriver();
		for (int i = 1; i <= 11; i++) {
			AppDriver.server().store().hotlineDraft("13800000000", 5, "维修单" + i, false);
		}
		login(app, "13800000000");
		app.tab("订单");
		app.click(R.id.title_three_mid);
		app.click(R.id.title_three_left);
		ListView list = (ListView) app.view(R.id.invite_left_listview);
		assertEquals(10, rows(list));
		// The one footer is the load-more view, which rows() leaves out.
		assertEquals(1, list.getFooterViewsCount());
		// the connection drops before the next page: the rows stay
		AppDriver.server().stop();
		drag(app, list, false);
		assertEquals(app.current().getString(R.string.net_error), AppDriver.lastToast());
		assertTrue(list.isShown());
		assertEquals(10, rows(list));
	}

	/** Waits until the orders-tab page that holds the list shows the text. */
	static void expectOnPage(AppDriver app, int listId, String text) {
		// The page is searched, not the list, so a text shown beside the list counts too.
		View page = (View) app.view(listId).getParent();
		// At most ten settles run before the assertion reports the page's texts.
		for (int i = 0; i < 10 && !AppDriver.texts(page).contains(text); i++) {
			app.settle();
		}
		assertTrue(AppDriver.texts(page).toString(), AppDriver.texts(page).contains(text));
	}

	/** Rows of a RefreshListView, less its pull header and load-more footer. */
	static int rows(ListView list) {
		// getCount includes header and footer views, so both are taken off to count data rows
		// only.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Pulls a list down from its top (down) or drags it up to its bottom, as a finger would. */
	static void drag(AppDriver app, View list, boolean down) {
		long t = SystemClock.uptimeMillis();
		// Twenty moves: a pull goes 60 px each to y 1400, and a drag up goes 200 px each to y
		// -3800.
		int steps = 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int i = 0; i <= steps; i++) {
			// small steps, which a list follows one by one; the finger rests before it lifts
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100,
					200 + (down ? 60 : -200) * i, 0));
		}
		int end = 200 + (down ? 60 : -200) * steps;
		// The last move is at 400 ms and the lift at 2000 ms, which is the rest the loop's comment
		// speaks of.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, end, 0));
		app.settle();
	}

	/** Pulls the list of the current screen down to refresh it. */
	static void pull(AppDriver app, int listId) {
		drag(app, app.view(listId), true);
	}
}
