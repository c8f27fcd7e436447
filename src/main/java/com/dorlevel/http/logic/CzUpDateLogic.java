/*
 * Handles the update check: on a zero result it stores the new version, download address, info,
 * mandatory flag and tip count, then starts a download of the update file to
 * DfineAction.updateFilePath. A success or failure message is posted only when a handler was
 * given. requstData sends the request through the shared HttpRequest.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.UpDataInfo;
import com.dorlevel.util.FileUtils;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 升级请求
 * 
 */
public class CzUpDateLogic extends CzBaseLogic {
	/**
	 * 业务处理的构造函数
	 * 
	 * @param mContext
	 * @param bizparams
	 * @param mBaseHandler
	 */
	public CzUpDateLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	@Override
	public boolean requsetBack(JSONObject json, Context mContext) {
		super.requsetBack(json, mContext);
		CustomLog.i("update", "返回值：" + json);
		String result = CzJsonTool.GetStringFromJSON(json, "result");

		if ("0".equals(result)) {
			String updateAddr = CzJsonTool.GetStringFromJSON(json, "update_addr");
			String updateInfo = CzJsonTool.GetStringFromJSON(json, "update_info");
			String isMandatory = CzJsonTool.GetStringFromJSON(json, "mandatory");
			String tipsNumber = CzJsonTool.GetStringFromJSON(json, "tips_number");
			String newVersion = CzJsonTool.GetStringFromJSON(json, "new_version");
			String verSionStr = CzUserConfig.getDataString(mContext, "JKey_new_version");

			// Must run before the version is overwritten below: with 2.1 stored and 2.2 from the
			// server, the cancel count is reset from cancel_number; with both at 2.2 the stored
			// count is kept.
			if (!newVersion.equals(verSionStr)) {
				CzUserConfig.setData(mContext, "JKEY_CANCEL_NUMBER", CzJsonTool.GetIntegerFromJSON(json, "cancel_number"));
			}
			CzUserConfig.setData(mContext, "JKey_new_version", newVersion);
			CzUserConfig.setData(mContext, "JKey_UpgradeUrl", updateAddr);
			CzUserConfig.setData(mContext, "JKey_UpgradeInfo", updateInfo);
			CzUserConfig.setData(mContext, "JKey_UpgradeMandatory", isMandatory);
			CzUserConfig.setData(mContext, "jkey_upgradetipsnumber", tipsNumber);
			CustomLog.i("update", "获更新地址：" + updateAddr + ", mandatory is " + isMandatory + ", new version is " + newVersion + ", update info is " + updateInfo);
			// The download starts on every zero result, even when the version is unchanged.
			FileUtils.startCallDownloadThread(DfineAction.updateFilePath, mContext, updateAddr);
			msg.what = SHOW_SUCCEED_MESSAGE;
		} else {
			msg.what = SHOW_FAIL_MESSAGE;
		}

		// A null handler is allowed; the reply is still stored and the download still started.
		if (null != mBaseHandler) {
			msg.setData(bun);
			mBaseHandler.sendMessage(msg);
		}
		return true;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		HttpRequest.getInstance().execHttp(CzUpDateLogic.this.mContext, new UpDataInfo(mContext, bizparams, CzUpDateLogic.this));
	}

	@Override
	public String getFlag() {
		return "/config/update";
	}

}
