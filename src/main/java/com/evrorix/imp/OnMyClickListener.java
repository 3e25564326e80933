/*
 * A single callback carrying text. Because it returns a boxed Boolean, implementers may return
 * null.
 */
package com.evrorix.imp;

/**
 * 带一段文本的点击回调；返回值调用方不使用。
 */
public interface OnMyClickListener {
	Boolean onMyClick(String msg);
}
