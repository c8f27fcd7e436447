/*
 * Receives the WeChat pay result and passes it on as a com.pay.result broadcast, limited to the
 * app's package, carrying the current order id and "0" for paid or "-1" otherwise. The activity is
 * opened either by the WeChat SDK, whose intent handleIntent turns into an onResp call, or with a
 * "message" extra when payment could not be started, which reports failure at once.
 */
package com.quadalor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.logic.CzOrderPayLogic;
import com.dorlevel.util.CzUtil;
import com.dorlevel.util.SchemeUtil;
import com.quadalor.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信回调 onResp，或 WxPayLocgic 带 "message"(未安装微信客户端) 打开；
 * 结果以 "com.pay.result" 广播交回充值页面(同支付宝)
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String message = getIntent().getStringExtra("message");
		if (message != null) { // 没能发起支付
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			sendPayResult("-1");
			finish();
			return;
		}
		// appid 由下单接口下发，处理回调不需要
		api = WXAPIFactory.createWXAPI(this, null, false);
		// An intent the SDK cannot handle produces no onResp, so finishing here keeps an empty
		// activity from staying open.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current for a reused instance before the new intent goes to the SDK.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result;
		if (resp.errCode == 0) { // 支付成功
			Toast.makeText(this, getString(R.string.pay_result_success), Toast.LENGTH_SHORT).show();
			result = "0";
			// When there is no pending SchemeUtil callback, a successful payment also opens the
			// screen for code 3010 through CzUtil.
			if (TextUtils.isEmpty(SchemeUtil.callback)) {
				CzUtil.startActivity(this, "3010", null);
			}
		} else {
			Toast.makeText(this, getString(R.string.alipay_fail), Toast.LENGTH_SHORT).show();
			result = "-1";
		}
		sendPayResult(result);
		finish();
	}

	private void sendPayResult(String result) {
		Intent intent = new Intent("com.pay.result");
		intent.putExtra("orderId", CzOrderPayLogic.orderId);
		intent.putExtra("result", result);
		intent.setPackage(DfineAction.packagename);
		sendBroadcast(intent);
	}
}
