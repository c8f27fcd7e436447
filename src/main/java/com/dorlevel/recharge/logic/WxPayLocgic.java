/*
 * Starts a WeChat payment by filling a PayReq from the bundle's appid, mch_id and prepay_id, plus
 * a fresh nonce and a timestamp in seconds. It signs the request with the api_key after passing
 * that key through CzRc4.decry_RC4, then registers the app and sends the request. When sendReq
 * returns false it opens WXPayEntryActivity with a message instead.
 */
package com.dorlevel.recharge.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorlevel.common.CzMd5;
import com.dorlevel.common.CzRc4;
import com.dorlevel.dataprovider.DfineAction;
import com.quadalor.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class WxPayLocgic extends BasePayType{

	public WxPayLocgic(Context context,Bundle bun) {
		super(context,bun);
	}

	@Override
	public void startPay(Context mContext,Bundle bun) {
		String prepay_id = bun.getString("prepay_id");
		String api_key = CzRc4.decry_RC4(bun.getString("api_key"), DfineAction.passwad_key);
		String appid = bun.getString("appid");
		String mch_id = bun.getString("mch_id");
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, appid, true);

		PayReq payReq = new PayReq();
		payReq.appId = appid;
		payReq.nonceStr = genNonceStr();
		payReq.packageValue = "Sign=WXPay";
		payReq.partnerId = mch_id;
		payReq.prepayId = prepay_id;
		payReq.timeStamp = (System.currentTimeMillis() / 1000) + "";

		// Signing must come after every field is set, since the sign covers them.
		payReq.sign = getWeiXinPaySign(payReq, api_key);
		api.registerApp(appid);
		boolean b = api.sendReq(payReq);
		if (!b) {
			Intent i = new Intent(mContext, WXPayEntryActivity.class);
			i.putExtra("message", "未安装微信客户端");
			mContext.startActivity(i);
		}
	}

	/**
	 * 微信支付签名计算
	 * @param payReq 加密计算使用的参数
	 * @param api_key 签名使用的密钥
	 * @return 计算后的签名
	 */
	private String getWeiXinPaySign(PayReq payReq,String api_key) {
		if(payReq == null){
			return null;
		}
		// TreeMap keeps keys sorted, so the signed string lists appid, extdata, noncestr, package,
		// partnerid, prepayid, timestamp in that order; empty fields are left out, and extData is
		// never set here.
		TreeMap<String, String> keyValues = new TreeMap<String, String>();
		if (!TextUtils.isEmpty(payReq.appId)) {
			keyValues.put("appid", payReq.appId);
		}
		if (!TextUtils.isEmpty(payReq.extData)) {
			keyValues.put("extdata", payReq.extData);
		}
		if (!TextUtils.isEmpty(payReq.nonceStr)) {
			keyValues.put("noncestr", payReq.nonceStr);
		}
		if (!TextUtils.isEmpty(payReq.packageValue)) {
			keyValues.put("package", payReq.packageValue);
		}
		if (!TextUtils.isEmpty(payReq.partnerId)) {
			keyValues.put("partnerid", payReq.partnerId);
		}
		if (!TextUtils.isEmpty(payReq.prepayId)) {
			keyValues.put("prepayid", payReq.prepayId);
		}
		if (!TextUtils.isEmpty(payReq.timeStamp)) {
			keyValues.put("timestamp", payReq.timeStamp);
		}

		return genAppSign(keyValues,api_key);
	}

	/**
	 * genAppSign:(生成签名). <br/>
	 * @param params 参与签名的参数
	 * @param api_key 签名使用的密钥
	 * @return MD5签名
	 */
	private String genAppSign(TreeMap<String, String> params,String api_key) {
		StringBuilder sb = new StringBuilder();

		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			// For appid A and noncestr N with key K this builds appid=A&noncestr=N&key=K before
			// hashing.
			sb.append(key).append('=').append(val).append('&');
		}
		sb.append("key=");
		sb.append(api_key);

		// getBytes uses the platform default charset.
		String appSign = CzMd5.getMessageDigest(sb.toString().getBytes());
		return appSign;
	}
	
	private String genNonceStr() {
		Random random = new Random();
		// The nonce is the digest of a random integer from 0 to 9999.
		return CzMd5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}
}
