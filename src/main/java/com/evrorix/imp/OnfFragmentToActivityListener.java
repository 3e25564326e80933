package com.evrorix.imp;

import android.os.Bundle;

/**
 * 标签页 Fragment 向 Activity 传数据。
 */
public interface OnfFragmentToActivityListener {
	/**
	 * tabID names the sending tab so the activity can route the data.
	 */
	void onFragmentToActivity(String tabID, Bundle data);
}
