/*
 * Fetches the rich-message count: requstData passes a RicMsgNumInfo request, with this logic as
 * its callback, to the shared HttpRequest, and requsetBack stores the reply's count and a
 * new-message flag in CzUserConfig.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.RicMsgNumInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzRicMsgNumLogic extends CzBaseLogic {

	public CzRicMsgNumLogic(Context context,
			Hashtable<String, String> bizparams, Handler msghandler) {
		super(context, bizparams, msghandler);
	}

	@Override
	protected boolean requsetBack(JSONObject root, Context mContext) {
		super.requsetBack(root, mContext);
		String retStr = CzJsonTool.GetStringFromJSON(root, "result");
		// Only a "0" result updates the stored values; any other code leaves the previous flag and
		// count as they were.
		if (retStr.equals("0")) {
			int rn_list_num = CzJsonTool.GetIntegerFromJSON(root,
					"rn_list_num");

			// For example, rn_list_num 3 sets the flag true, while 0 or a negative value sets it
			// false.
			if (rn_list_num > 0) {
				CzUserConfig.setData(mContext, "kc_is_new_richmessage",
						true);
			} else {
				CzUserConfig.setData(mContext, "kc_is_new_richmessage",
						false);
			}

			CzUserConfig.setData(mContext, "jkey_richmessage_list_no",
					rn_list_num);
		}
		// Returns true for every result code, including failures.
		return true;
	}

	@Override
	protected void requstData(Hashtable<String, String> bizparams) {
		HttpRequest.getInstance().execHttp(mContext,new RicMsgNumInfo(mContext,
						bizparams, CzRicMsgNumLogic.this));
	}

	@Override
	protected String getFlag() {
		return "com.kc.logic.query_richmsg_no";
	}
}
