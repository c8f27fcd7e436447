// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): there is no WeChat here, so a pay request is answered
// "cancelled" (errCode -2, not paid), delivered like the real SDK does: <package>.wxapi.WXPayEntryActivity is started
// with the answer in its extras and hands it to its handler through handleIntent -> onResp.
// Only a test may make the next answer "paid": setNextPayErrCode(0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	/** 用户取消 */
	private static final int ERR_USER_CANCEL = -2;

	private static volatile Integer nextPayErrCode;

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Integer errCode = nextPayErrCode;
				nextPayErrCode = null;
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERRCODE, errCode != null ? errCode : ERR_USER_CANCEL);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** Test hook only (no app code calls it): the errCode the next sendReq delivers (0 = paid). */
	public static void setNextPayErrCode(int errCode) {
		nextPayErrCode = errCode;
	}
}
