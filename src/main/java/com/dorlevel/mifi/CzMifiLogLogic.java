/*
 * Pulls the device's log files over HTTP into a folder on external storage, zips that folder, and
 * later mails the zip. downloadLogs(Handler, Context) stores the handler and context in fields and
 * runs the private downloadLogs on a new thread. That thread reports the result by sending
 * GET_LOG_SUCCESS or GET_LOG_FAIL to the handler. sendLogEMail attaches the zip at
 * zipMifiFilePath, so it should follow a successful download, and isSaveZipLog tells callers
 * whether a zip is waiting.
 */
package com.dorlevel.mifi;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.dorlevel.common.CzNetWorkTools;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.CzHttpTools;
import com.dorlevel.http.UdpHelper;
import com.dorlevel.util.CzUtil;
import com.dorlevel.util.FileUtils;
import com.dorlevel.util.ZipUtil;
import com.quadalor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CzMifiLogLogic {

	public static final char GET_LOG_SUCCESS = 0x64;
	public static final char GET_LOG_FAIL = 0x1F9;

	private String mifiFilePath = Environment.getExternalStorageDirectory() + File.separator + "data" + File.separator + "mifiLog";
	private String zipMifiFilePath = Environment.getExternalStorageDirectory() + File.separator + "data" + File.separator + "zipMifiLog.zip";

	private Context mContext;

	private Handler myHandler;

	public void downloadLogs(final Handler myHandler, Context mContext) {
		this.mContext = mContext;
		this.myHandler = myHandler;

		new Thread() {
			public void run() {
				downloadLogs();
			};
		}.start();

	}

	/**
	 * The base URL is built from two resource values passed through UdpHelper.mifi. The method
	 * first lists the top-level entries, then lists each entry with ?dir=name, and saves every
	 * file as mifiLog/name/fileName. The old folder is wiped first so the zip holds only this run.
	 * A directory whose listing does not parse is skipped, and a file that fails is skipped on its
	 * own. Other errors abort the whole run and send GET_LOG_FAIL, for example a listing without a
	 * files array or a failed zip.
	 */
	private void downloadLogs() {
		String mifi = "http://" + UdpHelper.mifi(R.string.udp_mifi_ip) + ":" + UdpHelper.mifi(R.string.mifi_http_port);
		String jsonStr = CzHttpTools.getInstance(mContext).doGetMethod(mifi + "/file_list.json");
		FileUtils.deleteDir(new File(mifiFilePath));
		try {
			JSONObject jsonData = new JSONObject(jsonStr);
			JSONArray array = jsonData.getJSONArray("files");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonItem = (JSONObject) array.get(i);
				String name = jsonItem.getString("name");
				String dirStr = CzHttpTools.getInstance(mContext).doGetMethod(mifi + "/file_list.json?dir=" + name);
				JSONObject jsonfileStr;

				try {
					jsonfileStr = new JSONObject(dirStr);
				} catch (Exception e1) {
					e1.printStackTrace();
					continue;
				}

				JSONArray fileArray = jsonfileStr.getJSONArray("files");
				for (int j = 0; j < fileArray.length(); j++) {
					try {
						JSONObject fileItem = fileArray.getJSONObject(j);
						String fileName = fileItem.getString("name");
						String fileStr = CzHttpTools.getInstance(mContext).doGetMethod(mifi + "/" + name + "/" + fileName);
						savedToSDCard(fileStr, mifiFilePath + File.separator + name, fileName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			ZipUtil.zipFolder(mifiFilePath, zipMifiFilePath);
			myHandler.sendEmptyMessage(GET_LOG_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(GET_LOG_FAIL);
		}
	}

	/**
	 * Returns 505 without trying when no network is available. Returns 0 after the mail is sent
	 * and both the folder and the zip are deleted. Returns -999 if anything throws, and then the
	 * local copies are left in place.
	 */
	public int sendLogEMail(Context mContext) {
		if (!CzNetWorkTools.isNetworkAvailable(mContext)) {
			return 505;
		}

		MailSender ms = new MailSender("smtp.exmail.qq.com", true);

		try {
			String phoneNum = CzUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER");
			String currentDate = CzUtil.getDate();
			String midEmail = "@";

			ms.sendMail(phoneNum+"Mifi日志"+currentDate, zipMifiFilePath, "zipMifiLog.zip", "logs"+midEmail+"mail.example", "logs"+midEmail+"mail.example");

			FileUtils.deleteDir(new File(mifiFilePath));
			FileUtils.deleteFile(zipMifiFilePath);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -999;
		}
	}

	public boolean isSaveZipLog() {
		File file = new File(zipMifiFilePath);
		return file.exists();
	}

	/**
	 * 将字符串写入到文本文件中
	 */
	public void savedToSDCard(String content, String path, String name) {
		// Creates any missing parent directories, then overwrites the file with the content
		// encoded as UTF-8. Every error, including null content, is only printed, so the caller
		// cannot tell that a write failed.
		File saveFile = new File(path, name);

		File parentFile = saveFile.getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}

		try {
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}

			FileOutputStream outStream = new FileOutputStream(saveFile);
			try {
				outStream.write(content.getBytes("UTF-8"));
			} finally {
				outStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
