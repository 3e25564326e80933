/*
 * Turns server date strings and Date values into display text. toDate tries three strategies in
 * turn: the "/Date(ms)/" form, ISO 8601 with a zone suffix, and then each entry of PATTERNS, which
 * must consume the whole string. The String overloads of toString parse through toDate and return
 * the input unchanged when it cannot be parsed. A new SimpleDateFormat is built on every call, so
 * no formatter object is shared between threads.
 */
package com.evrorix.unit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期工具类。服务器日期是字符串，可能是 "/Date(ms)/"、"yyyy-MM-ddTHH:mm:ss"、
 * "yyyy-MM-dd HH:mm:ss"、"yyyy/MM/dd" 等形式；解析不了的原样返回，null 为 ""。
 */
public class DateUnit {
	/** "最后刷新时间" 用的格式 */
	public static final String TIMEFORMAT = "yyyy-MM-dd HH:mm";
	public static final String FULLFORMAT = "yyyy-MM-dd HH:mm:ss";
	/** 列表里的短格式 */
	public static final String SmallForMat = "MM-dd HH:mm";

	/**
	 * Group 1 holds the epoch milliseconds and may be negative. Group 2, the optional offset, is
	 * matched but never read, so "/Date(1500000000000+0800)/" gives the same Date as
	 * "/Date(1500000000000)/".
	 */
	private static final Pattern NET_DATE = Pattern.compile("/?Date\\((-?\\d+)([+-]\\d{4})?\\)/?");
	/**
	 * These patterns have no zone field, so they are read in the device's default time zone.
	 * Because the whole input must be consumed, at most one of them usually succeeds for a given
	 * string.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
			"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
			"yyyy/MM/dd HH:mm", "yyyy/MM/dd" };

	/**
	 * 当前时间按 pattern 格式化
	 */
	public static String getCurrtentTime(String pattern) {
		return toString(new Date(), pattern);
	}

	public static Date getCurrtentTimes() {
		return new Date();
	}

	public static long getCurrtentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 按 pattern 格式化；date 为 null 时 ""
	 */
	public static String toString(Date date, String pattern) {
		if (date == null)
			return "";
		try {
			// An empty pattern means FULLFORMAT. An invalid pattern throws
			// IllegalArgumentException, which falls back to FULLFORMAT below.
			return new SimpleDateFormat(StringUnit.isEmpty(pattern) ? FULLFORMAT : pattern, Locale.getDefault()).format(date);
		} catch (IllegalArgumentException e) {
			return new SimpleDateFormat(FULLFORMAT, Locale.getDefault()).format(date);
		}
	}

	/**
	 * 服务器日期字符串转成 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String toString(String date) {
		return toString(date, FULLFORMAT);
	}

	/**
	 * 服务器日期字符串转成 pattern 格式；解析不了的原样返回
	 */
	public static String toString(String date, String pattern) {
		if (date == null)
			return "";
		Date d = toDate(date);
		// Unparseable text comes back unchanged, so a value such as "N/A" is shown as received.
		if (d == null)
			return date;
		return toString(d, pattern);
	}

	/**
	 * 短格式 "MM-dd HH:mm"
	 */
	public static String toStringSmall(String date) {
		return toString(date, SmallForMat);
	}

	/**
	 * 同 toString(String, String)
	 */
	public static String FormatToDate(String date, String pattern) {
		return toString(date, pattern);
	}

	/**
	 * 解析服务器日期；null 或解析不了时返回 null
	 */
	public static Date toDate(String date) {
		if (StringUnit.isEmpty(date))
			return null;
		String s = date.trim();
		Matcher m = NET_DATE.matcher(s);
		if (m.matches()) {
			try {
				// Digits beyond the long range throw NumberFormatException, which gives null here
				// rather than trying the other formats.
				return new Date(Long.parseLong(m.group(1)));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// 带时区的 ISO 形式（Z 或 +08:00）
		if (s.length() > 19 && s.charAt(10) == 'T' && (s.endsWith("Z") || s.matches(".*[+-]\\d{2}:?\\d{2}$"))) {
			try {
				// Fractional seconds are removed because neither zone pattern has a millisecond
				// field. For example, "...T03:04:05.123Z" becomes "...T03:04:05Z".
				String iso = s.replaceAll("\\.\\d+", "");
				SimpleDateFormat f;
				if (iso.endsWith("Z")) {
					f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
					// 'Z' is matched as a literal, so the zone must be set to UTC by hand.
					f.setTimeZone(TimeZone.getTimeZone("UTC"));
				} else {
					// The colon is removed from the last six characters because the "Z" pattern
					// letter expects "+0800". An input that already ends in "+0800" contains no
					// colon there and is left unchanged.
					iso = iso.substring(0, iso.length() - 6) + iso.substring(iso.length() - 6).replace(":", "");
					f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
				}
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them over.
				f.setLenient(false);
				return f.parse(iso);
			} catch (ParseException e) {
				// 再试下面的格式
			}
		}
		for (String p : PATTERNS) {
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
			f.setLenient(false);
			try {
				// This parse overload returns null instead of throwing. The index check rejects
				// trailing text: "yyyy-MM-dd" stops at index 10 on a string that also holds a
				// time.
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				Date d = f.parse(s, pos);
				if (d != null && pos.getIndex() == s.length())
					return d;
			} catch (Exception e) {
				// 下一种格式
			}
		}
		return null;
	}

	/**
	 * 弹出日期选择框（initial 为 null 时为今天），选好后把 "yyyy-MM-dd" 写到 target
	 */
	public static void setDateDialog(Activity activity, final TextView target, Date initial) {
		Calendar c = Calendar.getInstance();
		if (initial != null)
			c.setTime(initial);
		// DatePickerDialog uses 0-based months, as Calendar does, hence the +1 when writing, so
		// month index 0 is written as "01".
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (target != null)
					target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
}
