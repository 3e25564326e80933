/*
 * Formats numbers for display through BigDecimal: it rounds HALF_UP to two decimals, removes
 * trailing zeros and prints without exponent. NaN, infinity, empty text and text that is not a
 * number all give "0".
 */
package com.evrorix.unit;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额等数值的显示：最多两位小数，去掉末尾的 0，如 25.0 → "25"，3.456 → "3.46"。
 * 小数点总是 "."、不分组，所以结果也可以直接写进 SQL。
 */
public class FloatUnit {

	public static String toString(float value) {
		if (Float.isNaN(value) || Float.isInfinite(value))
			return "0";
		// Float.toString gives the shortest decimal form, so 0.1f becomes "0.1" and not its longer
		// binary expansion.
		return format(new BigDecimal(Float.toString(value)));
	}

	public static String toString(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return "0";
		return format(new BigDecimal(Double.toString(value)));
	}

	/**
	 * 数字文本；无效时 "0"
	 */
	public static String toString(String value) {
		if (StringUnit.isEmpty(value))
			return "0";
		try {
			return format(new BigDecimal(value.trim()));
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	private static String format(BigDecimal d) {
		// For example, 2.345 gives 2.35 and 25.0 gives 25. Stripping 100.00 leaves 1E+2, which
		// toPlainString prints as "100".
		BigDecimal r = d.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		// A value that rounds to zero, such as -0.001, returns "0" directly instead of going
		// through stripTrailingZeros.
		if (r.signum() == 0)
			return "0";
		return r.toPlainString();
	}
}
