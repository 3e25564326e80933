/*
 * Like the single-text click callback, but also passes a refresh flag.
 */
package com.evrorix.imp;

/**
 * 带文本和是否刷新的点击回调；返回值调用方不使用。
 */
public interface OnMyClickListeners {
	Boolean onMyClick(String text, boolean refresh);
}
