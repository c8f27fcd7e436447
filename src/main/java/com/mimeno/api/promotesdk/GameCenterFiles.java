package com.mimeno.api.promotesdk;

import android.content.Context;

import java.io.File;

final class GameCenterFiles {
	/** 游戏中心（市场）应用的包名 */
	static final String MARKET_PACKAGE = "com.mimeno.app.market";

	/**
	 * 当前的游戏中心 apk：OBB 目录下 com.mimeno.app.market/com.mimeno.app.market.apk；OBB 目录不可用时为 null
	 */
	static File apkFile(Context context) {
		String dir = StoragePaths.obbPathFor(context, MARKET_PACKAGE);
		return dir == null ? null : new File(dir, MARKET_PACKAGE + ".apk");
	}

	static void logFailure(String operation, String message, Exception e) {
		SdkLog.logError(operation + ": " + message, e);
	}
}
