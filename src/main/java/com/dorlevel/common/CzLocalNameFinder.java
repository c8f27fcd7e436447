/*
 * Normalises the number to a 00-prefixed digit string, then scans CountryCodeDef.countryCodeData
 * for the longest matching prefix and returns its English or Chinese column.
 */
package com.dorlevel.common;

import android.content.Context;

/**
 * 号码归属地：国际号码（以 + 或 00 开头）按 CountryCodeDef 的国际区号取国家/地区名称，
 * 取最长匹配的区号；国内号码没有归属地数据，返回 ""。
 */
public class CzLocalNameFinder {

	/**
	 * @param number  号码，可带空格、"-"
	 * @param english true 返回英文名称，false 返回中文名称
	 */
	public static String findLocalName(String number, boolean english, Context context) {
		if (number == null) {
			return "";
		}
		// Spaces and hyphens are removed first, so "+12 34-5" becomes "+12345".
		String num = number.replaceAll("[\\s\\-]", "");
		if (num.startsWith("+")) {
			// A leading "+" becomes "00", e.g. "+12345" gives "0012345", so both international
			// forms are compared against the same prefixes.
			num = "00" + num.substring(1);
		}
		if (!num.startsWith("00")) {
			return "";
		}
		String[] found = null;
		for (String[] country : CountryCodeDef.countryCodeData) {
			// The length test keeps the longest match: for "00123", if prefixes "001" and "0012"
			// both match, "0012" wins whatever the table order.
			if (num.startsWith(country[0]) && (found == null || country[0].length() > found[0].length())) {
				found = country;
			}
		}
		if (found == null) {
			return "";
		}
		return english ? found[1] : found[2];
	}
}
