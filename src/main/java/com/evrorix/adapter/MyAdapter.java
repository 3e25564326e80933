/*
 * Base class for list adapters that keep their rows in their own fields. The constructor stores
 * the Context and builds one LayoutInflater from it for subclasses to reuse. clear() uses
 * reflection to empty every Collection and Map that a subclass holds in an instance field, then
 * notifies the list.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * 列表适配器的基类：保存 Context 和 LayoutInflater。数据列表由子类自己持有，
 * getCount/getItem/getItemId/getView 由子类实现。
 */
public abstract class MyAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater mInflater;

	public MyAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * 清空子类持有的全部数据（子类里每个非静态的 Collection/Map 字段），再通知列表刷新，
	 * 这样 ListView 记下的条数与 getCount() 一致。与调用方共用的列表也会被清空。
	 */
	public void clear() {
		// Walks from the runtime class up to, but not including, MyAdapter, so context and
		// mInflater are never touched while fields on every subclass level in between are.
		for (Class<?> c = getClass(); c != null && c != MyAdapter.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				try {
					field.setAccessible(true);
					// A null field fails both instanceof tests and is left as null.
					Object value = field.get(this);
					if (value instanceof Collection) {
						((Collection<?>) value).clear();
					} else if (value instanceof Map) {
						((Map<?, ?>) value).clear();
					}
				} catch (Exception e) {
					// 不可访问或不可修改的字段保持原样
				}
			}
		}
		notifyDataSetChanged();
	}
}
