package com.dorlevel.db.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dorlevel.dataprovider.DfineAction;

/**
 * 用户行为统计
 */
public class CzAction {

	/**
	 * 记录一个用户动作
	 * @param actionType 动作类别
	 * @param actionCode 动作编号（如 004 充值、005 进入充值类型界面）
	 * @param actionTime 动作时间（秒）
	 * @param actionValue 动作附带的值
	 */
	public static void insertAction(int actionType, String actionCode, String actionTime, String actionValue, Context context) {
		ContentValues cv = new ContentValues();
		cv.put("actiontype", actionType);
		cv.put("actioncode", actionCode);
		cv.put("actiontime", actionTime);
		cv.put("actionvalue", actionValue);
		context.getContentResolver().insert(Uri.parse("content://" + DfineAction.projectAUTHORITY + "/useraction"), cv);
	}
}
