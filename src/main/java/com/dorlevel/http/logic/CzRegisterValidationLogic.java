/*
 * Checks the verification code entered during registration. requstData sends a
 * RegisterValidationInfo request with this object as callback, and requsetBack posts
 * SHOW_SUCCEED_MESSAGE for a "0" result or SHOW_FAIL_MESSAGE otherwise. In both cases the server's
 * "reason" goes into the bundle. Nothing is saved locally, so the outcome reaches the app only
 * through the handler message.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.RegisterValidationInfo;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 *
 * 关于用户注册时验证码的验证的情况
 *
 */

public class CzRegisterValidationLogic extends CzBaseLogic {

	public CzRegisterValidationLogic(Context mContext,
									 Hashtable<String, String> bizparams, Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	@Override
	public boolean requsetBack(JSONObject jsonResult, Context mContext) {
		super.requsetBack(jsonResult, mContext);
		String retStr = CzJsonTool.GetStringFromJSON(jsonResult, "result");
		if (retStr.equals("0")) {
			bun.putString("reason", CzJsonTool.GetStringFromJSON(jsonResult, "reason"));
			msg.what = SHOW_SUCCEED_MESSAGE;
		} else {
			String wrongResult = CzJsonTool.GetStringFromJSON(jsonResult, "reason");
			bun.putString("reason", wrongResult);
			msg.what = SHOW_FAIL_MESSAGE;
		}
		msg.setData(bun);
		mBaseHandler.sendMessage(msg);

		return true;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		// No progress dialog is shown before this request, unlike the code request in
		// CzRegGetCodeLogic.
		HttpRequest.getInstance().execHttp(mContext,  new RegisterValidationInfo(mContext, bizparams, this));
	}

	@Override
	public String getFlag() {
		return "action.RegisterValidation";
	}
}
