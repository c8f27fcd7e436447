package com.date.view.wheelview;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断文字是不是给定格式的日期
 */
public class JudgeDate {

	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient, so an impossible date such as day 30 of February is rejected instead of
		// rolling into the next month.
		format.setLenient(false);
		try {
			format.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
