/*
 * Singleton wrapper that pulls one string value out of JSON object text. A missing key yields
 * optString's empty string, and malformed JSON also yields an empty string.
 */
package com.dorlevel.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtil {

	private static JsonParserUtil instance = new JsonParserUtil();

	public static JsonParserUtil getInstance() {
		return instance;
	}

	/**
	 * 取json字符串里key对应的字符串值
	 */
	public String getStrByKey(String json, String key) {
		try {
			return new JSONObject(json).optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
}
