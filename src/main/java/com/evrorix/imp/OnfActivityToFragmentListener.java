package com.evrorix.imp;

import android.os.Bundle;

/**
 * Activity 向标签页 Fragment 传数据。
 */
public interface OnfActivityToFragmentListener {
	/**
	 * tabID selects which tab fragment should consume the data.
	 */
	void onActivityToFragment(String tabID, Bundle data);
}
