/*
 * Reports the install to the app server. requstData builds its own parameter table from a device
 * identifier (CzUtil.getMacAddress) and the phone model (Build.MODEL), then sends an InstallInfo
 * request with this object as callback. On a "0" result, requsetBack clears one of two stored
 * install flags, chosen by whether a user id is already saved, so reports made before and after
 * login are tracked apart. Unlike the other logics here, it neither calls the base requsetBack nor
 * posts a message to the handler.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.InstallInfo;
import com.dorlevel.util.CzUtil;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 向app服务器上报安装信息（设备标识和机型）
 */
public class CzInstallLogic extends CzBaseLogic {


    public CzInstallLogic(Context mContext, Hashtable<String, String> bizparams, Handler mBaseHandler) {
		super(mContext, bizparams, mBaseHandler);
	}

	@Override
	protected boolean requsetBack(JSONObject parseObject, Context mContext) {
        String retStr = CzJsonTool.GetStringFromJSON(parseObject, "result");
        // The flags change only when the server accepts the report, and a failed report leaves
        // both as they were.
        if (retStr.equals("0")) {
            /*
             * 上传成功才记录
             */
            String uid = CzUserConfig.getDataString(mContext, "jkey_user_id");
            // Example: with no saved "jkey_user_id" (null or empty), "recordinstall_no_uid"
            // becomes false; once a login has stored a uid, "recordinstall_with_uid" becomes false
            // instead.
            if (TextUtils.isEmpty(uid)) {
            	CzUserConfig.setData(mContext, "recordinstall_no_uid", false);
            } else {
            	CzUserConfig.setData(mContext, "recordinstall_with_uid", false);
            }
        }
		return true;
	}

    @Override
    protected void requstData(Hashtable<String, String> bizparams) {
        //搜集相关传回的参数
        Hashtable<String, String> bizparams1 = new Hashtable<String, String>();
        // Only two fields reach the server: the device identifier under device_id and the model
        // string under ptype.
        bizparams1.put("device_id", CzUtil.getMacAddress(mContext));
        bizparams1.put("ptype", Build.MODEL);

        HttpRequest.getInstance().execHttp(mContext, new InstallInfo(mContext, bizparams1, this));
    }
}
