/*
 * Appends timestamped lines to one log file per day and also writes each line to logcat.
 */
package com.evrorix.unit;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * 运行日志：追加到 evrorix/log/log_yyyyMMdd.txt，从不抛出异常
 */
public class LogFile {
	/**
	 * One lock for the whole process, so appends from different threads do not interleave.
	 */
	private static final Object LOCK = new Object();

	/**
	 * 追加一行带时间的日志
	 */
	public static void LogServer(Context context, String msg) {
		try {
			String line = DateUnit.getCurrtentTime(DateUnit.FULLFORMAT) + " " + msg;
			Log.d("evrorix", line);
			// The day stamp goes into the file name, and getTxtFilePath adds ".txt".
			File file = FileUnit.getTxtFilePath(context, "log_" + DateUnit.getCurrtentTime("yyyyMMdd"));
			synchronized (LOCK) {
				// The second argument opens the file in append mode, so earlier lines are kept.
				FileWriter fw = new FileWriter(file, true);
				try {
					fw.write(line);
					fw.write("\r\n");
				} finally {
					fw.close();
				}
			}
		} catch (Throwable e) {
			// 日志失败不影响调用方
		}
	}
}
