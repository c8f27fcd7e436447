package com.dorlevel.http;

import android.content.Context;
import android.text.TextUtils;

import com.dorlevel.common.CzMd5;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数串的组装（GET 时接在 "?" 之后，POST 时为 x-www-form-urlencoded 请求体）。
 *
 * 规则（服务器按同样的方法校验）：
 * 1. 参数 = 业务参数（可为 null） + 公共参数 pv=android、v=DfineAction.v（客户端版本号）。
 * 2. 认证类型（BaseInfo.getAuthType()）决定 uid 和签名密钥 secret：
 *    "uid"  ：加 uid=配置 jkey_user_id；secret = 配置 jkey_user_password，即登录时存下的用户密码的 md5；
 *    "key"  ：不带 uid；secret = DfineAction.passwad_key（客户端与服务器共有的品牌密钥）；
 *    "auto" ：已登录（jkey_user_id 非空）同 "uid"，否则同 "key"。
 * 3. 服务器以 result=403 下发过令牌时（HttpRequest 存为配置 sign_tk），加 tk=sign_tk。
 * 4. sign = CzMd5.md5(按参数名升序把全部参数（不含 sign）写成 "k1=v1&k2=v2&...&kn=vn"（原值，不编码）
 *    + "&key=" + secret)，32 位小写十六进制；加入参数 sign。
 * 5. 结果 = enmurParse(全部参数)：按参数名升序，值按 UTF-8 做 URL 编码，"&" 连接，不带 "?"。
 */
public class HttpUtil {

	/**
	 * An authType other than "uid" or "auto", including null, signs with the brand key. In "uid"
	 * mode a null stored uid makes Hashtable throw.
	 */
	public static String returnParamStr(Context context, Hashtable<String, String> params, String authType) {
		Hashtable<String, String> all = new Hashtable<String, String>();
		if (params != null) {
			// This copy leaves the caller's table untouched. Caller entries named pv, v, uid, tk
			// or sign are overwritten below.
			all.putAll(params);
		}
		all.put("pv", "android");
		all.put("v", DfineAction.v);
		String uid = CzUserConfig.getDataString(context, "jkey_user_id");
		String secret;
		if ("uid".equals(authType) || ("auto".equals(authType) && !TextUtils.isEmpty(uid))) {
			all.put("uid", uid);
			secret = CzUserConfig.getDataString(context, "jkey_user_password");
		} else {
			secret = DfineAction.passwad_key;
		}
		String tk = CzUserConfig.getDataString(context, "sign_tk");
		if (!TextUtils.isEmpty(tk)) {
			all.put("tk", tk);
		}
		StringBuilder sb = new StringBuilder();
		// Values go in raw, in ascending key order. With just a=1, b=2 and secret s, the signed
		// string would be "a=1&b=2&key=s".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(all).entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		// The secret comes after the loop's trailing "&" and is itself never sent.
		sb.append("key=").append(secret);
		// sign is added only after hashing, so it is never part of its own input.
		all.put("sign", CzMd5.md5(sb.toString()));
		return enmurParse(all);
	}

	/** 参数按名称升序拼成 "k1=v1&k2=v2"，值按 UTF-8 做 URL 编码 */
	public static String enmurParse(Hashtable<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
