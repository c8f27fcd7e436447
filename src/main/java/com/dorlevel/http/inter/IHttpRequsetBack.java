/*
 * Callback taking a parsed JSON response and Context, returning a boolean.
 */
package com.dorlevel.http.inter;

import android.content.Context;

import org.json.JSONObject;

public interface IHttpRequsetBack {
    boolean requsetResult(JSONObject root, Context mContext);
}
