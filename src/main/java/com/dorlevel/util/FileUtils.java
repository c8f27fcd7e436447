/*
 * Static file helpers around the app's folder on external storage: a mount check, the folder path,
 * create and delete helpers, and a background download into a given folder.
 */
package com.dorlevel.util;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.CzHttpTools;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * SD卡是否可用
	 */
	public static boolean IsCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 应用在SD卡上的保存目录（以分隔符结尾）
	 */
	public static String getSaveFilePath() {
		// The result ends in a separator, so callers append a file name directly, e.g. the storage
		// root, then "data", then brandid, then a trailing separator.
		return Environment.getExternalStorageDirectory() + File.separator + "data" + File.separator + DfineAction.brandid + File.separator;
	}

	/**
	 * 创建文件（上级目录不存在时一并创建）
	 */
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除目录及其下所有文件
	 */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Children are deleted first because File.delete removes a directory only when
					// it is empty.
					deleteDir(file);
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * 开线程下载文件（新版本安装包）到保存目录，文件名取下载地址的最后一段
	 */
	public static void startCallDownloadThread(final String saveDir, final Context context, final String url) {
		new File(saveDir).mkdirs();
		new Thread() {
			public void run() {
				// Looper.prepare gives this worker thread a message queue, which showing a Toast
				// from a non-UI thread requires.
				Looper.prepare();// getDownLoadFile 出错时会弹 Toast
				CzHttpTools.getInstance(context).getDownLoadFile(saveDir, url, context);
			}
		}.start();
	}
}
