/*
 * Creates a payment order for the chosen recharge channel and passes the server's payment fields
 * to the UI. requstData shows a progress dialog and sends an OrderPayInfo request with this object
 * as the callback. requsetBack hides the dialog, records the order id in the static orderId,
 * copies the fields that match action into bun, and sets 1234 or 2345. It then posts the message
 * to mBaseHandler. At construction, action is also placed in bun under "flag" so the receiver can
 * tell which channel answered.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.aplpay.PartnerConfig;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.OrderPayInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzOrderPayLogic extends CzBaseLogic {
    /**
     * Decides which reply fields are copied. It is set only by the public constructor.
     */
    private String action;
    private CzOrderPayLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
        super(mContext, bizparams, mBaseHandler);
    }

    /**
     * Static, so it is shared by every instance. It holds the latest successful in_orderid, or ""
     * otherwise.
     */
    public static String orderId = "";

    public CzOrderPayLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler, String action) {
        super(mContext, bizparams, mBaseHandler);
        this.action = action;
        bun.putString("flag", action);
    }

    @Override
    public boolean requsetBack(JSONObject jsonResult, Context mContext) {
        super.requsetBack(jsonResult, mContext);
        dismissProgressDialog();
        // Cleared first so that a failed reply leaves "" rather than the previous order's id.
        orderId = "";
        String result = CzJsonTool.GetStringFromJSON(jsonResult, "result");
        String reason = CzJsonTool.GetStringFromJSON(jsonResult, "reason");
        if ("0".equals(result)) {

            orderId = CzJsonTool.GetStringFromJSON(jsonResult, "in_orderid");

            // The WAP Alipay path hands over the whole reply as text under "kcStr".
            if (action.equals("action_rechargewapalipay")) {
                bun.putString("kcStr", jsonResult.toString());
            } else if (action.equals("action_recharge_wei_xin")) {
                bun.putString("prepay_id", CzJsonTool.GetStringFromJSON(jsonResult, "prepay_id"));
                bun.putString("api_key", CzJsonTool.GetStringFromJSON(jsonResult, "api_key"));
                bun.putString("appid", CzJsonTool.GetStringFromJSON(jsonResult, "appid"));
                bun.putString("mch_id", CzJsonTool.GetStringFromJSON(jsonResult, "mch_id"));
                bun.putString("sign", CzJsonTool.GetStringFromJSON(jsonResult, "sign"));
                bun.putString("nonce_str", CzJsonTool.GetStringFromJSON(jsonResult, "nonce_str"));
            } else if (action.equals("action_rechargealipay")) {
                bun.putString("order_info", CzJsonTool.GetStringFromJSON(jsonResult, "order_info"));
                bun.putString("sign", CzJsonTool.GetStringFromJSON(jsonResult, "sign"));
                bun.putString("sign_type", CzJsonTool.GetStringFromJSON(jsonResult, "sign_type"));
                // Writes a static field, so the key changes for every later user of PartnerConfig.
                PartnerConfig.RSA_ALIPAY_PUBLIC = CzJsonTool.GetStringFromJSON(jsonResult, "rsa_alipay_public");
            } else if (action.equals("action_rechargeonline")) {
                bun.putString("orderid", CzJsonTool.GetStringFromJSON(jsonResult, "orderid"));
            }
            msg.what = 1234;
        } else {
            msg.what = 2345;
        }
        // "reason" is added for both success and failure.
        bun.putString("reason", reason);
        msg.setData(bun);
        mBaseHandler.sendMessage(msg);
        return true;
    }


    @Override
    public void requstData(Hashtable<String, String> bizparams) {
        loadProgressDialog();
        HttpRequest.getInstance().execHttp(mContext, new OrderPayInfo(mContext, bizparams, this));
    }
    @Override
	public String getFlag() {
		// Returns null, so this logic supplies no flag.
		return null;
	}
}
