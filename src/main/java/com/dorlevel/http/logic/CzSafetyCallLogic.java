/*
 * Requests a safety-call number and keeps a phone contact for it. On result "0", the returned
 * dstVirtualNum goes into the bundle. If it differs from the number saved under
 * JKEY_SAFETYPE_CALL, a contact named from DfineAction.product plus the safetype_call string is
 * updated or created. On failure, the reason goes to the handler, plus a recharge URL for result
 * 53001.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.SafeTyCallInfo;
import com.dorlevel.util.CzCallUtil;
import com.quadalor.R;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 
 * 安全通话
 */
public class CzSafetyCallLogic extends CzBaseLogic {

	public CzSafetyCallLogic(Context context,
			Hashtable<String, String> bizparams, Handler msghandler) {
		super(context, bizparams, msghandler);
	}

	@Override
	protected boolean requsetBack(JSONObject data, Context mContext) {
		// Unlike most of the other logics here, this one does not call super.requsetBack.
		String result = CzJsonTool.GetStringFromJSON(data, "result");
		if ("0".equals(result)) {
			msg.what = SHOW_SUCCEED_MESSAGE;
			String dstVirtualNum = CzJsonTool.GetStringFromJSON(data,
					"dstVirtualNum");
			bun.putString("dstVirtualNum", dstVirtualNum);
			String oldNum = CzUserConfig.getDataString(mContext,
					"JKEY_SAFETYPE_CALL");
			if (!dstVirtualNum.equals(oldNum)) {
				// Contact errors are caught and printed, so the success message is still sent.
				try {
					String[] safeNumbers = new String[] { dstVirtualNum };
					// An existing contact with this name is updated rather than created a second
					// time.
					if (CzCallUtil.isContactName(mContext,
							DfineAction.product + DfineAction.RES.getString(R.string.safetype_call))) {
						CzCallUtil.update(mContext, safeNumbers,
								DfineAction.product + DfineAction.RES.getString(R.string.safetype_call));
					} else {
						CzCallUtil.addContact(mContext, safeNumbers,
								DfineAction.product + DfineAction.RES.getString(R.string.safetype_call));
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else {
			msg.what = SHOW_FAIL_MESSAGE;
			if ("53001".equals(result)) { // 余额不足
				bun.putString("recharge_url",
						CzJsonTool.GetStringFromJSON(data, "recharge_url"));
			}
		}
		// result and reason go into the bundle on both paths.
		String reason = CzJsonTool.GetStringFromJSON(data, "reason");
		bun.putString("result", result);
		bun.putString("reason", reason);
		// The message is sent only when a handler was supplied.
		if (mBaseHandler != null) {
			msg.setData(bun);
			mBaseHandler.sendMessage(msg);
		}

		return true;
	}

	@Override
	protected void requstData(Hashtable<String, String> bizparams) {
		HttpRequest.getInstance().execHttp(mContext,
				new SafeTyCallInfo(
						mContext, bizparams, CzSafetyCallLogic.this));
	}

	@Override
	protected String getFlag() {
		return "/safety_call";
	}
}
