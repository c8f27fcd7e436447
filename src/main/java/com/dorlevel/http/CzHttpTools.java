/*
 * Chooses the gateway base address for HTTP calls and runs GET, POST, download, upload and UDP
 * exchanges. A static count of consecutive failures is raised by both doGetMethod variants when
 * they end without a result, and reset to zero when they succeed. Once getCurrentAgwHost sees the
 * count reach the limit, it fetches a comma-separated host list, probes each host's /version
 * endpoint in order, and keeps the first host whose reply has result 0. The chosen host is cached
 * in the instance and saved to user config, so it is read back whenever the cached field is unset.
 * Upload and UDP send run on their own threads and report back through a Handler message.
 */
package com.dorlevel.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzNetWorkTools;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.base.BaseInfo;
import com.dorlevel.util.FileUtils;
import com.quadalor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CzHttpTools {
	private static String TAG = "VsHttpTools";
	/**
	 * Shared instance handed out by getInstance; it keeps the Context passed when it was first
	 * created.
	 */
	private static CzHttpTools httpTools = null;
	/**
	 * Count of consecutive failed GETs. It is static, so every instance and the static setter
	 * share one count, and each change is also written to user config.
	 */
	private static int connectFailTimes = 0;
	/**
	 * Once the count reaches 2, getCurrentAgwHost switches to a probed host.
	 */
	private static int maxConnectFailTimes = 2;
	private Context context;
	private String currentAgwHost = null;
	private DatagramSocket dgSocket;
	private DatagramPacket inPacket;
	/**
	 * Sets the size of the reply packet that sendMsg creates on each call; a longer datagram is
	 * cut to this length.
	 */
	private byte[] inMsg = new byte[1024];
	public CzHttpTools(Context context) {
		this.context = context;
	}

	/**
	 * Creates the instance on first use; later calls ignore their context argument.
	 */
	public static CzHttpTools getInstance(Context context) {
		if (httpTools == null)
			httpTools = new CzHttpTools(context);
		return httpTools;
	}

	// 获取当前Agw通信地址
	public String getCurrentAgwHost() {
		// The counter is reset before probing, so the next switch needs two fresh failures. The
		// probe runs on the caller's thread and tries the hosts one at a time.
		if (connectFailTimes >= maxConnectFailTimes) { // 连续连接失败，换用store服务器列出的可用Agw
			setConnectFailTimes(context, 0);
			setCurrentAgwHost(getAvalibeAgwHost());
		}
		if (currentAgwHost == null || currentAgwHost.length() < 7) {
			currentAgwHost = CzUserConfig.getDataString(context, "DfineUriPrefixport");
			if (currentAgwHost == null || currentAgwHost.length() < 7) {
				currentAgwHost = context.getResources().getString(R.string.uri_prefix);
			}
		}
		return currentAgwHost;
	}

	// 设置当前Agw通信地址
	public void setCurrentAgwHost(String agwHost) {
		if (!agwHost.startsWith("http://")) {
			agwHost = "http://" + agwHost;
		}
		if (agwHost.endsWith("/") && agwHost.length() > 2) {
			agwHost = agwHost.substring(0, agwHost.length() - 1);
		}
		currentAgwHost = agwHost;
		// Saved under the same key that getCurrentAgwHost reads back.
		CzUserConfig.setData(context, "DfineUriPrefixport", agwHost);
		CustomLog.i(TAG, "setCurrentAgwHost:" + agwHost);
	}

	/**
	 * Returns the first listed host that passes checkAgwAvalibe, already normalised. If the list
	 * is empty or no host passes, it returns the uri_prefix resource.
	 */
	private String getAvalibeAgwHost() {
		ArrayList<String> agwHostList = getStoreAgwHostList();
		int i;
		String agwHost;
		for (i = 0; i < agwHostList.size(); i++) {
			agwHost = checkAgwAvalibe(agwHostList.get(i));
			if (agwHost != null) {
				return agwHost;
			}
		}
		agwHost = context.getResources().getString(R.string.uri_prefix);
		return agwHost;
	}
	/**
	 * 从store服务器上取得agw列表,按顺序排列，最后一项去掉末尾字符。 如果有二个一样的域名，则保留第一个
	 */
	private ArrayList<String> getStoreAgwHostList() {
		ArrayList<String> agwHostList = new ArrayList<String>(10);
		// The list address is built per brand id. The body is expected to hold hosts separated by
		// commas.
		String storeAgwHostUrl = "http://res.store.example/" + DfineAction.brandid + "/agw.html";
		CzHttpClient httpClient = new CzHttpClient(storeAgwHostUrl);
		try {
			String returnStr = httpClient.excuteGet();
			if (returnStr != null && returnStr.length() > 0) {
				CustomLog.i(TAG, returnStr);
				String[] urls = returnStr.split(",");
				if (urls != null) {
					for (int j = 0; j < urls.length; j++) {
						String host = urls[j];
						// Empty entries, such as those from ",,", are skipped. A host already in
						// the list, compared ignoring case, is not added again, so the first
						// occurrence keeps its place.
						if (host != null && host.length() > 0) {
							if (!checkHostInAgwHostList(agwHostList, host)) {
								CustomLog.i(TAG, "will add:" + host.substring(0, host.length() - 1).replace("\r", "")
										+ "aa");
								// Only the last entry loses its final character and any carriage
								// returns, which strips a line ending after the list. For example,
								// "a,b\r\n" gives "a" and "b". Earlier entries are kept exactly as
								// sent, including any spaces.
								if (j == urls.length - 1) {
									agwHostList.add(host.substring(0, host.length() - 1).replace("\r", ""));
								} else {
									agwHostList.add(host);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// On any exception, the hosts gathered so far are returned, possibly none.
			e.printStackTrace();
		}
		return agwHostList;
	}

	private boolean checkHostInAgwHostList(ArrayList<String> agwHostList, String host) {
		boolean checkResult = false;
		for (String tmpHost : agwHostList) {
			if (tmpHost.equalsIgnoreCase(host)) {
				checkResult = true;
				break;
			}
		}
		return checkResult;
	}

	/**
	 * 检测Agw手否有效
	 * 
	 * @param agwHost
	 */
	private String checkAgwAvalibe(String agwHost) {
		// Normalises the address like setCurrentAgwHost, then sends a GET to host/version. The
		// host counts as available only if the body is a JSON object whose integer "result" is 0.
		// A body that is not JSON, or that has no "result", yields null.
		String availableAgwHost = null;
		if (agwHost == null) {
			return null;
		}
		if (!agwHost.startsWith("http://")) {
			agwHost = "http://" + agwHost;
		}
		if (agwHost.endsWith("/") && agwHost.length() > 2) {
			agwHost = agwHost.substring(0, agwHost.length() - 1);
		}
		String versionURL = agwHost + "/version";
		CzHttpClient httpClient = new CzHttpClient(versionURL);
		httpClient.setConnectTimeout(8);
		httpClient.setSocketTimeout(7);
		try {
			String returnStr = httpClient.excuteGet();
			if (returnStr != null && returnStr.length() > 0) {
				JSONObject rootJSON = new JSONObject(returnStr);
				int rs = rootJSON.getInt("result");
				if (rs == 0) {
					availableAgwHost = agwHost;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return availableAgwHost;
	}

	/**
	 * 记录连接失败次数
	 */
	public static void setConnectFailTimes(Context context, int connectFailTimes) {
		// Callers pass 0 to reset the count, or the current value plus one to record a failure.
		CzHttpTools.connectFailTimes = connectFailTimes;
		CzUserConfig.setData(context, "JKeyConnectFailTimes", connectFailTimes);
		CustomLog.i(TAG, "set connectFailTimes:" + connectFailTimes);
	}

	public JSONObject doGetMethod(String url, BaseInfo baseInfo) {
		// Appends a query string built from baseInfo's parameters and auth type, then tries at
		// most twice. The second try happens only when the first body was empty or not valid JSON.
		// An exception while building or sending the request ends the method at once with a result
		// -99 object whose reason starts with "get-ex:".
		JSONObject json = null;
		String returnStr = null;
		try {
			int i = 0;
			do {
				i++;
				try {

					CzHttpClient httpClient = new CzHttpClient(url + "?" + HttpUtil.returnParamStr(context,baseInfo.getReqParam(),baseInfo.getAuthType()));
													
					returnStr = httpClient.excuteGet();
					if (returnStr != null && returnStr.length() > 0) {
						try {
							json = new JSONObject(returnStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Any parsed object counts as success and clears the counter, even one whose
					// "result" reports an error.
					if (json != null) {
						setConnectFailTimes(context, 0);
					}
				} catch (Exception e) {
					// 请求异常时不再重试，直接返回错误结果
					if (json == null) {
						try {
							// JSONObject.quote escapes the exception message so the built text
							// stays valid JSON.
							returnStr = "{\"result\":-99,\"reason\":" + JSONObject.quote("get-ex:" + e.getMessage()) + "}";
							json = new JSONObject(returnStr);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					e.printStackTrace();
					return json;
				}
			} while (json == null && i < 2);
		} finally {
			// A null outcome, after both tries came back empty or unparseable, raises the failure
			// count by one.
			if (json == null) {
				setConnectFailTimes(context, connectFailTimes + 1);
			}
		}
		return json;
	}

	public String doGetMethod(String url) {
		 // With no network, this broadcasts ACTION_NETWORK_NOT_AVAILABLE and returns null without
		 // touching the failure count.
		 if (!CzNetWorkTools.isNetworkAvailable(context)||!CzNetWorkTools.isConnected(context)) {
			context.sendBroadcast(new Intent(DfineAction.ACTION_NETWORK_NOT_AVAILABLE));
			return null;
		}
		String returnStr = null;
		try {
			int i = 0;
			do {
				i++;
				
				try {
					CzHttpClient httpClient = new CzHttpClient(url);
					returnStr = httpClient.excuteGet();
					// A null or empty body on the first pass retries once: continue jumps to the
					// while test, which allows a second pass because i is then 1. On the second
					// pass, an empty string is returned as it is and counts as success, while null
					// counts as a failure.
					if ((returnStr == null || returnStr.length() == 0) && i < 2) {
						continue;
					}
					if (returnStr != null) {
						setConnectFailTimes(context, 0);
					}
					break;
				} catch (Exception e) {
					// An exception stops retrying, and the method returns whatever the previous
					// pass left, which is null if the first pass threw.
					e.printStackTrace();
					break;
				}
			} while (i < 2);
		} finally {
			if (returnStr == null) {
				setConnectFailTimes(context, connectFailTimes + 1);
			}
		}
		return returnStr;
	}

	public JSONObject sendPostRequest(String url, String reqparamstr) {
		// Posts the parameter string as UTF-8 bytes in a single attempt and leaves the failure
		// count unchanged. A null reply gives null. An exception, including a reply that cannot be
		// parsed, gives a result -99 object whose reason starts with "post-ex:".
		JSONObject json = null;
		try {

			CzHttpClient httpClient = new CzHttpClient(url);

			byte[] js = reqparamstr.getBytes("utf-8");
			String returnStr = null;
			returnStr = httpClient.excutePost(js);
			if (returnStr != null) {
				json = new JSONObject(returnStr);
			}
		} catch (Exception e) {
			try {
				String rs = "{\"result\":-99,\"reason\":" + JSONObject.quote("post-ex:" + e.getMessage()) + "}";
				json = new JSONObject(rs);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		return json;
	}
	public synchronized boolean getDownLoadFile(String saveDir, String urlStr, Context mContext){
		// Names the file after the URL's last path segment and saves it under saveDir when the SD
		// card is usable, otherwise under the app files folder. An existing file with that name is
		// not downloaded again and counts as success. Data is written first to temp.tmp in the
		// same folder, and the method is synchronized on the instance, so calls through one
		// instance never write temp.tmp at the same time.
		boolean b = false;
		String SavePath = "";
		String SaveFileName = "";

		if (urlStr != null && urlStr.length() >= 2) {
			// For example, ".../p/a.apk" gives the name "a.apk".
			int Findex = urlStr.lastIndexOf("/");
			if (Findex >= 0 && Findex != urlStr.length()) {
				SaveFileName = urlStr.substring((Findex + 1));
			}
			if (FileUtils.IsCanUseSdCard()==true) {
				SavePath = saveDir;
			}else {
				// This path ends with a separator so the name can be appended directly, so saveDir
				// needs to end with one too.
				SavePath = mContext.getFilesDir().getPath()+File.separator;
			}
			File tmpFile = new File(SavePath);
			if (!tmpFile.exists()) {
				// mkdir creates only the last folder level, so the parent folder must already
				// exist.
				tmpFile.mkdir();
			}
			if (SavePath != null && "" != SavePath){
				File file = new File(SavePath + SaveFileName);
				if (!file.exists()) {
					HttpURLConnection conn = null;
					InputStream input = null;
					FileOutputStream output = null;
					try {
						File tempfile =FileUtils.createFile(SavePath+"temp.tmp");	
						conn = (HttpURLConnection) new URL(urlStr).openConnection();
						input = conn.getInputStream();
						output = new FileOutputStream(tempfile);
						// -1 when the response has no Content-Length.
						int len = conn.getContentLength();
						CustomLog.i("GDK","urlStr="+urlStr+"len="+len);
						int totalReadedLen=0;
						byte[] buffer = new byte[1024*4];
						int readedLen;
						conn.connect();
						if(conn.getResponseCode()<400){
							// Counts the bytes as they are written so the total can be compared
							// with the declared length before the temp file is renamed.
							while((readedLen=input.read(buffer))!=-1)
						   {
						       output.write(buffer,0,readedLen); 
						       totalReadedLen+=readedLen;
						   }
							if(totalReadedLen==len || len == -1)// 没有长度（分块传送）时读到结尾即完整
								tempfile.renameTo(file);
							output.flush();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally { // 完成、读写出错、服务器回错误码时都在这里关掉流和连接
						try {
							if (output != null) output.close();
							if (input != null) input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (conn != null) conn.disconnect();
					}
				}
				b = file.exists();// 下载出错、没下完时文件不在
			}else{
				b = false;
				Toast.makeText(mContext, "文件保存地址不存在", Toast.LENGTH_SHORT).show();
			}
		}else{
			b = false;
			Toast.makeText(mContext, "下载地址为空！", Toast.LENGTH_SHORT).show();
		}
		return b;
	}

	public void put(final MediaType mediaType, final String uploadUrl, final File file, final Handler myHandler, final char flag) {
		// Uploads the file with HTTP PUT on a new thread and posts one message to the handler,
		// with what set to flag. On a reply, obj is the body text, a colon and the status code,
		// for example "ok:200". On an I/O error, obj is the exception text followed by ":-1".
		new Thread() {
			public void run() {
				RequestBody body = RequestBody.create(mediaType, file);
				final Request request = new Request.Builder().url(uploadUrl).put(body).build();
				OkHttpClient client = new OkHttpClient.Builder().connectTimeout(600, TimeUnit.SECONDS).
						readTimeout(200, TimeUnit.SECONDS).writeTimeout(600, TimeUnit.SECONDS).build();
				try {
					Response response = client.newCall(request).execute();
					Message msg = new Message();
					msg.what = flag;
					msg.obj = response.body().string() + ":" + response.code();
					myHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					myHandler.sendMessage(myHandler.obtainMessage(flag, e + ":-1"));// 上传失败也告知调用者
				}
			};
		}.start();
	}
	
	/**
	 * 发送
	 * @param sendMsg
	 * @param mHandler
	 */
	public void sendMsg(final String sendMsg, final Handler mHandler, final char flag){
		// Sends the text over UDP to the device address and port from UdpHelper.mifi, trying up to
		// three times with a new socket each time. The first reply is posted to the handler with
		// what set to flag. If no reply text is obtained, the message carries an error JSON with
		// code -999 instead.
		new Thread(){
			@Override
			public void run() {
				int num = 3;
				String result = null; 
				Message msg = new Message();
				msg.what = flag;
				byte[] buffer = sendMsg.getBytes();
				
				DatagramPacket inPacket = new DatagramPacket(new byte[inMsg.length], inMsg.length);// 每次发送各用各的，同时发送时不互相覆盖
				do{
					DatagramSocket dgSocket = null;
					try {
						InetAddress local;
						local = InetAddress.getByName(UdpHelper.mifi(R.string.udp_mifi_ip));
						dgSocket = new DatagramSocket();
						dgSocket.setSoTimeout(2000);
						DatagramPacket dgp = new DatagramPacket(buffer,
						buffer.length, local, Integer.parseInt(UdpHelper.mifi(R.string.mifi_port)));
						dgSocket.send(dgp);
						// receive blocks until a datagram arrives, or throws after the 2-second
						// timeout; the catch counts that as a failed try.
						dgSocket.receive(inPacket);
						if (inPacket.getData() != null) {
							result = new String(inPacket.getData(), 0,inPacket.getLength());
							msg.obj = result;
							mHandler.sendMessage(msg);
							break;
						}
						num--;
					} catch (Exception e) {
						e.printStackTrace();
						num--;
					} finally {
						if (dgSocket != null) {
							dgSocket.close();
						}
					}
				} while (num > 0);
				if (TextUtils.isEmpty(result)) {
					msg.obj = "{\"msg\":\"ERROR\", \"code\":-999}";
					mHandler.sendMessage(msg);
				}
				
			}
		}.start();
	}
}
