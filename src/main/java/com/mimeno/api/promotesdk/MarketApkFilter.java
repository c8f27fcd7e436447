/*
 * Accepts only regular files whose names end in ".apk", case-sensitively, so directories and
 * ".APK" names are skipped.
 */
package com.mimeno.api.promotesdk;

import java.io.File;
import java.io.FileFilter;

/**
 * 选出游戏中心目录里的 apk 文件（OldApkCleaner 用来找旧版本）
 */
final class MarketApkFilter implements FileFilter {

	MarketApkFilter(OldApkCleaner cleaner) {
	}

	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().endsWith(".apk");
	}
}
