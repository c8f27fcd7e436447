/*
 * Exchanges text with a device over UDP. The device's address and port come from mifi, which
 * prefers a user-config entry named after the resource over the resource's own value. sendMsg
 * makes up to two tries on a background thread and sends the handler either the reply with
 * SUCCESS_CODE or an error JSON with FAIL_CODE. isBindDevice checks a reply for the given device.
 */
package com.dorlevel.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorlevel.application.CzApplication;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.quadalor.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

public class UdpHelper {

	private DatagramSocket dgSocket;
	private DatagramPacket inPacket;
	/**
	 * Reply buffer of 102400 bytes, reused by every send from this instance through the inPacket
	 * field.
	 */
	private byte[] inMsg = new byte[102400];
	/** 成功标识 */
	public static final char SUCCESS_CODE = 850;
	/** 失败标识 */
	public static final char FAIL_CODE = 840;

	public UdpHelper() {
	}

	/** 设备的地址、端口：设置里与资源同名的项优先（运行、测试借此指向本机的设备替身），否则取资源里的出厂值 */
	public static String mifi(int resId) {
		// Reads the value on every call, so a changed setting takes effect on the next send.
		return CzUserConfig.getDataString(CzApplication.getContext(), DfineAction.RES.getResourceEntryName(resId), DfineAction.RES.getString(resId));
	}

	/**
	 * 发送消息
	 * 
	 * @param sendMsg
	 * @param mHandler
	 */
	public void sendMsg(final String sendMsg, final Handler mHandler, final int usageMarker) {
		new Thread() {
			@Override
			public void run() {
				// Two tries, each on a new socket with a 2-second receive timeout; a timeout or
				// any other exception uses up one try.
				int num = 2;
				String result = null;
				Message msg = new Message();
				byte[] buffer = sendMsg.getBytes();

				inPacket = new DatagramPacket(inMsg, inMsg.length);
				do {
					DatagramSocket dgSocket = null;
					try {
						InetAddress local;
						local = InetAddress.getByName(mifi(R.string.udp_mifi_ip));
						dgSocket = new DatagramSocket();
						dgSocket.setSoTimeout(2000);
						int prot = Integer.parseInt(mifi(R.string.mifi_port));
						DatagramPacket dgp = new DatagramPacket(buffer, buffer.length, local, prot);
						dgSocket.send(dgp);
						dgSocket.receive(inPacket);
						if (inPacket.getData() != null) {
							result = new String(inPacket.getData(), 0, inPacket.getLength());
							msg.obj = result;
							msg.what = SUCCESS_CODE;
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
				// Only the failure message sets arg1 to usageMarker, so the caller can tell which
				// request failed; the success message leaves arg1 at 0.
				if (TextUtils.isEmpty(result)) {
					msg.obj = "{\"msg\":\"ERROR\", \"code\":-999}";
					msg.what = FAIL_CODE;
					msg.arg1 = usageMarker;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * 判断是否已经绑定了设备
	 * @param jsonv
	 */
	public boolean isBindDevice(String device,String jsonv) {
		// Returns true only when "code" is "200" and data.device ends with the given device. An
		// empty device, any other code, a missing field or text that cannot be parsed gives false.
		try {
			JSONObject json = new JSONObject(jsonv);
			String code = CzJsonTool.GetStringFromJSON(json, "code");
			if ("200".equals(code)) {
				JSONObject jsond = CzJsonTool.GetJsonFromJSON(json, "data");
				String nowDevice = CzJsonTool.GetStringFromJSON(jsond, "device");
				if (TextUtils.isEmpty(device))
					return false;
				// 是否绑定当前设备
				if (nowDevice.endsWith(device)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
