package com.evrorix.widget;

/**
 * 可下拉刷新的内容视图：PullToRefreshLayout 的第二个子视图必须实现它。
 */
public interface Pullable {
	/** 内容已在顶部，可以开始下拉 */
	boolean canPullDown();
}
