package com.evrorix.unit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录配置文件
 */
public class SharedPreferUnit {
	/**
	 * 获取配置文件
	 * 
	 * @param context
	 * @param SharedName
	 *            配置文件名称
	 * @param key
	 *            变量名
	 * @return
	 */
	public static String getPrefer(Context context, String SharedName,
			String key) {
		SharedPreferences ShouCangOption = context.getSharedPreferences(SharedName,
				Context.MODE_PRIVATE);
		// A null or empty key falls back to the file name as the key, so each file can hold one
		// unnamed value; a missing entry reads as "".
		return ShouCangOption.getString(StringUnit.isNullOrEmpty(key) ? SharedName
				: key, "");
	}
	/**
	 * 获取配置文件
	 * 
	 * @param context
	 * @param SharedName
	 *            配置文件名称
	 * @param key
	 *            变量名
	 * @return
	 */
	public static int getPrefer(Context context, String SharedName,
			String key, int defreturn) {
		SharedPreferences ShouCangOption = context.getSharedPreferences(SharedName,
				Context.MODE_PRIVATE);
		// Uses the same key fallback; a missing entry returns defreturn, but a String stored under
		// this key makes getInt throw.
		return ShouCangOption.getInt(StringUnit.isNullOrEmpty(key) ? SharedName
				: key, defreturn);
	}

	/**
	 * 设置配置文件
	 * 
	 * @param context
	 * @param SharedName
	 *            配置文件名称
	 * @param key
	 *            变量名
	 * @param val
	 *            变量值
	 * @return
	 */
	public static boolean setPrefer(Context context, String SharedName,
			String key, String val) {
		boolean Success = false;
		try {
			SharedPreferences ShouCangOption = context.getSharedPreferences(
					SharedName, Context.MODE_PRIVATE);
			// This must match the readers' fallback, or a value written without a key could not be
			// read back.
			key = StringUnit.isNullOrEmpty(key) ? SharedName : key;
			SharedPreferences.Editor editor = ShouCangOption.edit();
			editor.putString(key, val);
			// commit writes synchronously, so true is returned only after it returns; any
			// exception leaves the result false.
			editor.commit();
			Success = true;
		} catch (Exception e) {
		}
		return Success;
	}
	/**
	 * 设置配置文件
	 * 
	 * @param context
	 * @param SharedName
	 *            配置文件名称
	 * @param key
	 *            变量名
	 * @param val
	 *            变量值
	 * @return
	 */
	public static boolean setPrefer(Context context, String SharedName,
			String key, int val) {
		boolean Success = false;
		try {
			SharedPreferences ShouCangOption = context.getSharedPreferences(
					SharedName, Context.MODE_PRIVATE);
			// Same fallback as the readers, and the int reader must be used for values written
			// here.
			key = StringUnit.isNullOrEmpty(key) ? SharedName : key;
			SharedPreferences.Editor editor = ShouCangOption.edit();
			editor.putInt(key, val);
			editor.commit();
			Success = true;
		} catch (Exception e) {
		}
		return Success;
	}
	
}
