/*
 * Fetches the ad configuration from the server and caches it in CzUserConfig. requstData sends an
 * AdInfo request with the flag saved by the previous successful response, plus sub_bid and
 * channel_id from resources, and passes this object as the callback. requsetBack then stores the
 * new flag and each ad list as a JSON string under its own key, and posts success or failure to
 * the handler. The saved flag ties consecutive calls together, because each response's flag goes
 * out with the next request.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.AdInfo;
import com.quadalor.R;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * @Description: 广告配置
 */
public class CzAdLogic extends CzBaseLogic {

	public CzAdLogic(Context mContext, Hashtable<String, String> bizparams,
			Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	@Override
	protected boolean requsetBack(JSONObject root, Context mContext) {
		// Only a result of "0" counts as success; any other value leaves every stored key
		// untouched and sends SHOW_FAIL_MESSAGE.
		String result = CzJsonTool.GetStringFromJSON(root, "result");
		if ("0".equals(result)) {
			String upateTime = CzJsonTool.GetStringFromJSON(root, "flag");
			CzUserConfig.setData(mContext, "jkey_addata_flag",
					upateTime);

			// 开屏广告
			String ad_splash  = CzJsonTool.getJSONArrayFromJson(root, "ad_splash").toString();
			CzUserConfig.setData(mContext,"jkey_splash_addata",ad_splash);
			// 拨号广告
			String ad_dail = CzJsonTool.getJSONArrayFromJson(root, "ad_dail").toString();
			// Right after the dial-page ads are stored, they are marked unread again on every
			// successful refresh, even if their content did not change.
			CzUserConfig.setData(mContext,"jkey_dialpage_addata",ad_dail);
			
			//set拨号广告为 未读
			CzUserConfig.setData(mContext, "JKEY_ADDATA_DIALPAGE_REDSHOW", true);
			
			// 充值广告
			String ad_recharge = CzJsonTool.getJSONArrayFromJson(root, "ad_recharge").toString();
			CzUserConfig.setData(mContext, "jkey_addata_regchagepage",ad_recharge);
			
			// 发现广告
			String ad_discover = CzJsonTool.getJSONArrayFromJson(root, "ad_discover").toString();
			Log.d("discover_page","discover_page===========================" + ad_discover);
			CzUserConfig.setData(mContext,"jkey_addata_discover",ad_discover);

			
			String ad_reg = CzJsonTool.getJSONArrayFromJson(root, "ad_reg").toString();
			CzUserConfig.setData(mContext,"jkey_addata_register",ad_reg);
			
			String ad_before_call = CzJsonTool.getJSONArrayFromJson(root, "ad_before_call").toString();
			CzUserConfig.setData(mContext,"JKEY_DIAL_BEFORE_AD",ad_before_call);
			
			String ad_wait_callback = CzJsonTool.getJSONArrayFromJson(root, "ad_wait_callback").toString();
			Log.e("ad_wait_callback","ad_wait_callback================" + ad_wait_callback);
			CzUserConfig.setData(mContext,"JKEY_DIAL_WAITING_AD",ad_wait_callback);
			msg.what = SHOW_SUCCEED_MESSAGE;
		} else {
			msg.what = SHOW_FAIL_MESSAGE;
		}
		// The inherited msg and bun are sent only when a handler exists; the method returns true
		// in both cases.
		if (mBaseHandler != null) {
			msg.setData(bun);
			mBaseHandler.sendMessage(msg);
		}

		return true;
	}

	@Override
	protected void requstData(Hashtable<String, String> bizparams) {
		super.requstData(bizparams);
		// The request uses a fresh table, so the bizparams passed in reach only the superclass
		// call. Hashtable rejects null values, so the stored flag and the sub_bid string must be
		// non-null here. channel_id is filled from the same sub_bid resource.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("flag", CzUserConfig.getDataString(mContext,"jkey_addata_flag"));
		params.put("sub_bid", DfineAction.RES.getString(R.string.sub_bid));
		params.put("channel_id", (DfineAction.RES.getString(R.string.sub_bid)));
		HttpRequest.getInstance().execHttp(mContext, new AdInfo(mContext, params, this));
	}

	@Override
	protected String getFlag() {
		return "action.actionAdsConfig";
	}
}
