/*
 * Sends the new-password request with a progress dialog shown. It then forwards the reply's reason
 * to the handler, as success on result "0" and as failure otherwise.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.SetPwdInfo;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 设置密码接口
 */
public class CzSetPwdLogic extends CzBaseLogic {

    public CzSetPwdLogic(Context context,
                         Hashtable<String, String> bizparams, Handler msghandler) {
        super(context, bizparams, msghandler);
    }

    @Override
    public boolean requsetBack(JSONObject json, Context mContext) {
        super.requsetBack(json, mContext);
        // Both branches store the reason under the same key, so msg.what is the only thing that
        // marks success or failure.
        if (CzJsonTool.GetStringFromJSON(json, "result").equals("0")) {
            bun.putString("reason",CzJsonTool.GetStringFromJSON(json, "reason"));
            msg.what = SHOW_SUCCEED_MESSAGE;
        } else {
            String wrongResult = CzJsonTool
                    .GetStringFromJSON(json, "reason");
            bun.putString("reason", wrongResult);
            msg.what = SHOW_FAIL_MESSAGE;
        }
        msg.setData(bun);
        mBaseHandler.sendMessage(msg);
        // Returns false after sending, as CzSeachCallTimeLogic does.
        return false;
    }

    @Override
    public void requstData(Hashtable<String, String> bizparams) {
        // The dialog is shown before the request is handed to HttpRequest.
        loadProgressDialog();
        HttpRequest.getInstance().execHttp(mContext,new SetPwdInfo(mContext, bizparams, CzSetPwdLogic.this));
    }

    @Override
    public String getFlag() {
        return "com.kc.logic.reset_pwd";
    }
}
