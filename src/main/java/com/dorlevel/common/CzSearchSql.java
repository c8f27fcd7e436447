/*
 * Maps a T9 digit to its letters, e.g. '5' - '2' = 3 gives "jklJKL".
 */
package com.dorlevel.common;

/**
 * T9 键盘搜索：array[数字 - '2'] 为该数字键上的字母（键 2 到键 9）
 */
public class CzSearchSql {

	public static final String[] array = { "abcABC", "defDEF", "ghiGHI", "jklJKL", "mnoMNO", "pqrsPQRS", "tuvTUV",
			"wxyzWXYZ" };
}
