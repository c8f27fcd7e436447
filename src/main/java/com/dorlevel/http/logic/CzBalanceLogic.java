/*
 * Handles the reply to a balance query. When result is "0", it copies the balance fields and each
 * entry of packagelist into bun under indexed keys, saves the balances and several warning flags
 * through CzUserConfig, and posts msg to mBaseHandler with what 1234. Any other result, or any
 * exception, posts 2345 with a reason instead. requstData sends a BalanceInfo request through
 * HttpRequest and passes this object as its callback target. timeScope decides whether a date
 * string is close enough to trigger an expiry warning.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.BalanceInfo;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CzBalanceLogic extends CzBaseLogic {

	public CzBalanceLogic(Context context,
			Hashtable<String, String> bizparams,
			Handler mHandler) {
		super(context,bizparams,mHandler);
	}

	@Override
	public boolean requsetBack(JSONObject jData, Context mContext) {
		super.requsetBack(jData, mContext);
		try {
			String retStr = CzJsonTool.GetStringFromJSON(jData, "result");
			// Only a result of "0" takes the success path; every other value posts 2345 with the
			// server's reason.
			if (retStr.equals("0")) {
				String basicbalance = CzJsonTool.GetStringFromJSON(jData, "basicbalance");
				bun.putString("basicbalance", basicbalance);
				String balance = CzJsonTool.GetStringFromJSON(jData, "balance");
				bun.putString("balance", balance);
				String valid_date = CzJsonTool.GetStringFromJSON(
						jData,"valid_date");
				bun.putString("valid_date", valid_date);
				String giftbalance = CzJsonTool.GetStringFromJSON(jData, "giftbalance");
				bun.putString("giftbalance", giftbalance);
				String callTime = CzJsonTool.GetStringFromJSON(jData, "calltime");
				bun.putString("calltime", callTime);
				
				String vip_validtime = CzJsonTool.GetStringFromJSON(jData, "vip_validtime");
				bun.putString("vip_validtime", vip_validtime);
				
				String balance_info = CzJsonTool.GetStringFromJSON(jData, "balance_info");
				bun.putString("balance_info", balance_info);
				
				// This stays 0.0 when basicbalance does not parse, so an unreadable balance later
				// counts as below 2.0 for the insufficient-balance flag.
				Double basicbalanceNum = 0.0;
				try{
					basicbalanceNum = Double.parseDouble(basicbalance.trim());
				}catch(NumberFormatException e1){
					e1.printStackTrace();
				}
				// timeScope is declared to throw, so the balance expiry flag is guarded on its
				// own; a failure here skips only that flag and the rest of the response is still
				// stored.
				try {
					CzUserConfig.setData(mContext,"JKEY_BALANCE_EXPIRED",timeScope(valid_date));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				CzUserConfig.setData(mContext, "total_balance", balance);
				CzUserConfig.setData(mContext, "BASICBALANCE",basicbalance);
				CzUserConfig.setData(mContext, "GIFTBALANCE",giftbalance);
				// VipValidtime is left untouched when the field is empty; a non-integer value is
				// stored as an empty string rather than kept.
				if(vip_validtime!=null && !"".equals(vip_validtime)){
					if(CzUtil.isInteger(vip_validtime)){
						CzUserConfig.setData(mContext, "VipValidtime",vip_validtime);
					}else{
						CzUserConfig.setData(mContext, "VipValidtime","");
					}
				}
				// A missing packagelist makes getJSONArray throw, and the outer catch turns that
				// into the generic failure message even though the balances above were already
				// saved.
				JSONArray mJSONArray = jData.getJSONArray("packagelist");
				int i = 0,len = mJSONArray.length();
				for (; i < len; i++) {
					JSONObject jObj = (JSONObject) mJSONArray.get(i);
					// A null entry stops the loop early, so packageNumber counts only the entries
					// stored before it, not the array length.
					if (jObj == null)
						break;
					retStr = jObj.getString("packagename");
					bun.putString("packagename" + i, retStr);

					bun.putString("call_time" + i, CzJsonTool.GetStringFromJSON(
							jObj, "call_time"));
					bun.putString("save" + i, CzJsonTool.GetStringFromJSON(jObj,
							"save"));
					bun.putString("use_time" + i, CzJsonTool.GetStringFromJSON(
							jObj, "use_time"));
					bun.putString("eff_time" + i, CzJsonTool.GetStringFromJSON(
							jObj, "eff_time"));
					bun.putString("love_url" + i, CzJsonTool.GetStringFromJSON(
							jObj, "love_url"));
					bun.putString("exp_time" + i, CzJsonTool.GetStringFromJSON(
							jObj, "exp_time"));
					// the last package decides whether the package expiry warning is shown
					if(i == (len -1)){
						// With an empty list this never runs, so JKEY_PACKAGE_EXPIRED keeps
						// whatever value it had before.
						CzUserConfig.setData(mContext,"JKEY_PACKAGE_EXPIRED",timeScope(bun.getString("exp_time" + i)));
					}
				}
				// The flag is true only when the basic balance is under 2.0 and the array had no
				// entries; for example, 1.5 with one package gives false.
				CzUserConfig.setData(mContext,"JKEY_BALANCE_INSUFFICIENT",
						basicbalanceNum < 2.0 && len == 0);
				bun.putInt("packageNumber", i);
				msg.what = 1234;
			} else {
				bun.putString("reason", jData.getString("reason"));
				msg.what = 2345;
			}

		}  catch (Exception e) {
			e.printStackTrace();
			bun.putString("reason", mContext.getResources().getString(R.string.login_errer_promt3));
			msg.what = 2345;
		}
		msg.setData(bun);
		if (mBaseHandler != null) {
			mBaseHandler.sendMessage(msg);
		}
		return true;
	}
	
	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		HttpRequest.getInstance().execHttp(mContext,new BalanceInfo(mContext,bizparams,this));
	}

	@Override
	public String getFlag() {
		return "action_search_balance";
	}
	
	/**
	 * Returns true when the "yyyy-MM-dd HH:mm:ss" time is at most seven whole days ahead, which
	 * includes any time already past, and false when the string cannot be parsed.
	 */
	public boolean timeScope(String timeStr) throws Exception{
		boolean z = false;
		String dateSt = timeStr;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date expDate =null;
		try {
			expDate = sdf.parse(dateSt);
		} catch (Exception e) {
			e.printStackTrace();
            return z;
		}
		Date date = new Date(System.currentTimeMillis());
        // The millisecond difference is divided by 86,400,000 and truncates toward zero: 7 days 23
        // hours ahead gives 7 (true), 8 days 1 hour ahead gives 8 (false), and 1 day past gives -1
        // (true).
        int days=(int) ((expDate.getTime()-date.getTime())/(1000*3600*24));
		if(days<=7){
			z = true;
		}
		return z;
	}
}
