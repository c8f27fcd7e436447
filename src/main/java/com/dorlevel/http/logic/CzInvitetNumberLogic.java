/*
 * Asks the server for the number of invited people and the traffic invite count, and saves both.
 * requstData sends an InvitetNumberInfo request with this object as the callback. requsetBack
 * writes "count" and "traffic_count" to user config only when "result" is "0". No handler message
 * is posted, so readers take the numbers from user config.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.InvitetNumberInfo;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 查询邀请人数和流量邀请人数
 */
public class CzInvitetNumberLogic extends CzBaseLogic {


	
	public CzInvitetNumberLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	@Override
	protected boolean requsetBack(JSONObject parseObject, Context mContext) {
	    String result = CzJsonTool.GetStringFromJSON(parseObject, "result");
	    // The result is compared as a string here, whereas the goods logic compares it as an
	    // integer.
	    if (result.equals("0")) {
	        int number = CzJsonTool.GetIntegerFromJSON(parseObject, "count");
            int trafficNumber = CzJsonTool.GetIntegerFromJSON(parseObject, "traffic_count");
	    	CzUserConfig.setData(mContext, "jkey_invite_number", number);
            CzUserConfig.setData(mContext, "jkey_invite_traffic_number", trafficNumber);
	    }
		// Returns true whether or not the counts were saved.
		return true;
	}

    @Override
    protected void requstData(Hashtable<String, String> bizparams) {
        HttpRequest.getInstance().execHttp(mContext, new InvitetNumberInfo(mContext, bizparams, this));
    }

    @Override
    protected String getFlag() {
        // No flag of its own; the base class value is used.
        return super.getFlag();
    }
}
