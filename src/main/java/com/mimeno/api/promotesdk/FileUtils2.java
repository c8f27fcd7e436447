/*
 * Small file helpers: one deletes a file if it exists, and the other changes a file's mode by
 * running chmod and waiting for it to finish.
 */
package com.mimeno.api.promotesdk;

import java.io.File;
import java.io.IOException;

final class FileUtils2 {

	static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 修改文件权限
	 *
	 * @param mode 八进制权限，如 "711"
	 */
	static void chmodFile(String path, String mode) throws IOException {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (InterruptedException e) {
			SdkLog.logError("chmodFile", e);
		}
	}
}
