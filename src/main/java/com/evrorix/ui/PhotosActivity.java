/*
 * Shows a set of images full screen in a ViewPager, one PhotosItem per address, starting at the
 * given index. onCreate reads the addresses, closes the screen when none remain, and resets an
 * out-of-range start index to page 0. PhotosAdapter creates and removes pages as the user swipes.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evrorix.unit.StringUnit;
import com.evrorix.widget.PhotosItem;

import java.util.ArrayList;

/**
 * 全屏看图：extras "urlList"（ArrayList&lt;String&gt;）或 "urlArray"（String[]），
 * "index" 为起始页。每页一个 PhotosItem，地址可为网络地址或含 "/evrorix/" 的本地路径。
 */
public class PhotosActivity extends BaseActivity {

	private ViewPager viewPager;
	private ArrayList<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_layout);
		readUrls();
		if (urls.isEmpty()) {
			showText(R.string.no_pictures);
			finish();
			return;
		}
		int index = getIntent().getIntExtra("index", 0);
		// An index outside the list, such as 5 with 3 addresses, falls back to the first page.
		if (index < 0 || index >= urls.size()) {
			index = 0;
		}
		viewPager = (ViewPager) findViewById(R.id.photos_viewPager);
		viewPager.setAdapter(new PhotosAdapter());
		viewPager.setCurrentItem(index);
	}

	/**
	 * 两种传法都收，去掉空地址。
	 */
	private void readUrls() {
		// urlList takes precedence; urlArray is read only when urlList is absent.
		ArrayList<String> list = getIntent().getStringArrayListExtra("urlList");
		if (list == null) {
			String[] array = getIntent().getStringArrayExtra("urlArray");
			if (array != null) {
				list = new ArrayList<String>();
				for (String url : array) {
					list.add(url);
				}
			}
		}
		if (list != null) {
			for (String url : list) {
				// Empty entries are dropped and the rest trimmed, so page numbers count only
				// usable addresses.
				if (!StringUnit.isEmpty(url)) {
					urls.add(url.trim());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		}
	}

	@Override
	public void run() {
		// 图片由 PhotosItem 自己的线程下载
	}

	private class PhotosAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotosItem item = new PhotosItem(PhotosActivity.this, mScreenWidth,
					mScreenHeight);
			// Passes the 1-based page number and total, e.g. 2 of 5 for position 1.
			item.setData(PhotosActivity.this, urls.get(position), position + 1,
					urls.size());
			container.addView(item, 0);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			PhotosItem item = (PhotosItem) object;
			container.removeView(item);
			// recycle() is called on each page as the pager discards it.
			item.recycle();
		}
	}
}
