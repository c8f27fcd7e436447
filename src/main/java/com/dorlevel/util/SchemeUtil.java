/*
 * Routes in-app link strings and web-page commands to screens, other apps, the browser, payment
 * and device actions. skipForTarget sends links without DfineAction.scheme_head to
 * CzUtil.startActivity, or to the main-screen action when no activity is tracked. Links with the
 * head go to skipForScheme, which strips the head, picks a branch by its prefix, parses the JSON
 * after "?param=" and passes it on. Business commands become a string Bundle that BusinessProcess
 * switches on by its "type" key, and payment, MiFi and contact results go back to the page as
 * JavaScript run in a WebView. The static callback field is shared between BusinessProcess and the
 * payment receiver it registers, so only one pending payment callback is held at a time.
 */
package com.dorlevel.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorlevel.application.CzApplication;
import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.common.CzNetWorkTools;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.db.provider.CzPhoneCallHistory;
import com.dorlevel.html.CzWebViewActivity;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.UdpHelper;
import com.dorlevel.mifi.CzMifiLogLogic;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.recharge.CzRechargeActivity;
import com.dorlevel.recharge.CzRechargePayTypes;
import com.dorlevel.recharge.logic.AlipayLocgic;
import com.dorlevel.recharge.logic.WxPayLocgic;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeUtil {
	
	 /**
	  * Name of the page's JavaScript function for the pending payment result: set when a pay
	  * command starts, read by the receiver in BusinessProcess, and reset to "" after it fires, so
	  * a second pay before the first result arrives overwrites it.
	  */
	 public static String callback;
	 /**
	  * Copied from the pay command's "showPayMsg" key; this class only writes it.
	  */
	 public static String	showPayMsg;
	
	/**
	 * 跳转页面的方法
	 * @param target
	 */
	public static void skipForTarget(String target,Context context, int is_pay, String pay_code) {
		String messagelink = target;
		if (messagelink != null && context != null) {
			// When is_pay is non-zero and pay_code is non-null, the page whose code is is_pay as
			// text opens first (3 becomes "3"); the link is still routed afterwards.
			if (is_pay != 0 && pay_code != null) {
					CzUtil.startActivity(context, is_pay + "", null);
			}

			// A link without the scheme head is treated as a page code for CzUtil.startActivity.
			if (messagelink.indexOf(DfineAction.scheme_head) == -1) {
				// With no tracked activity the link goes through the main-screen action in a new
				// task, because the application context is not an activity; the main screen
				// receives it as the "messagelink" extra.
				if(CzApplication.getInstance().getActivitySize() == 0){
					Intent intent = new Intent(DfineAction.goMainAction);
					intent.putExtra("messagelink", messagelink);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					CzApplication.getContext().startActivity(intent);
				}else{
					CzUtil.startActivity(context, messagelink, null);
				}
			} else {
				SchemeUtil.skipForScheme(messagelink, context, null);
			}
		}
	}
	
	/** 发出 MiFi 命令的网页：网页 Activity 的，或主界面 MiFi 标签页（mFragments[1]）的 */
	public static WebView mifiWebView(Context mContext) {
		if (mContext instanceof CzMainActivity) {
			// Index 1 of mFragments is taken as the MiFi tab, and its view must already exist or
			// getView() yields null; any context that is neither activity type gets null back.
			return (WebView) ((CzMainActivity) mContext).mFragments[1].getView().findViewById(R.id.cz_webview);
		}
		return mContext instanceof CzWebViewActivity ? ((CzWebViewActivity) mContext).getWebView() : null;
	}

	/**
	 * Reads "type" and acts on two values: "rechargetype" logs an analytics event and opens page
	 * "0301", while "sharetype" broadcasts the whole JSON as "msg" on action_makemoney_share. A
	 * missing "type" throws JSONException, which is printed, and nothing else happens.
	 */
	public static void jumMethod(Context mContext, JSONObject jumObj) {
		if(jumObj != null){  
			try {
				if("rechargetype".equals(jumObj.getString("type"))){
					MobclickAgent.onEvent(mContext,"Acc_Recharge");
					CzUtil.startActivity(mContext, "0301", null);
				}else if("sharetype".equals(jumObj.getString("type"))){
					Intent back = new Intent("action_makemoney_share");//分享回调
					back.putExtra("msg", jumObj.toString());
					mContext.sendBroadcast(back);
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
	}
	
	/** 
	 * 处理scheme的方法
	 * @param scheme
	 * @param context
	 * @param item
	 */
	public static void skipForScheme(String scheme, Context context, Object item){
		try {
			String scheme_type_inline = "inline";
			String scheme_type_sdk = "sdk";
			String scheme_type_business = "business";
			String scheme_type_web = "web";
			String scheme_type_wap = "wap";
			String scheme_type_finish = "finish";
			String scheme_type_parame = "?param=";

			// replace removes every occurrence of the head, not only a leading one, so the
			// remainder starts with the type word; for example head + "web?param={...}" becomes
			// "web?param={...}".
			String scheme_order = scheme.replace(DfineAction.scheme_head,"");
			
			//跳转内部页面
			if(scheme_order.startsWith(scheme_type_inline)){
				// Removing "inline?param=" leaves plain JSON; its "page" key picks the screen and
				// every key travels along as a string extra.
				JSONObject mOrderItem = new JSONObject(scheme_order.replace(scheme_type_inline + scheme_type_parame,""));
				Bundle bun = jsonToBundle(mOrderItem);
				CzUtil.startActivity(context, mOrderItem.getString("page"), bun);
				
			}
			//调用APP
			else if(scheme_order.startsWith(scheme_type_sdk)){
				JSONObject mOrderItem = new JSONObject(scheme_order.replace(scheme_type_sdk + scheme_type_parame,""));
				schemeToSdk(context, mOrderItem);
				
			}
			//逻辑处理
			else if(scheme_order.startsWith(scheme_type_business)){
				JSONObject mOrderItem = new JSONObject(scheme_order.replace(scheme_type_business + scheme_type_parame,""));
				schemeToBusiness(context, mOrderItem);
				
			}
			//WEB跳转
			else if(scheme_order.startsWith(scheme_type_web)){
				// Only the "url" key is used; a missing key throws and is caught at the end.
				String webUrl = new JSONObject(scheme_order.replace(scheme_type_web + scheme_type_parame,"")).getString("url");
				schemeToWeb(webUrl, context);
				
			}
			//打开WAP
			else if(scheme_order.startsWith(scheme_type_wap)){
				JSONObject Obj= new JSONObject(scheme_order.replace(scheme_type_wap + scheme_type_parame,""));
				Bundle bun = jsonToBundle(Obj);
                // Both "url" and "title" are required here because getString throws on a missing
                // key, unlike the finish branch, which reads through CzJsonTool and skips empty
                // values.
                schemeToWap(Obj.getString("url"), Obj.getString("title"), context,bun);
				
			}
			//结束当前页面
			else if(scheme_order.startsWith(scheme_type_finish)){
				JSONObject Obj= new JSONObject(scheme_order.replace(scheme_type_finish + scheme_type_parame,""));
				Bundle bun = jsonToBundle(Obj);
				String page = CzJsonTool.GetStringFromJSON(Obj,"page"); 
				String url = CzJsonTool.GetStringFromJSON(Obj,"url"); 
				String title = CzJsonTool.GetStringFromJSON(Obj,"title"); 
				
				// The finish branch may open a web page, a screen, both or neither, and then
				// always finishes the caller; a context that is not an Activity makes the cast
				// throw after any starts already made.
				if (!TextUtils.isEmpty(url)) {
					schemeToWap(url, title, context,bun);//打开Wap
				}
				if (!TextUtils.isEmpty(page)) {
					CzUtil.startActivity(context, page, bun);//跳转页面
				}
				((Activity) context).finish();
			}
			
		} catch (Exception e) {
			// Parse errors, missing keys and failed starts are printed and swallowed, so callers
			// get no sign of failure.
			e.printStackTrace();
		}
		
	}
	
	/** 
	 * json转bundle
	 * @param Obj
	 * @return Bundle
	 * @throws Exception
	 */
	public  static Bundle jsonToBundle(JSONObject Obj) throws Exception{
		// Each value is stored as its string form via getString, so numbers and nested objects
		// become text: {"page":"0301","n":5} gives "page"="0301" and "n"="5". Every pair is
		// logged.
		Iterator<String> et = Obj.keys();
		Bundle bund = new Bundle();
		while (et.hasNext()) {
			String key = et.next();
			String value =  Obj.getString(key);
			bund.putString(key, value);
			CustomLog.i("GDK", "key=" + key + " value=" + value);
		}
		return bund;
	}
	
	 /**
	    * json转bundle
	    * @param json
	    * @return
	    */
	   public static Bundle jsonToBundle(String json){
		   // Returns null for null or empty input, and also for bad JSON, because the Bundle is
		   // created only after parsing succeeds.
		   Bundle bund = null;
		   if(!TextUtils.isEmpty(json)){
			   JSONObject Obj;
			try {
				Obj = new JSONObject(json);
			
			Iterator<String> et = Obj.keys();
			  bund = new Bundle();
			
			while (et.hasNext()) {
				String key = et.next();
				String value = Obj.getString(key);
				bund.putString(key, value);
				CustomLog.i("GDK", "key=" + key + " value=" + value);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}  
		   }
		return bund;
	   }
	
	/**
	 * Scheme，业务处理
	 * @param mContext
	 * @param mOrderItem
	 * @throws JSONException 
	 */
	public static void schemeToBusiness(Context mContext,JSONObject mOrderItem) throws JSONException {
		Iterator<String> et = mOrderItem.keys();
		Bundle bund = new Bundle();
		// The Bundle is first filled by CzUtil.setValueToBundle and the command's keys are added
		// after, so a command key with the same name replaces the earlier value.
		CzUtil.setValueToBundle(bund,mContext);
		while (et.hasNext()) {
			String key = et.next();
			String value =  mOrderItem.getString(key);
			bund.putString(key, value);
			CustomLog.i("GDK", "key=" + key + " value=" + value);
		}
		BusinessProcess(bund, mContext);
	}

	public static void schemeToWeb(String scheme, Context mContext) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			if(scheme.startsWith("dypush://defaultpackage")){
				scheme = scheme.replace("dypush://defaultpackage", "dypush://"+DfineAction.packagename);
			}
			CustomLog.i("ToWeb", "ToWeb\t\t" + scheme);
			Uri content_url = Uri.parse(scheme);
			intent.setData(content_url);
			mContext.startActivity(intent);
		} catch (Exception e) {
			// If no app handles the VIEW intent, the exception lands here and a short toast
			// reports the failure.
			e.printStackTrace();
			Toast.makeText(mContext, "打开失败！", Toast.LENGTH_SHORT).show();
		}
	}

	public static void schemeToWap(String url, String title, Context mContext,Bundle bun) {
		Intent intent = new Intent();
		// The web page reads a three-item "AboutBusiness" array: the title (empty when null), an
		// empty second item, and the URL after CzUtil.getUrlParams.
		String[] aboutBusiness = { title == null ? "" : title, "",CzUtil.getUrlParams(url, mContext)};
		intent.putExtra("AboutBusiness", aboutBusiness);
		if(bun != null)
			intent.putExtras(bun);
		// NEW_TASK lets a non-activity context start the page.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, CzWebViewActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * APP应用跳转(业务处理)
	 * @param bund
	 * @param mContext
	 */
	public static void BusinessProcess(Bundle bund,Context mContext) {
		try {
			Intent intent = new Intent();
			// "type" must be present; a null type throws NullPointerException on equals, which the
			// catch at the end swallows.
			String type = bund.getString("type");
			if (type.equals("recharge")) {
				CzUtil.startActivity(mContext, "0301", bund);
			} else if(type.equals("rechargetype")){
				String action = bund.getString("action");
				if ("pay".equals(action)) {
					String paytype = bund.getString("paytype");
					String mPrice = bund.getString("goodsvalue");
					String goodsid = bund.getString("goodsid");
					callback = bund.getString("callback");
					showPayMsg = bund.getString("showPayMsg");
					
					String flag = "";
					// The pay type code picks the flag that requstHttp later matches on; a code
					// not listed leaves flag empty, and the order is still sent.
					if ("239".equals(paytype)) {
						flag = "action_rechargealipay";
					} else if ("801".equals(paytype)) {
						flag = "action_recharge_wei_xin";
					} else if ("225".equals(paytype)) {
						flag = "action_rechargeonline";
					}
					// Waits for a "com.pay.result" broadcast carrying "result" and "orderId", then
					// runs clientCallback in the page with each value quoted as a JavaScript
					// string. For example, result "ok", callback "cb1" and no orderId give
					// clientCallback("ok","cb1","null"). The receiver unregisters itself after the
					// first result.
					BroadcastReceiver payReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							String result = intent.getStringExtra("result");
							String orderId = intent.getStringExtra("orderId");
							WebView mWebView = null;
							if(mContext instanceof CzWebViewActivity){
								CzWebViewActivity czWebActivity = (CzWebViewActivity)mContext;
								mWebView = czWebActivity.getWebView();
							}else if(mContext instanceof CzRechargeActivity){
								CzRechargeActivity czCzReActivity = (CzRechargeActivity)mContext;
								mWebView = czCzReActivity.getWebView();
							}
							
							String js = "clientCallback(" + JSONObject.quote(String.valueOf(result)) + "," + JSONObject.quote(String.valueOf(callback)) + "," + JSONObject.quote(String.valueOf(orderId)) + ")";
							mWebView.evaluateJavascript(js, null);
							CustomLog.i("payReceiver", "javascript:" + js);
							mContext.unregisterReceiver(this);
							callback = "";
						}
					};
					
					IntentFilter inFilter = new IntentFilter("com.pay.result");
					// The receiver is registered only for CzWebViewActivity or CzRechargeActivity
					// contexts; for any other context the order is still sent but no receiver
					// listens.
					if(mContext instanceof CzWebViewActivity){
						mContext.registerReceiver(payReceiver, inFilter);
					}else if(mContext instanceof CzRechargeActivity){
						mContext.registerReceiver(payReceiver, inFilter);
					}
					
					OnlineRecharge(mContext,flag,paytype,mPrice,goodsid);
				} else { // 收银台
					// Any action other than "pay" opens the pay-types screen with the bundle and
					// request code 1, so mContext must be an Activity.
					intent.putExtras(bund);
					intent.setClass(mContext, CzRechargePayTypes.class);
					((Activity) mContext).startActivityForResult(intent, 1);
				}
			} else if (type.equals("share")) {
				// Without a network only a toast is shown, and sharing still goes ahead.
				if(!CzNetWorkTools.isNetworkAvailable(CzApplication.getContext())){
					Toast.makeText(CzApplication.getContext(), DfineAction.NETWORK_INVISIBLE, Toast.LENGTH_SHORT).show();
				}
				HashMap<String, String> shareMap = new HashMap<String, String>();
				shareMap.clear();
				shareMap.put("titleShare", bund.getString("share_name"));
				shareMap.put("contentShare", bund.getString("share_text"));
				shareMap.put("urlShare", bund.getString("share_url"));
				shareMap.put("imgUrl", bund.getString("share_imageurl"));
				CzShareManager sharemanager = new CzShareManager(mContext, shareMap);
				// "channel" selects the sms, weixin, weixinquan or qq sharer; other values do
				// nothing, and a missing channel throws NullPointerException, caught at the end.
				String channel = bund.getString("channel");
				if (channel.equals("sms")) {
					// 发送短信
					sharemanager.smsShare("");
				} else if (channel.equals("weixin")) {
					// 微信分享
					sharemanager.wxShare();
				} else if (channel.equals("weixinquan")) {
					// 微信朋友圈
					sharemanager.wxqShare();
				} else if (channel.equals("qq")) {
					// qq分享
					sharemanager.qqShare();
				}
			} else if (type.equals("signin")) {
				// "signin" only stores false under JKEY_BOTTOM_SIGN.
				CzUserConfig.setData(mContext, "JKEY_BOTTOM_SIGN", false);
			} else if(type.equals("contacts")){
				if(mContext instanceof CzRechargeActivity){
					CzRechargeActivity czCzReActivity = (CzRechargeActivity)mContext;
					// Works only for CzRechargeActivity: the callback name is stored on the
					// activity before the system contact picker opens with request code 1.
					czCzReActivity.CallBackName = bund.getString("callback");
					Intent rechargeIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					czCzReActivity.startActivityForResult(rechargeIntent, 1);
				}
			} else if(type.equals("contactlist")){
				if(mContext instanceof CzRechargeActivity){
					CzRechargeActivity czCzReActivity = (CzRechargeActivity)mContext;
					// The contact string from CzPhoneCallHistory is passed inside single quotes to
					// the JavaScript function named by "callback".
					czCzReActivity.mWebView.loadUrl("javascript:"+bund.getString("callback")+"('"+CzPhoneCallHistory.getContactsStr()+"')");  
					CustomLog.i("javascript", "javascript:"+bund.getString("callback")+"('"+CzPhoneCallHistory.getContactsStr()+"')");
				}
			} else if(type.equals("call")){
				String phone = bund.getString("phone");
				String calltype = bund.getString("calltype");
				// Only calltype "4" places a local call; other call types do nothing.
				if(calltype.equals("4")){
					CzUtil.LocalCallNumber(mContext, phone);
				}
			}else if(type.equals("getWifiMsg")){//获取路由器信息
				final String callback = bund.getString("callback");
				final String device = bund.getString("deviceid");
				// Sends a GET to the device through UdpHelper with message id 1. The handler
				// checks whether the reply belongs to deviceid and passes either the raw reply or
				// an error JSON with code -998 to the page callback. Each Handler binds to the
				// calling thread's Looper, so replies are handled on that thread.
				final WebView mWebView = mifiWebView(mContext);
				final UdpHelper udpHelper = new UdpHelper();
				Handler mHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
				
						boolean isBindDevice = udpHelper.isBindDevice(device,msg.obj.toString());
						 if (isBindDevice) {
							 mWebView.loadUrl("javascript:"+callback+"('"+msg.obj.toString()+"')");  
						 }else{
							 mWebView.loadUrl("javascript:"+callback+"('{\"msg\":\"ERROR\", \"code\":-998}')");
						 }
						 CustomLog.i("KBLL", "getWifiMsg\t\t\t\tjavascript:"+callback+"('"+msg.obj.toString()+"')");
					}
				};
				udpHelper.sendMsg("{\"msg\":\"GET\",\"seq\":4294967295}",mHandler,1);
				MobclickAgent.onEvent(mContext,"Mifi_getMsg");
			}else if (type.equals("setWifiPwd")) {
				final String device = bund.getString("deviceid");
				final String newPwd = bund.getString("newPwd");
				final String callback = bund.getString("callback");
				final WebView mWebView = mifiWebView(mContext);
				final UdpHelper udpHelper = new UdpHelper();
				// Receives the reply to the SET message and passes it to the page callback
				// unchanged.
				final Handler setHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						mWebView.loadUrl("javascript:"+callback+"('"+msg.obj.toString()+"')");  
						CustomLog.i("KBLL", "setWifiPwd\t\t\t\tjavascript:"+callback+"('"+msg.obj.toString()+"')");
					}
				};

				// Setting the password takes two steps: the GET reply is first matched against
				// deviceid, and only a matching device gets the SET carrying newPwd. newPwd is
				// placed into the JSON text exactly as given.
				Handler getHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						boolean isBindDevice = udpHelper.isBindDevice(device,msg.obj.toString());
						 if (isBindDevice) {
							 udpHelper.sendMsg("{\"msg\":\"SET\",\"seq\":489654,\"wifipwd\":\""+newPwd+"\"}",setHandler,2);
						 }else{
							 mWebView.loadUrl("javascript:"+callback+"('{\"msg\":\"ERROR\", \"code\":-998}')");
						 }
						 CustomLog.i("KBLL", "getWifiMsg\t\t\t\tjavascript:"+callback+"('"+msg.obj.toString()+"')");
					}
				};
				udpHelper.sendMsg("{\"msg\":\"GET\",\"seq\":4294967295}",getHandler,1);
				MobclickAgent.onEvent(mContext,"Mifi_setPwd");
   
			}else if(type.equals("sendLog")){//发送路由器日志
				
				final String callback = bund.getString("callback");
				final WebView mWebView = mifiWebView(mContext);
				final CzMifiLogLogic mifiLog = new CzMifiLogLogic();
				Handler mHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						 // Maps log results to callback codes: GET_LOG_SUCCESS gives 200,
						 // GET_LOG_FAIL gives -999, and 982, the mail-send result posted by the
						 // worker thread, gives the value in arg1 and logs an analytics event.
						 switch (msg.what) {
						 		case CzMifiLogLogic.GET_LOG_SUCCESS://发送成功
							 	 mWebView.loadUrl("javascript:"+callback+"('{\"msg\":\"ERROR\", \"code\":200}')");
							 	break;
						 		case CzMifiLogLogic.GET_LOG_FAIL:
								mWebView.loadUrl("javascript:"+callback+"('{\"msg\":\"ERROR\", \"code\":-999}')");
								break;
						 		case 982://邮件发送结果
								mWebView.loadUrl("javascript:"+callback+"('{\"msg\":\"ERROR\", \"code\":"+msg.arg1+"}')");
								MobclickAgent.onEvent(mContext,"Mifi_sendLog");
								break;
						 		default:
						 		break;
						}
					}
				};
				// If a saved zip exists, sendLogEMail runs on a new thread and its int result is
				// posted as what 982, so the WebView is touched only on the handler's thread.
				if(mifiLog.isSaveZipLog()){//有压缩包直接发送
					new Thread(){
						public void run() {
							int sendResult = mifiLog.sendLogEMail(mContext);
							Message msg = new Message();
							msg.what = 982;
							msg.arg1 = sendResult;
							mHandler.sendMessage(msg);
						};
			      	}.start();

				}else{//没压缩包，获得压缩包地址
					UdpHelper udpHelper = new UdpHelper();
					// Without a zip a GET is sent first, and whatever reply arrives, downloadLogs
					// is handed mHandler to report through.
					Handler getHandler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							mifiLog.downloadLogs(mHandler,mContext);
							CustomLog.i("KBLL", "getWifiMsg\t\t\t\tjavascript:"+callback+"('"+msg.obj.toString()+"')");
						}
					};
					udpHelper.sendMsg("{\"msg\":\"GET\",\"seq\":4294967295}",getHandler,1);
					MobclickAgent.onEvent(mContext,"Mifi_getLog");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在线支付
	 * @param mContext 
	 * @param action 支付动作
	 * @param paytype 支付类型
	 * @param mPrice 价格
	 * @param goodsid
	 */
	public static void OnlineRecharge(final Context mContext , String action, String paytype, String mPrice, String goodsid){
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
	                // What 1234 means an order came back, and its data bundle goes to requstHttp;
	                // 2345 shows the bundle's "reason" in a toast.
	                case 1234: //订单号成功
	                	requstHttp(mContext,msg.getData());
	                	
						break;
	                case 2345: //订单号失败
						Bundle bun = msg.getData();
						String reason = bun.getString("reason");
						Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
						break;

						default:
							break;
				}
			}
		}; 
		
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("paytype", paytype);
		bizparams.put("money", mPrice);
		bizparams.put("goodsid", goodsid);
		bizparams.put("src", "55");
		bizparams.put("wmlflag", "n");
		bizparams.put("cardno", "12345678912345678"); // 卡号
		bizparams.put("cardpwd", "123456789123456789");
		// The order number is the current time in milliseconds followed by
		// Math.round(random*9000+1000), a value from 1000 to 10000, so millis 1700000000000 and
		// 4321 give "17000000000004321".
		bizparams.put("ordersn", "" + System.currentTimeMillis() + Math.round(Math.random() * 9000 + 1000));
		bizparams.put("subbank", "");
		bizparams.put("syncflag", "n");
		bizparams.put("packageName", mContext.getPackageName());
		
		// action is the flag chosen in BusinessProcess, passed through to orderPay.
		CzHttpControl.getInstance(mContext).orderPay(bizparams,mHandler,action);
	}
	
	private static void requstHttp(Context mContext,Bundle bun) {
		// The bundle's "flag" picks AlipayLocgic or WxPayLocgic, each only constructed with the
		// context and bundle; any other flag does nothing.
		String flag = bun.getString("flag");
		if("action_rechargealipay".equals(flag)){
			new AlipayLocgic(mContext,bun);
			
		}else if("action_recharge_wei_xin".equals(flag)){
            new WxPayLocgic(mContext,bun);
            
		}
		
	}
	
	/**
	 * SDK应用跳转
	 * @param context
	 * @param mOrderItem
	 * @throws JSONException 
	 */
	public static void schemeToSdk(Context context,JSONObject mOrderItem) throws JSONException {
		Iterator<String> et = mOrderItem.keys();
		Bundle bund = new Bundle();
		while (et.hasNext()) {
			String key = et.next();
			String value =  mOrderItem.getString(key);
			bund.putString(key, value);
			CustomLog.i("GDK", "key=" + key + " value=" + value);
		}
		// If the app named by "package" is installed, its class named by "action" is started
		// explicitly; otherwise the link in "url" is opened with a VIEW intent.
		String appPackage = bund.getString("package");
		boolean checkApkExist = CzUtil.checkApkExist(context, appPackage);
		if(checkApkExist){
			String className = bund.getString("action");
			Intent intent = new Intent();
			ComponentName comp = new ComponentName(appPackage, className);
			intent.setComponent(comp);  
			context.startActivity(intent);
		}else{
			Uri uri = Uri.parse(bund.getString("url"));
			Intent downIntent = new Intent(Intent.ACTION_VIEW, uri); 
			context.startActivity(downIntent);
		}
	}
}
