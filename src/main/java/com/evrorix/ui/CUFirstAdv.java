/*
 * Shows the first-run guide pages in a ViewPager with a row of dots marking the current page. Each
 * page is inflated once into pages, and the adapter adds and removes those same views as the pager
 * asks. Clicks on cancle or btn_submit and the back key all call goLogin. goLogin stores 1 under
 * PREFS_KEY, opens the login screen and finishes; isOver makes it run only once.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动引导页：四页图片（cufirstadv0..3）加圆点指示，结束时写入 "logincount"，
 * 之后 StartActivity 不再打开本页，直接转入登录页。
 */
public class CUFirstAdv extends BaseActivity {

	/** StartActivity 读取的配置名与键（int，0 表示首次启动） */
	public static final String PREFS_NAME = "logincount";
	public static final String PREFS_KEY = "logincount";

	/**
	 * The array order is the page order, and both the page count and the dot count follow its
	 * length.
	 */
	private static final int[] PAGE_LAYOUTS = { R.layout.cufirstadv0,
			R.layout.cufirstadv1, R.layout.cufirstadv2, R.layout.cufirstadv3 };

	private ViewPager viewPager;
	private LinearLayout pointLayout;
	private ImageView[] points;
	private List<View> pages = new ArrayList<View>();
	/** 防止“跳过”和“立即体验”重复进入登录页 */
	private boolean isOver = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cufirstadv_layout);
		setView();
	}

	private void setView() {
		viewPager = (ViewPager) findViewById(R.id.guide_activity_viewpager);
		pointLayout = (LinearLayout) findViewById(R.id.img_point);
		for (int layout : PAGE_LAYOUTS) {
			pages.add(getLayoutInflater().inflate(layout, null));
		}
		// 圆点：每页一个，当前页为选中样式
		points = new ImageView[pages.size()];
		// 10dp converted to pixels with density. Example: density 2 gives 20px dots with 10px
		// margins on each side.
		int size = (int) (10 * density);
		for (int i = 0; i < points.length; i++) {
			ImageView point = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			point.setLayoutParams(params);
			pointLayout.addView(point);
			points[i] = point;
		}
		// Marks the first dot before the pager reports any page change.
		selectPoint(0);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private void selectPoint(int index) {
		for (int i = 0; i < points.length; i++) {
			points[i].setBackgroundResource(i == index ? R.drawable.gifts_dot_selected
					: R.drawable.gifts_dot_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:// 跳过
		case R.id.btn_submit:// 立即体验
			goLogin();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 返回也算看过引导，下次不再显示
		goLogin();
	}

	/**
	 * 记下引导已看过（logincount=1），打开登录页并关闭本页。
	 */
	private void goLogin() {
		if (isOver) {
			return;
		}
		isOver = true;
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		// commit writes synchronously before the login screen starts, so the next launch reads 1.
		preferences.edit().putInt(PREFS_KEY, 1).commit();
		Intent intent = new Intent(this, CULoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void run() {
		// 引导页不访问服务器
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each stored page view is its own key object, so this identity check matches it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			// Re-adds a stored page after destroyItem removed it, so a page view has only one
			// parent at a time.
			container.addView(page, 0);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}
	}

	private final class GuidePageChangeListener implements
			OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			selectPoint(position);
		}
	}
}
