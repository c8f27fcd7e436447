/*
 * Queries call time and passes it to the handler: on result "0" the bundle gets minutes and save,
 * otherwise the reason.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.SeachCallTimeInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzSeachCallTimeLogic extends CzBaseLogic {

    public CzSeachCallTimeLogic(Context context,
                                Hashtable<String, String> bizparams, Handler msghandler) {
        super(context, bizparams, msghandler);
    }

    @Override
    public boolean requsetBack(JSONObject jData, Context mContext) {
        super.requsetBack(jData, mContext);
        String retStr = CzJsonTool.GetStringFromJSON(jData, "result");
        if ("0".equals(retStr)) {
            bun.putString("minutes", CzJsonTool.GetStringFromJSON(jData,"minutes"));
            if(jData.has("save")){
                // save is parsed as a double and written back as text, so "5" reaches the handler
                // as "5.0"; a value that is not a number throws NumberFormatException.
                bun.putString("save","" + Double.valueOf(CzJsonTool.GetStringFromJSON(jData,"save")));
            }else{
                // Without a save field the bundle holds "0", not "0.0".
                bun.putString("save","0");
            }
            msg.what = SHOW_SUCCEED_MESSAGE;
        } else {
            msg.what = SHOW_FAIL_MESSAGE;
            bun.putString("reason", CzJsonTool.GetStringFromJSON(jData,"reason"));
        }

        msg.setData(bun);
        mBaseHandler.sendMessage(msg);
        // Returns false after sending, whereas CzRicMsgLogic and CzSafetyCallLogic return true.
        return false;
    }

    @Override
    public void requstData(Hashtable<String, String> bizparams) {
        HttpRequest.getInstance().execHttp(mContext,
                new SeachCallTimeInfo(mContext, bizparams, CzSeachCallTimeLogic.this));
    }

    @Override
    public String getFlag() {
        return "action_search_calltime";
    }
}
