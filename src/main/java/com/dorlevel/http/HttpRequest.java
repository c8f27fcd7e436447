/*
 * Runs backend requests on the shared fixed thread pool and hands each result to the BaseInfo
 * callback as a JSONObject. httpAccess builds the URL from the current gateway host, API version,
 * brand id and the info's target, then sends it by GET or POST through CzHttpTools. If the reply
 * is missing or lacks "result", it passes a result -99 object instead. httpAccess2 fetches a fixed
 * brand configuration address instead. When offline, both broadcast ACTION_NETWORK_NOT_AVAILABLE
 * and pass a -99 network-error object without sending a request.
 */
package com.dorlevel.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dorlevel.application.CzApplication;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.common.CzNetWorkTools;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalFuntion;
import com.dorlevel.http.base.BaseInfo;
import com.dorlevel.util.CzUtil;

import org.json.JSONObject;

public class HttpRequest {
	private static final String TAG = HttpRequest.class.getSimpleName();

	/**
	 * Method selectors for execHttp; any value other than POST is sent as GET.
	 */
	public static int GET = 1;
	public static int POST = 2;

	private HttpRequest() {
	}

	/**
	 * The nested holder makes the JVM create the instance once, on the first call to getInstance.
	 */
	private static final class Hold {
		private static final HttpRequest http = new HttpRequest();
	}

	public static HttpRequest getInstance() {
		return Hold.http;
	}

	public boolean execHttp(final Context context,final BaseInfo info) {
		// Returns true as soon as the task is queued. The outcome arrives later on a pool thread
		// through the info callback, and an exception inside the task is only printed.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					httpAccess(context,GET, info);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		GlobalFuntion.fixedThreadPool.execute(run);
		return true;
	}
	public boolean execHttp2(final Context context,final BaseInfo info) {
		// Same queuing as execHttp, but runs the configuration fetch in httpAccess2.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					httpAccess2(context,GET, info);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		GlobalFuntion.fixedThreadPool.execute(run);
		return true;
	}


	public boolean execHttp(final Context context, final int modth, final BaseInfo info) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					httpAccess(context,modth, info);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		GlobalFuntion.fixedThreadPool.execute(run);
		return true;
	}

	private void httpAccess(Context context,int modth, BaseInfo info) throws Exception {
		// Default reply, used when the server gives nothing usable.
		JSONObject json = new JSONObject("{\"result\":-99,\"reason\":\"连接服务器失败,请稍后再试。\"}");
		if (!CzNetWorkTools.isConnected(context)) {
			context.sendBroadcast(new Intent(DfineAction.ACTION_NETWORK_NOT_AVAILABLE));
			json = new JSONObject("{\"result\":-99,\"reason\":\"网络异常，请检查您的网络。\"}");
			info.getIHttpRequsetBack().requsetResult(json,context);
		} else {
			
			String RealUrl = CzHttpTools.getInstance(context).getCurrentAgwHost() + "/" + DfineAction.uri_verson + "/" + DfineAction.brandid + info.getTarget();
			Log.e("RealUrl1111", "RealUrl==="+ RealUrl);
			JSONObject root = null;
			// Built here for POST and for error reports; the GET path builds its own query string
			// from info.
			String reqparamstr = HttpUtil.returnParamStr(context,info.getReqParam(),info.getAuthType());
			if (modth == POST) {
				root = CzHttpTools.getInstance(context).sendPostRequest(RealUrl, reqparamstr);
			} else {
				root = CzHttpTools.getInstance(context).doGetMethod(RealUrl,info);
			}

			String rootStr = null;
			if (root != null) {
				rootStr = root.toString();
			}
			// A reply whose text has no "result" anywhere is replaced by the default -99 object.
			if(TextUtils.isEmpty(rootStr) || !rootStr.contains("result")){
				root =json;
			}
			// A 403 result carries new signing values tk, an and kn, which are saved to user
			// config before the callback runs.
			if(CzJsonTool.GetStringFromJSON(root, "result").equals("403")){
				String tokne = CzJsonTool.GetStringFromJSON(root, "tk");
				CzUserConfig.setData(context, "sign_tk",tokne);
				CzUserConfig.setData(context, "sign_an",CzJsonTool.GetIntegerFromJSON(root, "an"));
				CzUserConfig.setData(context, "sign_kn",CzJsonTool.GetIntegerFromJSON(root, "kn"));
			}
			if (!CzJsonTool.GetStringFromJSON(root, "result").equals("0")) {
				// Any result other than "0" is reported with the request parameters and the raw
				// reply text joined by "|"; rootStr is still null when the reply was null.
				CzUtil.uploadErrorInfo(String.valueOf(info.getTarget()), CzApplication.mContext,reqparamstr+"|"+ rootStr);
			}
			info.getIHttpRequsetBack().requsetResult(root,context);
		}

	}
	private void httpAccess2(Context context,int modth, BaseInfo info) throws Exception {
		// Uses doGetMethod(String), which retries once on an empty body and returns raw text that
		// is parsed here. A body that contains "result" but is not valid JSON throws out of this
		// method before the callback runs.
		JSONObject json = new JSONObject("{\"result\":-99,\"reason\":\"连接服务器失败,请稍后再试。\"}");
		if (!(CzNetWorkTools.isNetworkAvailable(context) && CzNetWorkTools.isConnected(context))) {
			context.sendBroadcast(new Intent(DfineAction.ACTION_NETWORK_NOT_AVAILABLE));
			json= new JSONObject("{\"result\":-99,\"reason\":\"网络异常，请检查您的网络。\"}");
			info.getIHttpRequsetBack().requsetResult(json,context);
		} else {
			String RealUrl = "http://admin.config.example/admin/packconfig/extension/info?brandid=" + DfineAction.brandid;
			Log.i("RealUrl:", RealUrl);
			String root = CzHttpTools.getInstance(context).doGetMethod(RealUrl);
			
			String rootStr = null;
			if (root != null) {
				rootStr = root;
			}
			if(TextUtils.isEmpty(rootStr) || !rootStr.contains("result")){
				root = json.toString();
			}
			info.getIHttpRequsetBack().requsetResult(new JSONObject(root),context);
		}

	}
	

	

}
