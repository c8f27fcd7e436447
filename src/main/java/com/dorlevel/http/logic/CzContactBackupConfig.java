/*
 * Fetches the server's contact-backup details and caches them in user settings. On a "0" result it
 * saves the contact count as an integer, plus the last backup and last restore times, under
 * "ContactServerNum", "ContactBakTime" and "ContactRenewBakTime", then sends success. Any other
 * result forwards the server's reason with a failure message.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.ContactBackupConfig;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzContactBackupConfig extends CzBaseLogic {

	public CzContactBackupConfig(Context context,
			Hashtable<String, String> bizparams,
			Handler mHandler) {
		super(context,bizparams,mHandler);
	}

	@Override
	public boolean requsetBack(JSONObject root, Context mContext) {
		super.requsetBack(root, mContext);
		String retStr = CzJsonTool.GetStringFromJSON(root, "result");
		// The literal comes first, so a null result reads as failure instead of throwing.
		if ("0".equals(retStr)) {
			// trim() lets a padded value such as " 42 " parse to 42 before it is stored as an int.
			int contactnum = Integer.parseInt(CzJsonTool.GetStringFromJSON(root, "contactnum").trim());
			CzUserConfig.setData(mContext,"ContactServerNum",contactnum);
			
			String lastbackup = CzJsonTool.GetStringFromJSON(root, "lastbackup");
			CzUserConfig.setData(mContext,"ContactBakTime",lastbackup);
			
			String lastrenew = CzJsonTool.GetStringFromJSON(root, "lastrenew");
			CzUserConfig.setData(mContext,"ContactRenewBakTime",lastrenew);

			msg.what = SHOW_SUCCEED_MESSAGE;
		} else {
			bun.putString("reason", CzJsonTool.GetStringFromJSON(root, "reason"));
			msg.what = SHOW_FAIL_MESSAGE;
		}
		msg.setData(bun);
		mBaseHandler.sendMessage(msg);
		return true;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		// No progress dialog is shown before this request.
		HttpRequest.getInstance().execHttp(mContext,new ContactBackupConfig(mContext,bizparams,this));
	}

	@Override
	public String getFlag() {
		return "com.kc.logic.check_contacts";
	}
}
