/*
 * An entry point for handing data to the game center app, reached through the shared instance from
 * get(). The login token and float-ball placement are saved in the private preferences file
 * dy_promote_sdk, and startMimenoCenter reads them back as launch extras. These values must be
 * saved before the game center is started if they are to go with it. Values never saved are sent
 * as empty strings, RIGHT and 0.
 */
package com.mimeno.api.promotesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * 游戏中心（游戏平台）SDK 入口：保存登录凭证、悬浮球位置，启动游戏中心应用
 */
public final class DYPromoteOpenApi {
	/** 游戏中心还没装好（初始化未完成） */
	private static final int ERROR_NOT_INSTALLED = 3;

	private static final DYPromoteOpenApi instance = new DYPromoteOpenApi();

	public static DYPromoteOpenApi get() {
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("dy_promote_sdk", Context.MODE_PRIVATE);
	}

	public static boolean hasRWExternalStoragePermission(Context context) {
		return PermissionChecker.hasStoragePermissions(context);
	}

	/**
	 * 游戏中心的本地库是 arm 版本（NativeLibInstaller 解压 lib/armeabi*），设备要能跑 arm 代码
	 */
	public boolean isSupport() {
		// Every ABI the device supports is checked, not just the primary one, so a device whose
		// secondary ABI is arm still counts.
		for (String abi : Build.SUPPORTED_ABIS) {
			if (abi.startsWith("armeabi")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存登录凭证，启动游戏中心时带过去
	 */
	public void saveAccountToken(Context context, String token, String extra) {
		prefs(context).edit().putString("account_token", token).putString("account_extra", extra).apply();
	}

	/**
	 * 悬浮球默认停靠的一边和离屏幕顶部的距离（px）
	 */
	public void setFloatBallDefaultLocation(Context context, FloatBallPos pos, int toTopDistance) {
		prefs(context).edit().putString("float_ball_pos", pos.name()).putInt("float_ball_top", toTopDistance).apply();
	}

	public void startMimenoCenter(Context context, OnGameCenterStartListener listener) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(GameCenterFiles.MARKET_PACKAGE);
		// A missing launch intent means the market package is not installed; the listener gets
		// code 3 and nothing is started.
		if (intent == null) {
			listener.onFail(ERROR_NOT_INSTALLED, "game center not installed");
			return;
		}
		// 已安装：清掉下载目录里的旧 apk
		new OldApkCleaner(context).start();
		SharedPreferences prefs = prefs(context);
		intent.putExtra("hostpackagename", context.getPackageName());
		intent.putExtra("account_token", prefs.getString("account_token", ""));
		intent.putExtra("account_extra", prefs.getString("account_extra", ""));
		intent.putExtra("float_ball_pos", prefs.getString("float_ball_pos", FloatBallPos.RIGHT.name()));
		intent.putExtra("float_ball_top", prefs.getInt("float_ball_top", 0));
		// NEW_TASK is needed because the given context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		listener.onSuccess();
	}
}
