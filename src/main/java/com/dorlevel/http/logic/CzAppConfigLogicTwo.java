/*
 * Requests app configuration over HTTP and saves the response's take_cash value into user config.
 * requstData runs the base class setup first. It then hands an AppConfigInfo request, built with
 * this object, to the HttpRequest singleton. requsetBack parses the reply.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.AppConfigInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzAppConfigLogicTwo  extends CzBaseLogic{

	public CzAppConfigLogicTwo(Context mContext,
			Hashtable<String, String> bizparams, Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	@Override
	protected boolean requsetBack(JSONObject root, Context mContext) {
        boolean result = false;
        try{
        	int code = root.getInt("result");
        	// Only result code 0 stores anything; any other code leaves saved config as it was.
        	if(code == 0){//获取成功
        		JSONObject data = CzJsonTool.GetJsonFromJSON(root, "data");
                Log.e("CzAppConfigLogicTwo","data====================="+data.toString());
        		String take_cash_obj = CzJsonTool.GetStrFromJSON(data, "take_cash");
        		Log.e("CzAppConfigLogicTwo","take_cash_obj====================="+take_cash_obj);
        		// take_cash is kept as a string under the same key name.
        		CzUserConfig.setData(mContext, "take_cash",take_cash_obj);
        	}
        }catch(Exception e){
        	// Missing keys, a non-integer result or a null root are caught here, so the method
        	// returns false instead of throwing.
        	e.printStackTrace();
        }
		return result;
	}
	
	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		super.requstData(bizparams);
	    HttpRequest.getInstance().execHttp2(mContext,new AppConfigInfo(mContext, bizparams, this));
	}
	
	@Override
	public String getFlag() {
		return "";
	}

}
