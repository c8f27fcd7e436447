/*
 * Requests a code for a password reset. A progress dialog is shown and the SetpwdGetCodeInfo
 * request is sent. The reply's reason goes to the handler, and on result "0" the full JSON text
 * goes with it.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.SetpwdGetCodeInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzSetPwdGetCodeLogic extends CzBaseLogic {

    public CzSetPwdGetCodeLogic(Context context,Hashtable<String, String> bizparams, Handler msghandler) {
        super(context, bizparams, msghandler);
    }

    @Override
    public boolean requsetBack(JSONObject data, Context mContext) {
        super.requsetBack(data, mContext);
        if (CzJsonTool.GetStringFromJSON(data, "result").equals("0")) {
            // The whole reply travels under "msg" as its JSON string, so the receiver can read any
            // field it needs.
            bun.putString("msg", data.toString());
            bun.putString("reason", CzJsonTool.GetStringFromJSON(data, "reason"));
            msg.what = SHOW_SUCCEED_MESSAGE;
        } else {
            // Both branches put "reason", so the receiver tells success from failure by msg.what
            // alone.
            bun.putString("reason", CzJsonTool.GetStringFromJSON(data, "reason"));
            msg.what = SHOW_FAIL_MESSAGE;
        }
        msg.setData(bun);
        mBaseHandler.sendMessage(msg);
        return true;
    }

    @Override
    public void requstData(Hashtable<String, String> bizparams) {
        // The dialog is shown before the request starts; this class does not dismiss it.
        loadProgressDialog();
        HttpRequest.getInstance().execHttp(mContext,new SetpwdGetCodeInfo(mContext, bizparams, CzSetPwdGetCodeLogic.this));
    }

    @Override
    public String getFlag() {
        return "com.kc.logic.reset_pwd_apply";
    }

}
