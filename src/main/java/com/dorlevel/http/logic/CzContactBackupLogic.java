/*
 * Backs up the device's contacts by uploading them as Base64 text. requstData starts
 * BackupAsyncTask, which builds the contact data in the background and encodes its bytes.
 * onPostExecute then runs on the main thread and either reports a read failure or POSTs the data
 * as a ContactBackup request with this logic as callback. requsetBack handles that server reply:
 * on "0" it records today's date as the backup time and copies the local contact count into the
 * server count before reporting success.
 */
package com.dorlevel.http.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.dorlevel.aplpay.Base64;
import com.dorlevel.bakcontact.ContactSync;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.ContactBackup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CzContactBackupLogic extends CzBaseLogic {

	public CzContactBackupLogic(Context context, Hashtable<String, String> bizparams, Handler mHandler) {
		super(context, bizparams, mHandler);
	}

	@Override
	public boolean requsetBack(JSONObject jData, Context mContext) {
		super.requsetBack(jData, mContext);
		if (CzJsonTool.GetStringFromJSON(jData, "result").equals("0")) {
			// Formats only year, month and day, so repeated backups on one day store the same
			// text.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 ");
			Date curDate = new Date(System.currentTimeMillis());
			CzUserConfig.setData(mContext, "ContactBakTime",formatter.format(curDate));
	        // After a successful upload the server holds what the device had, so the locally
	        // counted total becomes the server total.
	        int ContactServerNum = CzUserConfig.getDataInt(mContext, "ContactLocalNum");
	        CzUserConfig.setData(mContext,"ContactServerNum",ContactServerNum);
			bun.putString("reason",CzJsonTool.GetStringFromJSON(jData, "reason"));
			msg.what = SHOW_SUCCEED_MESSAGE;
		} else {
			bun.putString("reason", CzJsonTool.GetStringFromJSON(jData, "reason"));
			msg.what = SHOW_FAIL_MESSAGE;
		}
		msg.setData(bun);
		mBaseHandler.sendMessage(msg);
		return true;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		 // Returns at once; the HTTP request is sent only after the background task finishes.
		 new BackupAsyncTask().execute();
	}

	@Override
	public String getFlag() {
		return "action.backup_contact";
	}
	
	class BackupAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// getBytes() uses the platform default charset, which is UTF-8 on Android.
				result = Base64.encode(ContactSync.getInstance().getBakContactData(mContext).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) { // 读取通讯录出错：按备份失败告知，不上传
				bun.putString("reason", "读取通讯录失败，备份未完成");
				msg.what = SHOW_FAIL_MESSAGE;
				msg.setData(bun);
				mBaseHandler.sendMessage(msg);
				return;
			}
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			bizparams.put("type", "6");
			bizparams.put("vcard_contacts", result);
			// Uses the overload with an explicit HttpRequest.POST, so the encoded address book
			// goes as a POST request.
			HttpRequest.getInstance().execHttp(mContext,HttpRequest.POST,new ContactBackup(mContext,bizparams,CzContactBackupLogic.this));
		}
	}
}
