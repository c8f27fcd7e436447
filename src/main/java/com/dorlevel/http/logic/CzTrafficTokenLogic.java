/*
 * Requests a traffic token and, on a zero result, stores the whole reply as a JSON string plus its
 * appId, then posts success or failure to the handler.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.TrafficTokenInfo;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 获取流量Token
 * 
 */
public class CzTrafficTokenLogic extends CzBaseLogic {
	/**
	 * 业务处理的构造函数
	 * 
	 * @param mContext
	 * @param bizparams
	 * @param mBaseHandler
	 */
	public CzTrafficTokenLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	@Override
	protected boolean requsetBack(JSONObject root, Context mContext) {
		// Unlike the other logic classes here, super.requsetBack is not called first, so the base
		// handling is skipped for this reply.
		String result = CzJsonTool.GetStringFromJSON(root, "result");
		if ("0".equals(result)) {
			// The complete reply text is kept rather than one field, so readers must parse it
			// again.
			CzUserConfig.setData(mContext, "JKEY_TRAFFIC_TOKEN", root.toString());
			CzUserConfig.setData(mContext, "JKEY_TRAFFIC_APPID", CzJsonTool.GetStringFromJSON(root, "appId"));
			msg.what = SHOW_SUCCEED_MESSAGE;
		} else {
			msg.what = SHOW_FAIL_MESSAGE;
		}

		msg.setData(bun);
		mBaseHandler.sendMessage(msg);
		return true;

	}

	@Override
	protected void requstData(Hashtable<String, String> bizparams) {
		// The base requstData runs before the request is sent.
		super.requstData(bizparams);
		HttpRequest.getInstance().execHttp(mContext, new TrafficTokenInfo(mContext, bizparams, this));
	}

	@Override
	protected String getFlag() {
		return "/action/get_traffic_token";
	}

}
