/*
 * Describes the request sent to the path /user/query_user with auth type "key"; its context,
 * parameter table and listener pass unchanged to BaseInfo.
 */
package com.dorlevel.http.bean;

import android.content.Context;

import com.dorlevel.http.base.BaseInfo;
import com.dorlevel.http.inter.IHttpRequsetBack;

import java.util.Hashtable;

public class QueryUserInfo extends BaseInfo{

	public QueryUserInfo(Context mContext, Hashtable<String, String> reqParam, IHttpRequsetBack ihr) {
		super(mContext, reqParam, ihr);
	}

	@Override
	public String getAuthType() {
		return "key";
	}

	@Override
	public String getTarget() {
		return "/user/query_user";
	}

}
