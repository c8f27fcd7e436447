/*
 * Runs an Alipay payment from a bundle holding order_info and sign. startPay joins them with the
 * RSA sign type into one pay string and hands it to the SDK's PayTask on a new thread. The SDK
 * result comes back through a Handler built on the calling thread. That handler reads the status,
 * shows a toast, and broadcasts the order id with a 0 or -1 result to the package named by
 * DfineAction.packagename.
 */
package com.dorlevel.recharge.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dorlevel.aplpay.PayResult;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.logic.CzOrderPayLogic;
import com.dorlevel.util.CzUtil;
import com.dorlevel.util.SchemeUtil;
import com.quadalor.R;

@SuppressLint("HandlerLeak")
public class AlipayLocgic extends BasePayType{

	private static final int SDK_PAY_FLAG = 1;
	
	
	
    public AlipayLocgic(Context context,Bundle bun) {
		super(context,bun);
	}

	@Override
	public void startPay(Context context, Bundle bun) {
		// Assigned here and not by an initializer on the field, because an initializer would run
		// after the super constructor returns and overwrite this Handler; it binds to the calling
		// thread's Looper, so startPay must run on a Looper thread.
		myHandler = new PayResultHandler();
		// 订单
        String orderInfo = bun.getString("order_info");

        String sign = bun.getString("sign");
		// For orderInfo a=1 and sign xyz this yields a=1&sign="xyz"&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign +"\"&"+getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) context);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                myHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
	}
	
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	// startPay 由父类构造函数调用，早于本类字段初始化：结果 Handler 在 startPay 里、付款线程开始前建好
	private Handler myHandler;

	private class PayResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	String result = "0";
            PayResult payResult = new PayResult((String) msg.obj);
            String resultStatus = payResult.getResultStatus();
            
            // resultStatus 为“9000”代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(context, context.getResources().getString(R.string.pay_result_success), Toast.LENGTH_SHORT).show();
                result = "0";
                if(TextUtils.isEmpty(SchemeUtil.callback)){
                	CzUtil.startActivity(context, "3010", null);
                }
            	
            } else {
                // 判断resultStatus 为非“9000”则代表可能支付失败
                if (TextUtils.equals(resultStatus, " ")) {
                    Toast.makeText(context,context.getResources().getString(R.string.alipay_paying),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.alipay_fail), Toast.LENGTH_SHORT).show();

                }
                result = "-1";
            }
            
            Intent intent = new Intent();
			// orderId is read from the static CzOrderPayLogic field when the result arrives, not
			// captured when startPay ran.
			intent.putExtra("orderId", CzOrderPayLogic.orderId);
			intent.putExtra("result", result);
			intent.setAction("com.pay.result");
			intent.setPackage(DfineAction.packagename);
			context.sendBroadcast(intent);
        }
    }
}
