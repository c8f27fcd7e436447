/*
 * Fetches a login token: requstData sends a fixed request only when a user id is stored, and
 * requsetBack saves loginToken under kc_token on a zero result, then posts success or failure with
 * the server's reason to the handler.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.TokenInfo;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 获取云之讯Token值
 * 
 */
public class CzTokenLogic extends CzBaseLogic {
	/**
	 * 业务处理的构造函数
	 * 
	 * @param mContext
	 * @param bizparams
	 * @param mBaseHandler
	 */
	public CzTokenLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	@Override
	public String getFlag() {
		return "CzTokenLogic";
	}

	@Override
	public boolean requsetBack(JSONObject root, Context mContext) {
		super.requsetBack(root, mContext);
		// An empty object prints as {} (two characters) and so passes this check; only a null root
		// skips setting msg.what here.
		if (root != null && !"".equals(root.toString()) && root.toString().length() > 1) {
			String result = CzJsonTool.GetStringFromJSON(root, "result");
			// Any result other than the string 0 gives the fail message.
			if ("0".equals(result)) {
				CzUserConfig.setData(mContext, "kc_token", CzJsonTool.GetStringFromJSON(root, "loginToken"));
				msg.what = SHOW_SUCCEED_MESSAGE;
			} else {
				msg.what = SHOW_FAIL_MESSAGE;
			}
		}

		bun.putString("reason", CzJsonTool.GetStringFromJSON(root, "reason"));
		msg.setData(bun);
		mBaseHandler.sendMessage(msg);
		return true;
	}

	@Override
	public void requstData(Hashtable<String, String> params) {
		// The passed params are ignored; a new table holding only yzx set to 3 is sent.
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("yzx", "3");
		String uid = CzUserConfig.getDataString(mContext, "jkey_user_id");
		// Without a stored user id no request is made.
		if (!TextUtils.isEmpty(uid)) {
			HttpRequest.getInstance().execHttp(mContext, new TokenInfo(mContext, bizparams, this));
		}
	}
}
