/*
 * Submits an order through CzHttpControl.orderPay with parameters taken from the bundle. When
 * message 1234 arrives, it constructs the payment class named by the reply's flag, which starts
 * that payment. Message 2345 shows its reason as a toast.
 */
package com.dorlevel.recharge.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorlevel.http.CzHttpControl;

import java.util.Hashtable;

public class RechargeUtil{
	
	public void rechargeUtil(final Context mContext,Bundle bun){
		String operparam = bun.getString("operparam");
		final String action = bun.getString("action");
		Hashtable<String, String> bizparams = new Hashtable<String,String>();
		// Hashtable rejects null values, so paytype, money and goodsid must be in the bundle; only
		// operparam is guarded.
		bizparams.put("paytype", bun.getString("paytype"));
		bizparams.put("money", bun.getString("money"));
		bizparams.put("goodsid", bun.getString("goodsid"));
		bizparams.put("src", "55");
		bizparams.put("wmlflag", "n");
		bizparams.put("cardno", "12345678912345678");
		bizparams.put("cardpwd", "123456789123456789");
		// Milliseconds followed by a rounded value from 1000 to 10000, e.g. 1234 and 5678 give
		// 12345678.
		bizparams.put("ordersn", "" + System.currentTimeMillis() + Math.round(Math.random() * 9000 + 1000));
		bizparams.put("subbank", "");
		bizparams.put("syncflag", "n");
		bizparams.put("packageName", mContext.getPackageName());
		if (operparam != null) {
			bizparams.put("operparam", bun.getString("operparam"));
		}
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1234:
					requstHttp(mContext,msg.getData());
					break;
				case 2345:
					Toast.makeText(mContext, msg.getData().getString("reason"), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		CzHttpControl.getInstance(mContext).orderPay(bizparams, handler, action);
	}
	
	public void requstHttp(Context mContext,Bundle bun){
		String flag = bun.getString("flag");
		// An unmatched or missing flag starts nothing.
		if("action_rechargewapalipay".equals(flag)){
			new AlipayWebLocgic(mContext,bun);
		}else if("action_recharge_wei_xin".equals(flag)){
			new WxPayLocgic(mContext,bun);
		}else if("action_rechargealipay".equals(flag)){
			new AlipayLocgic(mContext, bun);
		}
		
	}
}
