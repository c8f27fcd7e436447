/*
 * Handles the reply to an open-service request. On an integer result of 0, it saves the returned
 * status, marks the service as opened, stores renewal_time as ValidityTime, and posts msg with
 * what 1234. Other results, or any exception, post 2345. Both branches put the server's reason
 * into bun so the handler can show it.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.DisplayPhoneInfo;
import com.quadalor.R;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzDisplayPhoneLogic extends CzBaseLogic {

	public CzDisplayPhoneLogic(Context context,
			Hashtable<String, String> bizparams,
			Handler mHandler) {
		super(context,bizparams,mHandler);
	}

	@Override
	public boolean requsetBack(JSONObject jData, Context mContext) {
		super.requsetBack(jData, mContext);
		try {
			// Because result is read as an integer, only 0 succeeds; an exception while reading or
			// storing falls into the catch, which supplies a resource message.
			int result = CzJsonTool.GetIntegerFromJSON(jData,"result");
			if (result==0) {
				CzUserConfig.setData(mContext, "JKey_IsCallDispalystatus",CzJsonTool.GetIntegerFromJSON(jData,"status"));
				CzUserConfig.setData(mContext, "IsHadOpenedCallDispaly",true);
				CzUserConfig.setData(mContext, "ValidityTime",CzJsonTool.GetStringFromJSON(jData,"renewal_time"));
				msg.what = 1234;
				bun.putString("reason",CzJsonTool.GetStringFromJSON(jData,"reason"));
			} else {
				bun.putString("reason", CzJsonTool.GetStringFromJSON(jData,"reason"));
				msg.what = 2345;
			}

		} catch (Exception e) {
			bun.putString("reason", DfineAction.RES.getString(R.string.login_errer_promt3));
			msg.what = 2345;
		}
		msg.setData(bun);
		mBaseHandler.sendMessage(msg);
		return false;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		// The progress dialog starts before the DisplayPhoneInfo request is handed to HttpRequest,
		// with this object as the callback target.
		loadProgressDialog();
		HttpRequest.getInstance().execHttp(mContext,new DisplayPhoneInfo(mContext,bizparams,this));
	}

	@Override
	public String getFlag() {
		return "action_openservice";
	}

}
