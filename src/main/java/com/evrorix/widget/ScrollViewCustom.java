/*
 * Reports every scroll change to one optional listener, passing the new top offset and whether the
 * viewport's lower edge has reached the first child's measured height.
 */
package com.evrorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能报告滚动位置的 ScrollView：每次滚动都告诉监听器是否已到底部以及当前 scrollY。
 */
public class ScrollViewCustom extends ScrollView {

	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom, int scrollY);
	}

	private OnScrollToBottomListener onScrollToBottomListener;

	public ScrollViewCustom(Context context) {
		super(context);
	}

	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置滚动监听（方法名拼写沿用调用方的 "Lintener"） */
	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		this.onScrollToBottomListener = listener;
	}

	/** 已滚到底部：可见区域的下沿到达内容的高度 */
	protected boolean isAtBottom(int scrollY) {
		if (getChildCount() == 0) {
			return true;
		}
		// Only the first child is measured, since a ScrollView holds one. For example, scrollY 900
		// plus a view height of 400 reaches a child of 1300, so this counts as the bottom.
		return scrollY + getHeight() >= getChildAt(0).getMeasuredHeight();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollToBottomListener != null) {
			onScrollToBottomListener.onScrollBottomListener(isAtBottom(t), t);
		}
	}
}
