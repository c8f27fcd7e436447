/*
 * Wraps one private SharedPreferences file for app settings. The typed setData overloads write
 * with a synchronous commit, and the typed getters read with a default: "" for strings and 0 for
 * int and long unless one is given. The favourable and pay info entries use private keys, reached
 * only through their own save, get and remove methods. A key must be read with the type it was
 * written with, since SharedPreferences throws ClassCastException on a mismatch.
 */
package com.dorlevel.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（SharedPreferences），键为下面的 JKEY_* 常量或调用方直接写的字符串。
 * getDataString 取不到时返回 ""。
 */
public class CzUserConfig {

	/**
	 * Every method opens this same file, so all keys share one namespace.
	 */
	private static final String PREFS_NAME = "cz_user_config";

	public static final String JKEY_CALLBACK_TYPE = "JKEY_CALLBACK_TYPE";// 拨打方式 "0"-"4"
	public static final String JKEY_DEFAULT_CALLBACK_TYPE = "JKEY_DEFAULT_CALLBACK_TYPE";// 服务器配置的默认拨打方式
	public static final String JKEY_FRIST_LOAD_CALLLOG = "JKEY_FRIST_LOAD_CALLLOG";// 通话记录还未加载过
	public static final String JKEY_ISLOGOUTBUTTON = "JKEY_ISLOGOUTBUTTON";// 是否点过退出登录
	public static final String JKEY_SETTING_HINT_VOICE = "JKEY_SETTING_HINT_VOICE";// 无网络时提示
	public static final String JKEY_SETTING_KEYPAD_TONE = "JKEY_SETTING_KEYPAD_TONE";// 拨号键盘音
	public static final String JKEY_UCPASS_URL = "JKEY_UCPASS_URL";
	public static final String JKEY_UCPASS_PORT = "JKEY_UCPASS_PORT";
	public static final String JKEY_URL_CHARGE = "JKEY_URL_CHARGE";// 充值说明地址
	public static final String JKEY_URL_HELP = "JKEY_URL_HELP";// 帮助地址
	public static final String JKEY_URL_TARIFF = "JKEY_URL_TARIFF";// 资费说明地址
	public static final String Index_Ad_Url = "Index_Ad_Url";// 首页广告地址
	private static final String JKEY_FAVOURABLE_INFO = "JKEY_FAVOURABLE_INFO";// 充值优惠信息
	private static final String JKEY_PAY_INFO = "JKEY_PAY_INFO";// 支付信息

	/**
	 * Looked up on each call instead of being cached.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setData(Context context, String key, String value) {
		// commit writes to disk on the calling thread before returning, so each setter blocks
		// briefly.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setData(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setData(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void setData(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static String getDataString(Context context, String key) {
		// A missing key yields "" instead of null.
		return getDataString(context, key, "");
	}

	public static String getDataString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean getDataBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getDataInt(Context context, String key) {
		return getDataInt(context, key, 0);
	}

	public static int getDataInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static long getDataLong(Context context, String key) {
		// There is no overload with a default; a missing key gives 0.
		return prefs(context).getLong(key, 0);
	}

	public static void saveFavourableInfo(Context context, String info) {
		setData(context, JKEY_FAVOURABLE_INFO, info);
	}

	public static String getFavourableInfo(Context context) {
		return getDataString(context, JKEY_FAVOURABLE_INFO);
	}

	public static void removeFavourableInfo(Context context) {
		// Removes the key entirely, so getFavourableInfo then returns "".
		prefs(context).edit().remove(JKEY_FAVOURABLE_INFO).commit();
	}

	public static void savePayInfo(Context context, String info) {
		setData(context, JKEY_PAY_INFO, info);
	}

	public static void removePayInfo(Context context) {
		// Removes the key instead of storing an empty value.
		prefs(context).edit().remove(JKEY_PAY_INFO).commit();
	}
}
