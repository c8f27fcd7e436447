package com.mimeno.api.promotesdk;

/**
 * 悬浮球停靠在屏幕的哪一边
 */
public enum FloatBallPos {
	/**
	 * Only two sides exist: left and right.
	 */
	LEFT,
	RIGHT
}
