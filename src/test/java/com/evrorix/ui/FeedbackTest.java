package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import com.evrorix.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25: feedback from the user centre; the server's answer is shown and the page closes. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Test
	public void feedbackIsSentOrAskedFor() {
		AppDriver app = new AppDriver();
		app.login("13800000000", "123456");
		// Robolectric's TabHost draws no tab buttons: the "我的" tab is chosen as its button would
		((FragmentTabHost) app.view(android.R.id.tabhost)).setCurrentTabByTag("我的");
		app.settle();
		Activity a = app.click(R.id.input_feedback_layout);
		assertTrue(String.valueOf(a), a instanceof FeedBackActivity);

		app.click(R.id.feedback_submit);
		// An empty submit is refused on the device itself: the toast is the app's own string, and
		// the feedback screen stays open.
		assertEquals(a.getString(R.string.feedback_content_null), AppDriver.lastToast());
		assertTrue(app.current() instanceof FeedBackActivity);

		app.type(R.id.feedback_edit, "下单页面的地址选择不方便");
		// After a successful send the feedback screen closes, so the screen returned by the click
		// is the main page.
		a = app.click(R.id.feedback_submit);
		assertEquals("提交成功，感谢您的反馈！", AppDriver.lastToast());
		assertTrue(String.valueOf(a), a instanceof CUMain);
	}
}
