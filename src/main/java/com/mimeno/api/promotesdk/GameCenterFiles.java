/*
 * Holds the package name, the apk location and a failure-logging helper for the game center
 * package.
 */
package com.mimeno.api.promotesdk;

import android.content.Context;

import java.io.File;

final class GameCenterFiles {
	/** 游戏中心（市场）应用的包名 */
	static final String MARKET_PACKAGE = "com.mimeno.app.market";

	/**
	 * 当前的游戏中心 apk：OBB 目录下 com.mimeno.app.market/com.mimeno.app.market.apk；
	 * OBB 目录不可用时放在外部存储的 OBB/宿主包名/ 下（所以打开游戏中心前要有读写外部存储的权限）
	 */
	static File apkFile(Context context) {
		String dir = StoragePaths.obbPathFor(context, MARKET_PACKAGE);
		// A null result means no OBB path was found, so the external OBB path is used instead.
		if (dir == null) {
			dir = StoragePaths.externalObbPath(context, MARKET_PACKAGE);
		}
		return new File(dir, MARKET_PACKAGE + ".apk");
	}

	static void logFailure(String operation, String message, Exception e) {
		SdkLog.logError(operation + ": " + message, e);
	}
}
