/*
 * Two no-argument methods let a caller toggle any popup without knowing its concrete type.
 */
package com.evrorix.imp;

/**
 * 可隐藏/显示的弹出视图。
 */
public interface ViewBaseAction {
	void hide();
	void show();
}
