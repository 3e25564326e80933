/*
 * Passes an int id together with a Bundle of extra values for the item.
 */
package com.evrorix.imp;

import android.os.Bundle;

/**
 * 列表项点击回调，附带数据。
 */
public interface OnMyItemClickListeners {
	void onMyItemClick(int id, Bundle bundle);
}
