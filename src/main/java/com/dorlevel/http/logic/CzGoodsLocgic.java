/*
 * Fetches the goods configuration and keeps its parts in user config for later reads. requstData
 * passes a GoodsInfo request to HttpRequest with this object as the callback. requsetBack takes
 * the parsed JSON reply, stores the flag, the goods list and the task list, and then posts message
 * 1234 on success or 2345 on failure to mBaseHandler, carrying the bun bundle from CzBaseLogic.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.GoodsInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzGoodsLocgic extends CzBaseLogic {

	public CzGoodsLocgic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	@Override
	public boolean requsetBack(JSONObject parseObject, Context mContext) {
		// The reply succeeds only when a "result" is present and equals 0. A missing result goes
		// to the failure branch.
		if (!parseObject.isNull("result") && CzJsonTool.GetIntegerFromJSON(parseObject, "result") == 0) {
			if (!parseObject.isNull("flag")) {
				String flag = CzJsonTool.GetStringFromJSON(parseObject, "flag");
				CzUserConfig.setData(mContext, "APPSERVER_GOODS_CONFIG_FLAG", flag);
			}
			if (!parseObject.isNull("goods_list")) {
					//产品列表
				String rechargeGoodsInfo = decode( CzJsonTool.getJSONArrayFromJson(parseObject, "goods_list").toString());
				CzUserConfig.setData(mContext, "RechargeGoodsInfo", rechargeGoodsInfo);
			}
			// Unlike the goods list, the task list is stored as plain JSON text with no escape
			// decoding.
			if (!parseObject.isNull("task_list")) {
					//任务列表
				CzUserConfig.setData(mContext, "RechargeTaskInfo", String.valueOf(CzJsonTool.getJSONArrayFromJson(parseObject, "task_list")));
			}
			msg.what = 1234;
		} else {
			msg.what = 2345;
		}

		// The bundle is attached in both outcomes. When no handler was given, the message is
		// simply not sent.
		msg.setData(bun);
		if (mBaseHandler != null) {
			mBaseHandler.sendMessage(msg);
		}
		return true;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		HttpRequest.getInstance().execHttp(mContext, new GoodsInfo(mContext, bizparams, this));
	}

	@Override
	public String getFlag() {
		return "action.goodsconfig";
	}
	public String decode(String unicodeStr) {
		if (unicodeStr == null) {
			return null;
		}
		StringBuffer retBuf = new StringBuffer();
		int maxLoop = unicodeStr.length();
		for (int i = 0; i < maxLoop; i++) {
			if (unicodeStr.charAt(i) == '\\') {
				if ((i < maxLoop - 5)
						&& ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr.charAt(i + 1) == 'U')))
						try {
							retBuf.append((char) Integer.parseInt(
									unicodeStr.substring(i + 2, i + 6), 16));
							// Together with the loop's i++, this skips all six characters of the
							// escape.
							i += 5;
						} catch (NumberFormatException localNumberFormatException) {
							// Bad hex keeps only the backslash here. The following u and digits
							// are then copied as ordinary characters.
							retBuf.append(unicodeStr.charAt(i));
						}
				else
					retBuf.append(unicodeStr.charAt(i));
			} else {
				retBuf.append(unicodeStr.charAt(i));
			}
		}
		return retBuf.toString();
	}
}
