package com.mimeno.api.promotesdk;

/**
 * 游戏中心启动结果
 */
public interface OnGameCenterStartListener {

	void onSuccess();

	/**
	 * The failure path carries a numeric code plus a message.
	 */
	void onFail(int errorCode, String errorMsg);
}
