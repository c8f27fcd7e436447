/*
 * Requests a verification code for changing the security phone. requstData shows a progress dialog
 * and hands a GetBindCodeInfo request, with this object as callback, to the shared HttpRequest
 * instance. requsetBack turns the JSON reply into a message on the caller's handler, and the
 * server's "reason" text goes into the bundle for both outcomes.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.GetBindCodeInfo;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 密保手机的更换，获取验证码请求，用于操作的辅助验证
 *
 */
public class CzGetBindCodeLogic extends CzBaseLogic  {

    public CzGetBindCodeLogic(Context mContext,
                                        Hashtable<String, String> bizparams, Handler mBaseHandler) {
        super(mContext, bizparams, mBaseHandler);
    }

    @Override
    public boolean requsetBack(JSONObject jsonResult, Context mContext) {
        // The base class sees the reply first; msg and bun are not declared here and come from the
        // base class.
        super.requsetBack(jsonResult, mContext);
        String retStr = CzJsonTool.GetStringFromJSON(jsonResult, "result");
        // Only a "result" of exactly "0" counts as success, and every other value takes the
        // failure branch.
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

        return false;
    }

    @Override
    public void requstData(Hashtable<String, String> bizparams) {
        loadProgressDialog();
        HttpRequest.getInstance().execHttp(mContext,  new GetBindCodeInfo(mContext, bizparams, this));
    }
    @Override
	public String getFlag() {
		// Returned as this logic's flag; each other logic here that overrides getFlag returns a
		// different string.
		return "com.vs.change_pohne";
	}
}
