/*
 * Reports only the index of the clicked entry, with no other data.
 */
package com.evrorix.imp;

/**
 * 列表/菜单项点击回调。
 */
public interface OnMyItemClickListener {
	void onMyItemClick(int position);
}
