package com.dorlevel.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CzLocalNameFinderTest {

	/** 国际号码（+ 或 00 开头，可带空格横线）取最长匹配的国际区号的国家/地区名；国内号码（含 0 开头的区号）没有 */
	@Test
	public void localNameComesFromTheLongestCountryCode() {
		assertEquals("中国香港特别行政区", CzLocalNameFinder.findLocalName("+852 2123-4567", false, null));
		// With the second argument true the name comes in English, as "Hong Kong" here.
		assertEquals("Hong Kong", CzLocalNameFinder.findLocalName("0085221234567", true, null));
		assertEquals("安圭拉", CzLocalNameFinder.findLocalName("0012644971234", false, null)); // 001264，不是 001
		assertEquals("中国", CzLocalNameFinder.findLocalName("+8613900000002", false, null));
		// Domestic numbers give an empty string, not null.
		assertEquals("", CzLocalNameFinder.findLocalName("13900000002", false, null));
		assertEquals("", CzLocalNameFinder.findLocalName("02088886666", false, null));
	}
}
