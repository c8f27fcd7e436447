/*
 * Sends a ChangePasswordInfo request behind a progress dialog and maps the reply to a success or
 * failure message for the handler. A success carries no "reason". A failure carries the server's
 * reason, or a localized error when "result" or "reason" cannot be read.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.ChangePasswordInfo;
import com.quadalor.R;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzChangePasswordLogic extends CzBaseLogic {

	public CzChangePasswordLogic(Context context,
			Hashtable<String, String> bizparams,
			Handler mHandler) {
		super(context,bizparams,mHandler);
	}

	@Override
	public boolean requsetBack(JSONObject jData, Context mContext) {
		super.requsetBack(jData, mContext);
		try {
			// getString throws JSONException for a missing "result" key, so such a reply is
			// reported as a failure with the localized text.
			String retStr = jData.getString("result");
			if (retStr.equals("0")) {
				msg.what = SHOW_SUCCEED_MESSAGE;
			} else {
				bun.putString("reason", jData.getString("reason"));
				msg.what = SHOW_FAIL_MESSAGE;
			}

		} catch (Exception e) {
			bun.putString("reason", resource.getString(R.string.login_errer_promt3));
			msg.what = SHOW_FAIL_MESSAGE;
		}

		msg.setData(bun);
		mBaseHandler.sendMessage(msg);
		// The message has already been dispatched, so this return value does not change what the
		// handler receives.
		return false;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		loadProgressDialog();
		HttpRequest.getInstance().execHttp(mContext,new ChangePasswordInfo(mContext,bizparams,this));
	}

	@Override
	public String getFlag() {
		return "com.kc.logic.change_pwd";
	}

}
