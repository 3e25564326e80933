/*
 * The host Activity learns which fragment should receive back presses.
 */
package com.evrorix.imp;

import com.evrorix.ui.BaseBackHandledFragment;

/**
 * 宿主 Activity 记下当前可处理返回键的 Fragment。
 */
public interface BackHandledInterface {
	void setSelectedFragment(BaseBackHandledFragment selectedFragment);
}
