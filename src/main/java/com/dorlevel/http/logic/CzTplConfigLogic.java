/*
 * Saves the template configuration reply into user config: the flag, the SMS invite text under
 * recommend_url, and the url of each entry under wap_target_url for account details, call log,
 * contact, VIP center and game center. Unlike the other handlers here it neither checks result nor
 * posts to the handler. requstData builds the request and hands it to the shared HttpRequest.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.TplConfigInfo;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 模板的网址配置
 * 
 */
public class CzTplConfigLogic extends CzBaseLogic {
	/**
	 * 业务处理的构造函数
	 * 
	 * @param mContext
	 * @param bizparams
	 * @param mBaseHandler
	 */
	public CzTplConfigLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	@Override
	public String getFlag() {
		// The fully qualified class name serves as the flag.
		return CzTplConfigLogic.class.getName();
	}

	@Override
	public boolean requsetBack(JSONObject root, Context mContext) {
		super.requsetBack(root, mContext);

		// Values are written without any check of result, so an error reply overwrites the stored
		// settings as well.
		CzUserConfig.setData(mContext, "APPSERVER_TEMPLATE_CONFIG", CzJsonTool.GetStringFromJSON(root, "flag"));

		CzUserConfig.setData(mContext, "friend_invite", CzJsonTool.GetStringFromJSON(CzJsonTool.GetJsonFromJSON(root, "recommend_url"), "sms"));

		// Each url below is read two levels down from this object, for example
		// wap_target_url.wap_call_log.url.
		JSONObject serviceConfig = CzJsonTool.GetJsonFromJSON(root, "wap_target_url");

		// 收支明细
		JSONObject account = CzJsonTool.GetJsonFromJSON(serviceConfig, "wap_account_details");
		CzUserConfig.setData(mContext, "account_details", CzJsonTool.GetStringFromJSON(account, "url"));
		Log.d("CzTplConfigLogic", "收支明细==============: " + CzJsonTool.GetStringFromJSON(account, "url"));

		// 话单查询
		JSONObject calllog = CzJsonTool.GetJsonFromJSON(serviceConfig, "wap_call_log");
		CzUserConfig.setData(mContext, "call_log", CzJsonTool.GetStringFromJSON(calllog, "url"));
		Log.d("CzTplConfigLogic", "话单查询==============: " + CzJsonTool.GetStringFromJSON(calllog, "url"));

		// 联系我们
		CzUserConfig.setData(mContext, "contact_us ", CzJsonTool.GetStringFromJSON(CzJsonTool.GetJsonFromJSON(serviceConfig, "inline_wap_contact"), "url"));

		// vip会员中心
		JSONObject vip_center = CzJsonTool.GetJsonFromJSON(serviceConfig, "wap_vip_center");
		CzUserConfig.setData(mContext, "vip_center_url", CzJsonTool.GetStringFromJSON(vip_center, "url"));
		Log.d("CzTplConfigLogic", "vip会员中心==============: " + CzJsonTool.GetStringFromJSON(vip_center, "url"));

		// 游戏中心
		CzUserConfig.setData(mContext, "game_center_url", CzJsonTool.GetStringFromJSON(CzJsonTool.GetJsonFromJSON(serviceConfig, "wap_game_url"), "url"));
		// Returns true without sending any handler message.
		return true;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		HttpRequest.getInstance().execHttp(mContext, new TplConfigInfo(mContext, bizparams, this));
	}
}
