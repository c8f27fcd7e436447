/*
 * Sends a ContactDown request and, on a "0" reply, restores the returned contacts on the device
 * through ContactSync. requsetBack hands the work to a new thread, and that thread sends exactly
 * one message. If the restore succeeds, it saves today's date under "ContactRenewBakTime" and
 * sends success with a localized text. Otherwise it sends failure with either a localized failure
 * text or the server's reason.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.bakcontact.ContactSync;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.ContactDown;
import com.quadalor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

public class CzContactDownLogic extends CzBaseLogic {

	public CzContactDownLogic(Context context,
			Hashtable<String, String> bizparams,
			Handler mHandler) {
		super(context,bizparams,mHandler);
	}

	@Override
	public boolean requsetBack(final JSONObject jData,final Context mContext) {
		super.requsetBack(jData, mContext);
        new Thread(){
        	public void run(){
        		if (CzJsonTool.GetStringFromJSON(jData, "result").equals("0")) {
        			// The restore's boolean result decides the message code and text. The restore
        			// date is stored only when this returns true.
        			boolean recovered = ContactSync.getInstance().recoverPhoneContatcs_Cover(jData,mContext);
        			if(recovered){
        				bun.putString("reason",DfineAction.RES.getString(R.string.bak_renew_success));
        				// Uses the same date-only pattern as the backup time, so both stored dates
        				// share one format.
        				SimpleDateFormat formatter = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 ");
        				Date curDate = new Date(System.currentTimeMillis());
        				CzUserConfig.setData(mContext, "ContactRenewBakTime",formatter.format(curDate));
        				msg.what = SHOW_SUCCEED_MESSAGE;
        				msg.setData(bun);
        				mBaseHandler.sendMessage(msg);
        			}else{
        				bun.putString("reason",DfineAction.RES.getString(R.string.bak_renew_fail));
        				msg.what = SHOW_FAIL_MESSAGE;
        				msg.setData(bun);
        				mBaseHandler.sendMessage(msg);
        			}
        		} else {
        			bun.putString("reason",CzJsonTool.GetStringFromJSON(jData, "reason"));
        			msg.what = SHOW_FAIL_MESSAGE;
        			msg.setData(bun);
        			mBaseHandler.sendMessage(msg);
        		}
        	}
        }.start();
		return true;
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		// No progress dialog is shown before this request.
		HttpRequest.getInstance().execHttp(mContext,new ContactDown(mContext,bizparams,this));
	}

	@Override
	public String getFlag() {
		return "action.renew_contact";
	}
}
