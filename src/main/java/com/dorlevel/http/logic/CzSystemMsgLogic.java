/*
 * Handles the system-message reply: on a zero result it stores the favourable, pay and flag values
 * in user config, then walks the syslist array, joining every message body and id and taking the
 * other fields from the last item that had them. The joined text and those last fields go into the
 * shared bundle, and the message is posted to the handler half a second later on every normal
 * return. requstData sends the request through the shared HttpRequest, and checkMSGRead compares
 * an id with the one stored as read.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.Resource;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.SystemMsgInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CzSystemMsgLogic extends CzBaseLogic {

	public CzSystemMsgLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	/*
	 * 请求成功返回的数据处理
	 */
	@Override
	public boolean requsetBack(JSONObject jObj, Context mContext) {
		super.requsetBack(jObj, mContext);
		/*
		 * 处理返回的数据
		 */
		int gresult = -999;
		String msgID = null;
		String msgBody = null;
		String msgTitle = null;
		String msgSubTitle = null;
		String url = null;
		String redirect_target = null;
		String redirect_type = null;
		String redirect_btn_text = null;
		String gObjtemp = null;
		JSONObject mJSONObject = null;
		String context_all = "";
		String msg_id_all = "";
		String content_tv = "";
		String time = "";

		JSONArray mJSONArray = null;
		int len = 0;
		try {
			gresult = Integer.valueOf(CzJsonTool.GetStringFromJSON(jObj, "result"));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		if (0 == gresult) {
			gObjtemp = CzJsonTool.GetStringFromJSON(jObj, "favourable_info");
			if (gObjtemp != null) {
				// The old value is removed before the new string is saved, and the same string is
				// also returned to the handler as context_tv.
				CzUserConfig.removeFavourableInfo(mContext);
				CzUserConfig.saveFavourableInfo(mContext, gObjtemp.toString());
				content_tv = gObjtemp.toString();
			}
			gObjtemp = CzJsonTool.GetStringFromJSON(jObj, "pay_info");
			if (gObjtemp != null) {
				CzUserConfig.removePayInfo(mContext);
				CzUserConfig.savePayInfo(mContext, gObjtemp.toString());
			}
			gObjtemp = CzJsonTool.GetStringFromJSON(jObj, "flag");
			if (gObjtemp != null) {
				CzUserConfig.setData(mContext, "appserver_sysmsg__flag", gObjtemp.toString());
			}
			mJSONArray = CzJsonTool.getJSONArrayFromJson(jObj, "syslist");
			if (mJSONArray != null) {
				len = mJSONArray.length();
				for (int i = 0; i < len; i++) {
					try {
						Object gObj = mJSONArray.get(i);
						if (gObj != null) {

							// The element is cast without a type check; a null element instead
							// stops the loop through the else branch below.
							mJSONObject = (JSONObject) gObj;
							if (mJSONObject != null) {
								// Fields are not reset per item, so an item lacking title, url or
								// redirect fields keeps the value an earlier item set.
								gObjtemp = CzJsonTool.GetStringFromJSON(mJSONObject, "content");
								if (gObjtemp != null) {
									msgBody = gObjtemp.toString();
								}

								gObjtemp = CzJsonTool.GetStringFromJSON(mJSONObject, "title");
								if (gObjtemp != null) {
									msgTitle = gObjtemp.toString();
								}

								gObjtemp = CzJsonTool.GetStringFromJSON(mJSONObject, "subtitle");
								if (gObjtemp != null) {
									msgSubTitle = gObjtemp.toString();
									// The subtitle is also returned as time and stored under
									// PREFS_SUB_TITLE; each item overwrites it, leaving the last
									// one.
									time = msgSubTitle;
									CzUserConfig.setData(mContext, Resource.PREFS_SUB_TITLE, msgSubTitle);
								}
								gObjtemp = CzJsonTool.GetStringFromJSON(mJSONObject, "redirect_target");
								if (gObjtemp != null) {
									redirect_target = gObjtemp.toString();
								}
								gObjtemp = CzJsonTool.GetStringFromJSON(mJSONObject, "redirect_type");
								if (gObjtemp != null) {
									redirect_type = gObjtemp.toString();
								}

								gObjtemp = CzJsonTool.GetStringFromJSON(mJSONObject, "url");
								if (gObjtemp != null) {
									// The url is kept decoded as UTF-8; a decoding failure jumps
									// to the catch below and ends the loop.
									url = URLDecoder.decode(gObjtemp.toString(), "utf-8");
								}

								gObjtemp = CzJsonTool.GetStringFromJSON(mJSONObject, "redirect_btn_text");
								if (gObjtemp != null) {
									redirect_btn_text = gObjtemp.toString();
								}

								if (mJSONObject != null) {
									gObjtemp = CzJsonTool.GetStringFromJSON(mJSONObject, "id");
									if (gObjtemp != null) {
										msgID = gObjtemp.toString();
									}
								}
								// only the last message fills the bundle
								if (i < len - 1) {
									// Bodies a, b, c with ids 1, 2, 3 give context a\nb\nc and id
									// 1,2,3; a null first body or id starts the string empty, so
									// the next one is added without a separator.
									if (context_all.length() > 0) {
										context_all += "\n" + msgBody;
									} else {
										context_all = msgBody == null ? "" : msgBody;
									}
									if (msg_id_all.length() > 0) {
										msg_id_all += "," + msgID;
									} else {
										msg_id_all = msgID == null ? "" : msgID;
									}
									// Earlier items only accumulate here and skip the bundle
									// writes below.
									continue;
								} else if (i == len - 1) {
									if (context_all.length() > 0) {
										context_all += "\n" + msgBody;
									} else {
										context_all = msgBody == null ? "" : msgBody;
									}
									if (msg_id_all.length() > 0) {
										msg_id_all += "," + msgID;
									} else {
										msg_id_all = msgID == null ? "" : msgID;
									}
								}
								bun.putString("id", msg_id_all);
								bun.putString("context", context_all);
								bun.putString("title", msgTitle);
								bun.putString("subtitle", msgSubTitle);
								bun.putString("url", url);
								bun.putString("redirect_target", redirect_target);
								bun.putString("redirect_type", redirect_type);
								bun.putString("redirect_btn_text", redirect_btn_text);
								bun.putString("context_tv", content_tv);
								bun.putString("time", time);
								// Success is marked only when the last item is reached; an empty
								// syslist, a non-zero result or an early break leave msg.what
								// untouched in this method.
								msg.what = SHOW_SUCCEED_MESSAGE;
							}
						} else {
							break;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						// A failure on one item ends the loop, so later items are dropped and,
						// unless it was the last, no bundle fields are written.
						break;
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}

				}
			}
		}
		// Reached on failed parses too, so the handler gets a message even when nothing was read.
		msg.setData(bun);
		mBaseHandler.sendMessageDelayed(msg, 500L);

		return false;
	}

	@Override
	public String getFlag() {
		return "action_sysmsg";
	}

	@Override
	public void requstData(Hashtable<String, String> bizparams) {
		// The SystemMsgInfo bean is built with this object and handed to the shared HttpRequest
		// instance.
		HttpRequest.getInstance().execHttp(mContext, new SystemMsgInfo(mContext, bizparams, this));
	}

	/**
	 * 读取系统消息
	 * 
	 * @param gID
	 *            系统消息返回的ID
	 * @return
	 */
	public boolean checkMSGRead(String gID) { // 判断是否读过
		boolean isRead = false;
		String gOldID = "";
		gOldID = CzUserConfig.getDataString(mContext, "ReadSysMsgID");
		// Exact string match against the id saved under ReadSysMsgID; for a joined list such as
		// 1,2,3 only the identical joined string counts as read.
		isRead = gOldID.equals(gID);
		return isRead;
	}

}
