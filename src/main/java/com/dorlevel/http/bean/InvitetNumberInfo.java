/*
 * Describes the request sent to the path /bounty/count with auth type "uid"; its context,
 * parameter table and listener pass unchanged to BaseInfo.
 */
package com.dorlevel.http.bean;

import android.content.Context;

import com.dorlevel.http.base.BaseInfo;
import com.dorlevel.http.inter.IHttpRequsetBack;

import java.util.Hashtable;

public class InvitetNumberInfo extends BaseInfo{

	public InvitetNumberInfo(Context mContext, Hashtable<String, String> reqParam, IHttpRequsetBack ihr) {
		super(mContext, reqParam, ihr);
	}

	@Override
	public String getAuthType() {
		return "uid";
	}

	@Override
	public String getTarget() {
		return "/bounty/count";
	}
}
