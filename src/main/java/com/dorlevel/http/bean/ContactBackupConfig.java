/*
 * Describes the request sent to the path /contacts/info with auth type "auto"; its context,
 * parameter table and listener pass unchanged to BaseInfo.
 */
package com.dorlevel.http.bean;

import android.content.Context;

import com.dorlevel.http.base.BaseInfo;
import com.dorlevel.http.inter.IHttpRequsetBack;

import java.util.Hashtable;

public class ContactBackupConfig extends BaseInfo{

	public ContactBackupConfig(Context mContext, Hashtable<String, String> reqParam, IHttpRequsetBack ihr) {
		super(mContext, reqParam, ihr);
	}

	@Override
	public String getAuthType() {
		return "auto";
	}

	@Override
	public String getTarget() {
		return "/contacts/info";
	}

}
