/*
 * Handles the reply to setting a password during registration or reset. requstData sends a
 * RegSetPwdInfo request with this object as callback. On a "0" result, requsetBack stores the
 * returned uid and mobile under "jkey_user_id" and "PREFS_PHONE_NUMBER", the same keys the login
 * logic writes. Any other result posts failure with the server's reason.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.RegSetPwdInfo;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 用户注册或重置密码时设置密码的数据逻辑，成功后保存用户id和手机号
 */
public class CzRegSetPwdLogic extends CzBaseLogic {


    public CzRegSetPwdLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
        super(mContext, bizparams, mBaseHandler);
    }

    @Override
    public boolean requsetBack(JSONObject jsonResult, Context mContext) {

        super.requsetBack(jsonResult, mContext);
        String retStr = CzJsonTool.GetStringFromJSON(jsonResult, "result");
        if (retStr.equals("0")) {
            bun.putString("reason", CzJsonTool.GetStringFromJSON(jsonResult, "reason"));
            // Both values are saved before sendMessage, so the handler can read them as soon as it
            // sees success.
            String uid = CzJsonTool.GetStringFromJSON(jsonResult, "uid");
            // Unlike CzLoginLogic, this path leaves the logout-button setting untouched.
            CzUserConfig.setData(mContext, "jkey_user_id", uid);
            CzUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", CzJsonTool.GetStringFromJSON(jsonResult, "mobile"));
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
        HttpRequest.getInstance().execHttp(mContext, new RegSetPwdInfo(mContext, bizparams, this));
    }
    @Override
	public String getFlag() {
		return "action.setregpwd";
	}
}
