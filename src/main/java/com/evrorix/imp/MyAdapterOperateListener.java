/*
 * Adapters report an operation as an int code, with no other data.
 */
package com.evrorix.imp;

/**
 * 适配器里的操作通知宿主。
 */
public interface MyAdapterOperateListener {
	void onAdapterOperate(int operateType);
}
