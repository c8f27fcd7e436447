/*
 * Writes a string as UTF-8 to a path, replacing any existing file and creating missing parent
 * directories first; the stream is closed even if writing fails.
 */
package com.mimeno.api.promotesdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class TextFileWriter {

	/**
	 * 把文本（UTF-8）写入文件，上级目录不存在时创建
	 */
	static void write(String path, String text) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
