/*
 * Handles login. requstData sends a LoginInfo request through the shared HttpRequest instance with
 * this object as callback. After the base class has seen the JSON, requsetBack stores the session
 * on success and posts a success or failure message to the handler. The uid saved under
 * "jkey_user_id" is the key that CzInstallLogic reads, so a later install report is filed under
 * the with-uid flag.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.LoginInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzLoginLogic extends CzBaseLogic {

    public CzLoginLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
        super(mContext, bizparams, mBaseHandler);

    }

    @Override
    public boolean requsetBack(JSONObject jsonResult, Context mContext) {
        super.requsetBack(jsonResult, mContext);
        String result = CzJsonTool.GetStringFromJSON(jsonResult, "result");
        if ("0".equals(result)) {
            // A successful login clears the logout-button setting.
            CzUserConfig.setData(mContext, CzUserConfig.JKEY_ISLOGOUTBUTTON, false);
            String uid = CzJsonTool.GetStringFromJSON(jsonResult, "uid");
            CzUserConfig.setData(mContext, "jkey_user_id", uid);
            CzUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", CzJsonTool.GetStringFromJSON(jsonResult, "mobile"));
            msg.what = SHOW_SUCCEED_MESSAGE;
            
        } else {
            // Only the failure path forwards the server's reason; on success nothing is added to
            // the bundle here.
            bun.putString("reason", CzJsonTool.GetStringFromJSON(jsonResult, "reason"));
            msg.what = SHOW_FAIL_MESSAGE;
        }

        msg.setData(bun);
        mBaseHandler.sendMessage(msg);
        return true;
    }

    @Override
    public void requstData(Hashtable<String, String> bizparams) {
        // No progress dialog is shown here, unlike the bind-code and registration code requests.
        HttpRequest.getInstance().execHttp(mContext, new LoginInfo(mContext, bizparams, this));
    }
    @Override
	public String getFlag() {
		return "action.login";
	}
}
