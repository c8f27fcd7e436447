/*
 * Asks the server whether a Mifi upgrade exists. requstData sends a MifiUpdateInfo request through
 * HttpRequest with this object as callback. On a "0" result, requsetBack saves the new version,
 * the download address and the upgrade notes in CzUserConfig, then tells the handler of success.
 * On any other result it forwards the server's reason with a failure message. getFlag returns a
 * path-like string rather than an action name.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.MifiUpdateInfo;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Mifi升级信息查询
 */
public class CzMifiUpdateLogic extends CzBaseLogic {

    public CzMifiUpdateLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
        super(mContext, bizparams, mBaseHandler);

    }

    @Override
    protected boolean requsetBack(JSONObject jsonResult, Context mContext) {
        super.requsetBack(jsonResult, mContext);
        String retStr = CzJsonTool.GetStringFromJSON(jsonResult, "result");
        if ("0".equals(retStr)) {
            // All three values come from the same reply and are saved together below under
            // "JKey_Mifi_" keys.
            String updateAddr = CzJsonTool.GetStringFromJSON(jsonResult, "update_addr");
            String updateInfo = CzJsonTool.GetStringFromJSON(jsonResult, "update_info");
            String newVersion = CzJsonTool.GetStringFromJSON(jsonResult, "new_version");

            // These are stored before the message is sent, so a handler that reads these keys on
            // SHOW_SUCCEED_MESSAGE sees the new values.
            CzUserConfig.setData(mContext, "JKey_Mifi_version", newVersion);
            CzUserConfig.setData(mContext, "JKey_Mifi_UpgradeUrl", updateAddr);
            CzUserConfig.setData(mContext, "JKey_Mifi_UpgradeInfo", updateInfo);

            // Logs the address, new version and notes under the tag "update".
            CustomLog.i("update", "获更新地址：" + updateAddr + ", mandatory is "  + ", new version is "
                    + newVersion + ", update info is "  + updateInfo);

            msg.what = SHOW_SUCCEED_MESSAGE;

        } else {
            // On failure the stored upgrade keys are left untouched, and only the reason reaches
            // the handler.
            bun.putString("reason", CzJsonTool.GetStringFromJSON(jsonResult, "reason"));
            msg.what = SHOW_FAIL_MESSAGE;
        }

        msg.setData(bun);
        mBaseHandler.sendMessage(msg);
        return true;
    }

    @Override
    protected void requstData(Hashtable<String, String> bizparams) {
        HttpRequest.getInstance().execHttp(mContext, new MifiUpdateInfo(mContext, bizparams, this));
    }
    @Override
	protected String getFlag() {
		return "/mifi/upgrade";
	}
}
