/*
 * Fetches the rich-message list and stores it on the device. When a reply has result "0",
 * requsetBack saves the group id and sets a flag for whether the list had entries. It also keeps
 * the highest sort_id seen and turns each rn_list entry into a pair of header item and
 * content-item list. These pairs are appended to CzRichMessage.RICH_MSG_CONTENTLIST, and that
 * whole list is handed to CzRichMessage.insertContact. requstData sends the request through the
 * shared HttpRequest instance, passing this object into the RicMsgInfo bean.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.db.provider.CzRichMessage;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.RicMsgInfo;
import com.dorlevel.item.CzRichMsgContentItem;
import com.dorlevel.item.CzRichMsgItem;
import com.dorlevel.util.CzUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CzRicMsgLogic extends CzBaseLogic {

	public CzRicMsgLogic(Context context, Hashtable<String, String> bizparams,
			Handler msghandler) {
		super(context, bizparams, msghandler);
	}

	@Override
	protected boolean requsetBack(JSONObject root, Context mContext) {
		// The base handling runs first; msg, bun and mBaseHandler used below are fields inherited
		// from CzBaseLogic.
		super.requsetBack(root, mContext);
		String retStr = CzJsonTool.GetStringFromJSON(root, "result");
		if (retStr.equals("0")) {
			int group_id = CzJsonTool.GetIntegerFromJSON(root, "group_id");
			// The group id is stored as a string, so 12 becomes "12".
			CzUserConfig.setData(mContext, "jkey_richmessage_groupid", group_id
					+ "");

			JSONArray array = CzJsonTool.getJSONArrayFromJson(root, "rn_list");
			// The flag is set to false on an empty list, so it reflects only the latest reply.
			if (array.length() > 0) {
				CzUserConfig.setData(mContext, "kc_is_new_richmessage",
						true);
			} else {
				CzUserConfig.setData(mContext, "kc_is_new_richmessage",
						false);
			}

			for (int i = 0; i < array.length(); i++) {
				// Each entry becomes a two-element list: index 0 holds the CzRichMsgItem and index
				// 1 the list of its content items.
				ArrayList<Object> item = new ArrayList<Object>();
				CzRichMsgItem kc = new CzRichMsgItem();
				JSONObject jo;
				try {
					jo = array.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed entry ends the loop, so it and every entry after it are neither
					// added nor inserted.
					break;
				}
				kc.setMsgId(CzJsonTool.GetIntegerFromJSON(jo, "msg_id"));
				kc.setMsgType(CzJsonTool.GetStringFromJSON(jo, "rn_type"));
				kc.setMsgTypeName(CzJsonTool.GetStringFromJSON(jo, "rn_type_name"));
				kc.setMsgStyle(CzJsonTool.GetIntegerFromJSON(jo, "rn_style"));
				kc.setEffectTime(CzJsonTool.GetStringFromJSON(jo, "effect_time"));
				kc.setTopFlag(CzJsonTool.GetIntegerFromJSON(jo, "top"));
				kc.setValidTime(CzJsonTool.GetStringFromJSON(jo, "valid_time"));
				kc.setPopTitle(CzJsonTool.GetStringFromJSON(jo, "pop_title"));
				// The creation time is the local receive time, not a server field.
				kc.setCreateTime(CzUtil.getDate());
				int sort_id = CzJsonTool.GetIntegerFromJSON(jo, "sort_id");
				// The stored sort id only rises: with "40" saved, a sort_id of 35 leaves it and 52
				// replaces it with "52".
				if (Integer.parseInt(CzUserConfig.getDataString(
						mContext, "jkey_richmessage_sortid", "0")) < sort_id) {
					CzUserConfig.setData(mContext,
							"jkey_richmessage_sortid", sort_id + "");
				}
				item.add(kc);

				// 处理多详细内容
				JSONArray array_item = CzJsonTool.getJSONArrayFromJson(jo, "list");
				ArrayList<CzRichMsgContentItem> kmcitems = new ArrayList<CzRichMsgContentItem>();
				for (int j = 0; j < array_item.length(); j++) {
					JSONObject jo_item;
					try {
						jo_item = array_item.getJSONObject(j);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
					CzRichMsgContentItem kmc = new CzRichMsgContentItem();
					// Content rows take msg_id from the parent entry jo, which ties them to their
					// header item.
					kmc.setMsgId(CzJsonTool.GetIntegerFromJSON(jo, "msg_id"));
					kmc.setMsgTitle(CzJsonTool.GetStringFromJSON(jo_item, "title"));
					kmc.setSummary(CzJsonTool.GetStringFromJSON(jo_item, "summary"));
					kmc.setImgUrl(CzJsonTool.GetStringFromJSON(jo_item, "img"));
					kmc.setJumpType(CzJsonTool.GetStringFromJSON(jo_item, "jump_type"));
					kmc.setJumpBtnTitle(CzJsonTool.GetStringFromJSON(jo_item, "jump_btn_title"));
					kmc.setJumpUrl(CzJsonTool.GetStringFromJSON(jo_item, "url"));
					kmc.setImgIndex(CzJsonTool.GetStringFromJSON(jo_item, "index"));
					kmcitems.add(kmc);
				}
				item.add(kmcitems);
			/*设置群rn数据*/
				CzRichMessage.RICH_MSG_CONTENTLIST.add(item);
			}
			//rn内容和rn 列表插入数据库
			CzRichMessage.insertContact(CzRichMessage.RICH_MSG_CONTENTLIST, mContext);
			// On any result other than "0", msg.what stays as the base class left it, and the
			// message is still sent.
			msg.what = SHOW_SUCCEED_MESSAGE;
		}
		msg.setData(bun);
		mBaseHandler.sendMessage(msg);
		return true;
	}

	@Override
	protected void requstData(Hashtable<String, String> bizparams) {
		HttpRequest.getInstance().execHttp(
				mContext,
				new RicMsgInfo(mContext,
						bizparams, CzRicMsgLogic.this));
	}

	@Override
	protected String getFlag() {
		return "com.kc.logic.query_richmsg_list";
	}
}
