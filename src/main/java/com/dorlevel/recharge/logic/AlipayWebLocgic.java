/*
 * Payment type that opens the payment page in the app's web view. startPay parses the order
 * response stored under "kcStr" and passes its "url" field as the third entry of the
 * "AboutBusiness" extra. A parse failure is printed and no page opens.
 */
package com.dorlevel.recharge.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.html.CzWebViewActivity;
import com.quadalor.R;

import org.json.JSONObject;

/**
 * 支付宝网页支付：在应用内网页打开下单返回的支付地址
 */
public class AlipayWebLocgic extends BasePayType{

	public AlipayWebLocgic(Context context,Bundle bun) {
		super(context,bun);
	}

	@Override
	public void startPay(Context context, Bundle bun) {
		try {
			// 下单返回的全部数据
			JSONObject kcStr = new JSONObject(bun.getString("kcStr"));
			Intent intent = new Intent(context, CzWebViewActivity.class);
			intent.putExtra("AboutBusiness", new String[] { context.getString(R.string.recharge_paytype_hinit2), "",
					CzJsonTool.GetStringFromJSON(kcStr, "url") });
			// NEW_TASK lets the start succeed when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
