package com.dorlevel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * 把文件夹里的所有文件（含子目录）压缩成一个zip文件
	 *
	 * @param srcFolderPath 要压缩的文件夹
	 * @param zipFilePath   生成的zip文件路径
	 */
	public static void zipFolder(String srcFolderPath, String zipFilePath) throws IOException {
		// Closed in finally even when a file fails, which can leave a partial zip behind.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
		try {
			File src = new File(srcFolderPath);
			// Entries are rooted at the folder's own name, for example a/b.txt when zipping folder
			// a.
			zipFile(src, src.getName(), out);
		} finally {
			out.close();
		}
	}

	private static void zipFile(File file, String entryName, ZipOutputStream out) throws IOException {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// Empty or unlistable folders still get an entry ending in "/", so they appear in the
			// archive.
			if (files == null || files.length == 0) {
				out.putNextEntry(new ZipEntry(entryName + "/"));
				out.closeEntry();
				return;
			}
			for (File child : files) {
				zipFile(child, entryName + "/" + child.getName(), out);
			}
			return;
		}
		out.putNextEntry(new ZipEntry(entryName));
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}

}
