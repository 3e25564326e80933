/*
 * A test drives one order to its review through the test store and the app. The store creates,
 * dispatches and assigns the order, the app pays for it, and the store then has the master start
 * and finish it with a work photo. The test refreshes the list and opens the review screen. It
 * checks that the work photo opens full size and that submitting is refused until the quality
 * rating and the verdict are set. A successful submit moves the order into the finished tab and
 * sets mainStatus to 10 in the store.
 */
package com.evrorix.ui;

import static com.evrorix.ui.OrderListTest.expectOnPage;
import static com.evrorix.ui.OrderListTest.pull;
import static com.evrorix.ui.PostOrderTest.clickForToast;
import static com.evrorix.ui.PostOrderTest.expect;
import static com.evrorix.ui.PostOrderTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.RatingBar;

import com.evrorix.AppDriver;
import com.evrorix.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J16: reviewing the master of a finished order. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Test
	public void reviewNeedsEveryRatingAndAVerdictThenFinishesTheOrder() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		// The order's earlier steps happen in the store directly, so the app first meets it
		// already taken by a master.
		int id = store.hotlineDraft("13800000000", 5, "油烟机维修", false);
		store.dispatchOrder(id, 80);
		store.masterTake(id, "13900000001");
		login(app, "13800000000");
		app.tab("订单");
		app.click(R.id.order_btnB);
		app.click(R.id.pay_amount);
		String photo = AppDriver.server().getBaseUrl() + "/work/1.jpg";
		// The master starts and finishes in the store after the list is shown, so the pull is
		// needed before the review button's text can change.
		store.masterStart(id);
		store.masterFinish(id, photo);
		pull(app, R.id.invite_left_listview);
		expect(app, R.id.order_btnB, "评价师傅");
		Activity a = app.click(R.id.order_btnB);
		assertTrue(String.valueOf(a), a instanceof CUCommentActivity);
		expect(app, R.id.top_layout_title, "评价王师傅");
		// the master's photos of the work open full size
		GridView grid = (GridView) app.view(R.id.up_img_gridview);
		// performItemClick needs a child view, so the adapter builds the one for position 0 here.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		a = app.settle();
		assertTrue(String.valueOf(a), a instanceof PhotosActivity);
		// The photo screen receives exactly the one work photo URL.
		assertEquals(Arrays.asList(photo), a.getIntent().getStringArrayListExtra("urlList"));
		a.onBackPressed();
		app.settle();
		// every rating and the verdict are needed; the text is not
		RatingBar quality = (RatingBar) app.view(R.id.ratingbar2);
		// With quality at 0 its message comes first; once it is 1, the missing verdict is reported
		// instead.
		quality.setRating(0);
		assertEquals("请选择服务质量！", clickForToast(app, R.id.btn_submit));
		quality.setRating(1);
		assertEquals("请选择您对师傅的评价！", clickForToast(app, R.id.btn_submit));
		app.click(R.id.comment_general);
		a = app.click(R.id.btn_submit);
		assertEquals("评价成功，谢谢您的参与！订单已完成", AppDriver.lastToast());
		assertTrue(String.valueOf(a), a instanceof CUMain);
		// The reviewed order leaves the first tab's list and appears, with its review, in the
		// middle tab.
		expectOnPage(app, R.id.invite_left_listview, "暂无数据！");
		app.click(R.id.title_three_mid);
		expectOnPage(app, R.id.invite_mid_listview, "评价★★★★");
		assertEquals(10, new JSONObject(store.orderJson(id)).getInt("mainStatus"));
	}
}
