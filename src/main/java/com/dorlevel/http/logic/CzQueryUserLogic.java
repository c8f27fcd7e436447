/*
 * Looks up a user by the phone number entered. requstData sends a QueryUserInfo request with this
 * object as callback, and requsetBack maps the reply's "result" to one of three handler messages.
 * On success the found uid is saved as "invited", with "invitedway" set to "uid".
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.QueryUserInfo;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 根据用户输入的手机号查询用户
 */
public class CzQueryUserLogic extends CzBaseLogic {


	public CzQueryUserLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	@Override
	public boolean requsetBack(JSONObject jsonResult, Context mContext) {
		super.requsetBack(jsonResult, mContext);
		// The bundle is tagged with the same string getFlag returns, and this happens for all
		// three outcomes.
		bun.putString("flag", "com.kc.logic.checkuser_INFO");
		String retStr = CzJsonTool.GetStringFromJSON(jsonResult, "result");
		if (retStr.equals("0")) {
			CzUserConfig.setData(mContext, "invited", CzJsonTool.GetStringFromJSON(jsonResult, "uid"));
			CzUserConfig.setData(mContext, "invitedway", "uid");
			msg.what = SHOW_SUCCEED_MESSAGE;
		} else if (retStr.equals("-99")) {
			msg.what = SHOW_NOENET_MESSAGE;
		} else {
			// No reason text is added to the bundle on failure, unlike the other logics in this
			// package.
			msg.what = SHOW_FAIL_MESSAGE;
		}
		msg.setData(bun);
		mBaseHandler.sendMessage(msg);
		return true;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		HttpRequest.getInstance().execHttp(mContext, new QueryUserInfo(mContext, bizparams, this));
	}
	@Override
	public String getFlag() {
		return "com.kc.logic.checkuser_INFO";
	}
}
