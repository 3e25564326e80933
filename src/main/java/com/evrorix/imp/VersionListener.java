/*
 * A single no-argument method, so no version details reach the listener.
 */
package com.evrorix.imp;

/**
 * 版本检查结束且不更新时的回调。
 */
public interface VersionListener {
	void notUpdate();
}
