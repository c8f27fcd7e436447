// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service here, nothing is sent anywhere;
// keeps the intent-extra keys the real SDK puts on a notification's launch intent.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

	/** 统计页面：不上报 */
	public static void onResume(Context context) {
	}

	/** 统计页面：不上报 */
	public static void onPause(Context context) {
	}

	/** 未向推送服务器注册，所以没有注册ID */
	public static String getRegistrationID(Context context) {
		return "";
	}
}
