package com.evrorix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在 PullToRefreshLayout 里的 ScrollViewCustom：滚到顶部时可以下拉刷新。
 */
public class PullAbleScrollView extends ScrollViewCustom implements Pullable {

	public PullAbleScrollView(Context context) {
		super(context);
	}

	public PullAbleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getScrollY() == 0;
	}
}
