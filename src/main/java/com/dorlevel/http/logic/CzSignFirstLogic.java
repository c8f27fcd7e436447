/*
 * Handles a sign-in reply. On every reply, the button text, target and result strings from the
 * nested sign_result object are saved to CzUserConfig. Results "1" and "0" both count as success:
 * each builds a message from the sign_result and order fields and saves the stat field. Result "0"
 * also saves today's date, and "1" also saves the built message. Any other result sends the reason
 * as a failure.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.SignInFirstInfo;
import com.quadalor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 签到接口
 */
public class CzSignFirstLogic extends CzBaseLogic {

	public CzSignFirstLogic(Context context,
			Hashtable<String, String> bizparams, Handler msghandler) {
		super(context, bizparams, msghandler);
	}

	@Override
	public boolean requsetBack(JSONObject returnResult, Context mContext) {
		super.requsetBack(returnResult, mContext);
		String sign_result = "";
		String signResult = CzJsonTool
				.GetStringFromJSON(returnResult, "result");
		JSONObject contentResult = CzJsonTool.GetJsonFromJSON(returnResult,
				"sign_result");
		String btntext =CzJsonTool.GetStringFromJSON(contentResult, "btn_txt");
		// An empty btn_txt falls back to the cz_ok string.
		if (TextUtils.isEmpty(btntext)) {
			btntext = mContext.getString(R.string.cz_ok);
		}
		String btntarget =CzJsonTool.GetStringFromJSON(contentResult,"btn_target");
		// The field and key names differ: "sign_result" is saved as sign_btnresult and
		// "btn_result" as sign_btnresult_target.
		String btnresult =CzJsonTool.GetStringFromJSON(contentResult, "sign_result");
		String btnresulttarget =CzJsonTool.GetStringFromJSON(contentResult, "btn_result");
		CzUserConfig.setData(mContext, "sign_btntext", btntext);
		CzUserConfig.setData(mContext, "sign_btntarget", btntarget);
		CzUserConfig.setData(mContext, "sign_btnresult", btnresult);
		CzUserConfig.setData(mContext, "sign_btnresult_target",btnresulttarget);
		// signResult is reused for each field read below. After the branch it holds stat on
		// success and the raw result code on failure, and that value goes into the bundle as
		// "signResult".
		if (signResult.equals("1")) {

			 signResult = CzJsonTool.GetStringFromJSON(contentResult,
					"sign_result");
			if (signResult != null) {
				sign_result = signResult.toString();
			}
			signResult = CzJsonTool.GetStringFromJSON(contentResult, "order");
			if (signResult != null) {
				// For example, sign_result "Signed" and order "Day 3" give "Signed\nDay 3".
				sign_result = sign_result + "\n" + signResult.toString();
			}
			CzUserConfig.setData(mContext, "sign_success_explain",sign_result);
			signResult = CzJsonTool.GetStringFromJSON(contentResult, "stat");
			if (signResult != null) {
				String sign_count_info = signResult.toString();
				CzUserConfig
						.setData(mContext, "sign_success_header",sign_count_info);
			}
			msg.what = SHOW_SUCCEED_MESSAGE;
		} else if (signResult.equals("0")) {
			Date curDate = new Date(System.currentTimeMillis());
			// The date is formatted as yyyy-MM-dd in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String signSuccessTime = formatter.format(curDate);
			CzUserConfig.setData(mContext, "SigninSuccessTime",
					signSuccessTime);
			signResult =  CzJsonTool.GetStringFromJSON(contentResult,"sign_result");
			if (signResult != null) {
				sign_result = signResult.toString();
			}
			signResult = CzJsonTool.GetStringFromJSON(contentResult, "order");
			if (signResult != null) {
				sign_result = sign_result + "\n" + signResult.toString();
			}
			signResult = CzJsonTool.GetStringFromJSON(contentResult, "stat");
			if (signResult != null) {
				String sign_count_info = signResult.toString();
				CzUserConfig.setData(mContext, "sign_success_header",sign_count_info);
			}
			msg.what = SHOW_SUCCEED_MESSAGE;
		} else {
			// The failure reason is read from the nested sign_result object, not from the top
			// level of the reply.
			bun.putString("reason", CzJsonTool.GetStringFromJSON(contentResult,"reason"));
			msg.what = SHOW_FAIL_MESSAGE;
		}
		// sign_result is still "" on failure, since only the success branches fill it.
		bun.putString("sign_result", sign_result);
		bun.putString("signResult", signResult);
		msg.setData(bun);
		mBaseHandler.sendMessage(msg);
		return false;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		loadProgressDialog();
		HttpRequest.getInstance().execHttp(mContext,new SignInFirstInfo(mContext, bizparams, CzSignFirstLogic.this));
	}

	@Override
	public String getFlag() {
		return "com.kc.action_sigin";
	}
}
