/*
 * Keeps the app's open activities in a list used as a stack, with the newest at the end. All
 * changes to the list happen under the instance lock. Activities are finished only after the lock
 * is released, from a copy or from activities already removed.
 */
package com.evrorix.unit;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity 栈管理（单例）：BaseActivity 创建时加入、销毁时移除
 */
public class ManagerActivity {
	private static final ManagerActivity INSTANCE = new ManagerActivity();
	/**
	 * The last element is the current activity.
	 */
	private final ArrayList<Activity> activityStack = new ArrayList<Activity>();

	private ManagerActivity() {
	}

	public static ManagerActivity getAppManager() {
		return INSTANCE;
	}

	/**
	 * 加入栈顶（已在栈中的移到栈顶）
	 */
	public synchronized void addActivity(Activity activity) {
		if (activity == null)
			return;
		// Removing the activity first moves it to the top and prevents duplicates.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/**
	 * 结束最后加入的 Activity；栈空时什么也不做
	 */
	public void finishActivity() {
		Activity last;
		synchronized (this) {
			if (activityStack.isEmpty())
				return;
			// The activity is removed under the lock, and finish is called after the lock is
			// released.
			last = activityStack.remove(activityStack.size() - 1);
		}
		finish(last);
	}

	/**
	 * 从栈中移除并结束指定的 Activity（不在栈中或已在结束也可以）
	 */
	public void finishActivity(Activity activity) {
		if (activity == null)
			return;
		synchronized (this) {
			activityStack.remove(activity);
		}
		finish(activity);
	}

	/**
	 * 结束全部 Activity
	 */
	public void finishAllActivity() {
		ArrayList<Activity> all;
		synchronized (this) {
			// The list is copied and cleared in one step, so activities added while finishing are
			// not finished.
			all = new ArrayList<Activity>(activityStack);
			activityStack.clear();
		}
		for (Activity a : all) {
			finish(a);
		}
	}

	/**
	 * 结束除当前（最后加入的）和 keep 中的类以外的全部 Activity
	 */
	public void finishOtherAcitvity(Class<?>... keep) {
		// A null keep means only the current activity survives. Classes are matched exactly, so
		// subclasses of a kept class are still finished.
		List<Class<?>> keepList = keep == null ? new ArrayList<Class<?>>() : Arrays.asList(keep);
		ArrayList<Activity> others = new ArrayList<Activity>();
		synchronized (this) {
			if (activityStack.isEmpty())
				return;
			Activity current = activityStack.get(activityStack.size() - 1);
			for (Activity a : activityStack) {
				// The current activity is spared even when its class is not in keep.
				if (a != current && !keepList.contains(a.getClass()))
					others.add(a);
			}
			activityStack.removeAll(others);
		}
		for (Activity a : others) {
			finish(a);
		}
	}

	private static void finish(Activity activity) {
		// The isFinishing check skips activities that are already closing, so an activity finished
		// from two paths is handled only once.
		if (activity != null && !activity.isFinishing())
			activity.finish();
	}
}
