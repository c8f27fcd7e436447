package com.dorlevel.dataprovider;

/**
 * 配置键名
 */
public class Resource {

	// 系统消息副标题
	public static final String PREFS_SUB_TITLE = "PREFS_SUB_TITLE";
}
