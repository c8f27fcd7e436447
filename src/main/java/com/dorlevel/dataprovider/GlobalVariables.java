/*
 * Mutable static fields shared across the process; model and SDK level are read once at class
 * load, and the rest keep their defaults until other code assigns them.
 */
package com.dorlevel.dataprovider;

import android.os.Build;

/**
 * 进程内的全局运行时状态
 */
public class GlobalVariables {

	// 屏幕宽、高、密度（CzUtil.setDensityWH 设置）
	public static int width;
	public static int height;
	public static float density;
	// 手机型号
	public static String PHONE_MODEL = Build.MODEL;
	// 系统版本
	public static int SDK_VERSON = Build.VERSION.SDK_INT;
	// 当前网络类型（CzNetWorkTools.getSelfNetworkType）
	public static int netmode;
	// 首页当前选中的底部标签 0-3
	public static int curIndicator = 0;
	// 拨号盘预填的号码
	public static String dialPhoneNumber = "";
	// 是否进入了通话界面
	public static boolean isEnterCallScreen = false;
	// 是否已发起连接
	public static boolean isStartConnect = false;
}
