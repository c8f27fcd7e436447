/*
 * Sends a CallBackInfo request and turns the reply into one of four handler message codes. A
 * "result" of "0" is success, "14" and "16" get their own codes, and anything else is a generic
 * failure. On success the reply's caller number is saved to user settings only when it is
 * non-empty and "check" is the string "true", and an analytics event is logged. On every path the
 * bundle carries a "reason", either from the server or a localized error text when parsing fails.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.CallBackInfo;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzCallBackLogic extends CzBaseLogic {
	/**
	 * These chars are assigned to msg.what and widen to their character codes, so '7' reaches the
	 * handler as 55, '9' as 57 and '3' as 51.
	 */
	public static final char MSG_CALLBACK_MONERY = '7';
	public static final char MSG_CALLBACK_NO_BIND = '9';
	public static final char MSG_LOGIN_OK = '3';

	public CzCallBackLogic(Context context,
			Hashtable<String, String> bizparams,
			Handler mHandler) {
		super(context,bizparams,mHandler);
	}

	@Override
	public boolean requsetBack(JSONObject callData, Context mContext) {
		super.requsetBack(callData, mContext);
		String msgStr;
		try {
			String callResult = CzJsonTool.GetStringFromJSON(callData, "result");
			if (callResult.equals("0")) {
				String myNumber = CzJsonTool.GetStringFromJSON(callData,"caller");
				if(myNumber.length() > 0){
					if("true".equals(CzJsonTool.GetStringFromJSON(callData,"check"))){
						CzUserConfig.setData(mContext,"PREFS_PHONE_NUMBER",myNumber);
					}
				}
				MobclickAgent.onEvent(mContext, "Call_Back");
				// JSONObject.getString throws when "reason" is missing, which lands in the catch
				// block and turns even a "0" result into a failure message.
				msgStr = callData.getString("reason");
				msg.what = MSG_LOGIN_OK;
			} else if (callResult.equals("14")) {
				msg.what = MSG_CALLBACK_NO_BIND;
				msgStr = callData.getString("reason");
			} else if (callResult.equals("16")) {
				msg.what = MSG_CALLBACK_MONERY;
				msgStr = callData.getString("reason");
			} else {
				msgStr = callData.getString("reason");
				msg.what = SHOW_FAIL_MESSAGE;
			}
		} catch(Exception e){
			msgStr = mContext.getResources().getString(R.string.login_errer_promt3);
			bun.putString("reason", msgStr);
			msg.what = SHOW_FAIL_MESSAGE;
		}
		// Runs after both the try and the catch, so the bundle always holds msgStr under "reason"
		// when the message is sent.
		bun.putString("reason", msgStr);
		msg.setData(bun);
		mBaseHandler.sendMessage(msg);
		return true;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		// No progress dialog is shown before this request.
		HttpRequest.getInstance().execHttp(mContext,new CallBackInfo(mContext,bizparams,this));
	}

	@Override
	public String getFlag() {
		return "action_call_backF";
	}
}
