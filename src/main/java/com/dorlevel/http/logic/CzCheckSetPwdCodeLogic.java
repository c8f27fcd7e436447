/*
 * Sends a CheckSetPwdCodeInfo request behind a progress dialog and reports the reply to the
 * handler. A "result" of "0" sends the success code, and any other value or a parsing exception
 * sends the failure code with a reason.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.CheckSetPwdCodeInfo;
import com.quadalor.R;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzCheckSetPwdCodeLogic extends CzBaseLogic {

	public CzCheckSetPwdCodeLogic(Context context,
			Hashtable<String, String> bizparams,
			Handler mHandler) {
		super(context,bizparams,mHandler);
	}

	@Override
	public boolean requsetBack(JSONObject jData, Context mContext) {
		super.requsetBack(jData, mContext);
		String wrongResult;
		try {
			if (CzJsonTool.GetStringFromJSON(jData,"result").equals("0")) {
				// Success text is stored under "msg", not "reason". A handler showing the success
				// text must read "msg", while failures use "reason".
				bun.putString("msg", CzJsonTool.GetStringFromJSON(jData,"reason") );
				msg.what = SHOW_SUCCEED_MESSAGE;
			} else {
				wrongResult = CzJsonTool.GetStringFromJSON(jData,"reason");
				bun.putString("reason", wrongResult);
				msg.what = SHOW_FAIL_MESSAGE;
			}
		} catch (Exception e) {
			// Any exception, including a missing or null "result", falls back to the localized
			// error text.
			e.printStackTrace();
			msg.what = SHOW_FAIL_MESSAGE;
			wrongResult = resource.getString(R.string.login_errer_promt3);
			bun.putString("reason", wrongResult);
		}
		msg.setData(bun);
		mBaseHandler.sendMessage(msg);
		return true;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		loadProgressDialog();
		HttpRequest.getInstance().execHttp(mContext,new CheckSetPwdCodeInfo(mContext,bizparams,this));
	}

	@Override
	public String getFlag() {
		return "com.kc.logic.reset_pwd_check";
	}

}
