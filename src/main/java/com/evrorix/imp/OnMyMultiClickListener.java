/*
 * The confirm path passes a Bundle of results, and the cancel path passes nothing.
 */
package com.evrorix.imp;

import android.os.Bundle;

/**
 * 确定/取消两个按钮的对话框回调。
 */
public interface OnMyMultiClickListener {
	void onMySureClick(Bundle bundle);
	void onMyCancelClick();
}
