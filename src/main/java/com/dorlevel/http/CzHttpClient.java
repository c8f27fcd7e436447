/*
 * Wraps one OkHttp client bound to a single target address and turns GET or POST calls on it into
 * the response body as a string, or null on failure. Every public helper goes through excute,
 * which builds its request from the current uri field. excuteDoMaxTime repeats GETs until a body
 * arrives or its time budget runs out. The timeout setters replace the shared client, so they only
 * affect requests made after them.
 */
package com.dorlevel.http;

import com.dorlevel.application.CzApplication;
import com.dorlevel.common.CustomLog;

import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

public class CzHttpClient {
	private final String TAG = "VsHttpClient";
	/**
	 * Both timeouts are read once by the constructor, so later changes must go through the
	 * setters, which rebuild the client.
	 */
	private int socketTimeout = 10;// 设置读写超时参数（秒）
	private int connectTimeout = 10;// 设置连接超时参数（秒）

	enum HttpMoth {
		GET, POST,
	}

	public final MediaType MEDIA_TYPE_FORM = MediaType
			.parse("application/x-www-form-urlencoded");

	private int maxRedirectCount = 3;
	private OkHttpClient okHttp;
	private String uri;
	public static int TIME_OUT_DELAY = 10;

	public CzHttpClient(String uri) {
		okHttp = new OkHttpClient().newBuilder()
				.readTimeout(socketTimeout, TimeUnit.SECONDS)
				.writeTimeout(socketTimeout, TimeUnit.SECONDS)
				.connectTimeout(connectTimeout, TimeUnit.SECONDS).build();

		this.uri = uri;
	}

	/**
	 * Runs the request synchronously on the calling thread. A successful status yields the whole
	 * body as text; a non-success status or any exception yields null, and the exception is
	 * logged.
	 */
	public String excute(HttpMoth moth, byte[] data) {
		String strResult = null;
		Request request = null;
		switch (moth) {

		case POST:
			// The bytes go out as-is under the form content type; nothing here encodes them into
			// key=value pairs.
			RequestBody body = RequestBody.create(MEDIA_TYPE_FORM, data);
			request = new Request.Builder().url(uri).post(body).build();

			break;
		case GET:
			request = new Request.Builder().url(uri).build();
			break;
		default:
			break;
		}

		Call call = okHttp.newCall(request);
		Response response;

		try {
			response = call.execute();
			if (response.isSuccessful()) {
				strResult = response.body().string();
			} else {
				// The body of a failed response is never read, so the response is closed here to
				// release it.
				response.close();
				return strResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
			CustomLog.e(TAG, e.toString());

		} finally {
			if (call != null) {
				// This runs on every path, including the early return above.
				call.cancel();
			}
		}

		return strResult;
	}

	public String excuteGet() {
		return excute(HttpMoth.GET, null);
	}

	/**
	 * 向网站发请求，有结果返回，或超时退出；超时后按参数重新拼接请求地址
	 * 
	 * @param duration
	 * @param reqParam
	 * @param url
	 * @param authType
	 * @return
	 */
	public String excuteDoMaxTime(long duration, Hashtable<String, String> reqParam,
			String url, String authType) {
		// The do-while makes at least one attempt even when duration is zero or negative. duration
		// is compared against milliseconds: with duration 3000 and a server that times out after
		// 10 s, the first attempt alone uses about 10000 ms, so no retry happens.
		long cuttime = System.currentTimeMillis();
		String result;
		long usedTime;
		do {
			result = excuteGet();
			usedTime = System.currentTimeMillis() - cuttime;
			if (result != null && result.length() != 0) {
				return result;
			}
		} while (usedTime < duration);
		// This is reached only after every attempt returned null or empty text. Rewriting uri
		// changes the target of later calls on this client, not of this one, and a 500 ms pause
		// comes before the failing return.
		try {
			if (reqParam != null) {
				uri = url
						+ HttpUtil.returnParamStr(
								CzApplication.getContext(), reqParam,
								authType);
			}
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public RequestBody create(MediaType contentType, final String content) {
		Charset charset = Util.UTF_8;
		// A type without a charset gets "; charset=utf-8" appended. A type that already names a
		// charset, or a null type, is passed on unchanged.
		if (contentType != null && contentType.charset() == null) {
			charset = Util.UTF_8;
			contentType = MediaType.parse(contentType + "; charset=utf-8");
		}
		return RequestBody.create(contentType, content);
	}

	public String excutePost(byte[] data) {
		return excute(HttpMoth.POST, data);
	}

	/**
	 * Returns socket timeout value in seconds
	 * 
	 * @return timeout
	 */
	public int getSocketTimeout() {
		return socketTimeout;
	}

	/**
	 * sets socket timeout
	 * 
	 * @param socketTimeout
	 *            timeout value in seconds
	 */
	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
		// newBuilder keeps the connect timeout and all other settings of the current client and
		// replaces only the read and write timeouts.
		okHttp = okHttp.newBuilder().readTimeout(socketTimeout, TimeUnit.SECONDS)
				.writeTimeout(socketTimeout, TimeUnit.SECONDS).build();
	}

	/**
	 * Returns connect timeout value in seconds
	 * 
	 * @return timeout
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * sets connect timeout
	 * 
	 * @param connectTimeout
	 *            timeout value in seconds
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		okHttp = okHttp.newBuilder().connectTimeout(connectTimeout, TimeUnit.SECONDS).build();
	}

	/**
	 * Returns maximun redirection count
	 * 
	 * @return count
	 */
	public int getMaxRedirectCount() {
		return maxRedirectCount;
	}

	/**
	 * sets maximun redirection count
	 * 
	 * @param maxRedirectCount
	 *            count
	 */
	public void setMaxRedirectCount(int maxRedirectCount) {
		this.maxRedirectCount = maxRedirectCount;
	}

}
