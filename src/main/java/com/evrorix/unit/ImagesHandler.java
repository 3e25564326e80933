/*
 * Merges an order's image url lists into one comma-separated string, in argument order, without
 * repeats.
 */
package com.evrorix.unit;

import java.util.LinkedHashSet;

/**
 * 订单图片汇总
 */
public class ImagesHandler {

	/**
	 * 把产品 logo、产品图片、展示图片和附件图片（各自可以是逗号分隔的列表）合成一个
	 * 逗号分隔的列表：按此顺序，去掉空项和重复项；没有图片时返回 ""
	 */
	public static String GetOrderShowImages(String productLogo, String productImages, String showImgs, String attImages) {
		// LinkedHashSet keeps the order of first appearance, so later duplicates are dropped. For
		// example, "a", "a,b", "null" and "" give "a,b".
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		for (String group : new String[] { productLogo, productImages, showImgs, attImages }) {
			for (String url : StringUnit.getSplit(group, ",")) {
				// The literal text "null" in any letter case is skipped.
				if (!"null".equalsIgnoreCase(url))
					set.add(url);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String url : set) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(url);
		}
		return sb.toString();
	}
}
