/*
 * Background thread that deletes old copies of the game-center APK. It finds the current APK
 * through GameCenterFiles, lists the files in its directory that MarketApkFilter accepts, and
 * deletes each one whose name differs, along with that file's ".sl" companion. Any exception is
 * logged rather than thrown.
 */
package com.mimeno.api.promotesdk;

import android.content.Context;

import java.io.File;

final class OldApkCleaner extends Thread {
	private final Context context;

	OldApkCleaner(Context context) {
		super();
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			File apk = GameCenterFiles.apkFile(context);
			if (apk == null || !apk.exists()) {
				return;
			}
			File parent;
			parent = apk.getParentFile();
			if(parent == null){
				return;
			}
			File[] files = parent.listFiles(new MarketApkFilter(this));
			// listFiles returns null when the directory cannot be read, so in that case nothing is
			// deleted.
			if(files == null){
				return;
			}
			for (File file : files) {
				if (!file.getName().equals(apk.getName())) {
					File recovery = new File(file.getAbsolutePath() + ".sl");
					FileUtils2.deleteFile(file);
					FileUtils2.deleteFile(recovery);
				}
				
			}
		} catch (Exception e) {
			GameCenterFiles.logFailure("clearOldGameCenterApk", "failed", e);
		}
	}
}
