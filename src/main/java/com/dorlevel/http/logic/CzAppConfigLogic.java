/*
 * Loads the app's server configuration and copies its fields into CzUserConfig. requstData sends
 * an AppConfigInfo request with the caller's parameters and this object as the callback.
 * requsetBack checks "result", takes the defaultconfig.bootini object and writes its pay, share,
 * recharge, ad, MiFi, link and service settings under fixed keys. Some values are written and then
 * read back within the same call, so the order of these steps matters. The handler receives
 * SHOW_CALLBACK_NAME when the server reports failure or when the callback number list is first
 * seen or has changed.
 */
package com.dorlevel.http.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.HttpRequest;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.bean.AppConfigInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class CzAppConfigLogic extends CzBaseLogic {

    /**
     * Used as msg.what both when the server reports failure and when the callback number list is
     * new or changed, so a handler cannot tell the two cases apart by this code alone.
     */
    public static final char SHOW_CALLBACK_NAME = 0x0c34;

    public CzAppConfigLogic(Context mContext,
            Hashtable<String, String> bizparams, Handler mBaseHandler) {
        super(mContext, bizparams, mBaseHandler);
    }

    @Override
    public boolean requsetBack(JSONObject root, Context mContext) {
        JSONObject serviceConfig = null;
        try {
            // If reading "result" throws, the method returns without notifying the handler. A
            // non-zero result posts SHOW_CALLBACK_NAME and stops before any setting is written.
            // The handler is used here without a null check, so callers must supply one.
            int result = CzJsonTool.GetIntegerFromJSON(root, "result");
            if (result != 0) {// 获取失败
                msg.what = SHOW_CALLBACK_NAME;
                msg.setData(bun);
                mBaseHandler.sendMessage(msg);

                return false;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        try {
            // getJSONObject throws when "bootini" is absent, which leaves serviceConfig null for
            // every later read. An exception here also skips the call_default_type write, but the
            // rest of the method still runs.
            serviceConfig = CzJsonTool.GetJsonFromJSON(root,
                    "defaultconfig").getJSONObject("bootini");
            
            //支付方式
            CzUserConfig.setData(mContext, "RechargePayTypesInfo", CzJsonTool.getJSONArrayFromJson(serviceConfig, "paytypes").toString());
            Log.e("CzAppConfigLogic","paytypes"+CzJsonTool.getJSONArrayFromJson(serviceConfig, "paytypes").toString());
            
            //呼叫默认类型
            CzUserConfig.setData(mContext,CzUserConfig.JKEY_DEFAULT_CALLBACK_TYPE, CzJsonTool.GetStringFromJSON(serviceConfig, "call_default_type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // serviceConfig is logged here even when it is null after a failed bootini lookup.
        CustomLog.i("CzAppConfigLogic", "serviceConfig = " + serviceConfig);
        try {
            // The response flag is saved in its own try block, so it is stored even when the
            // bootini lookup failed.
            String nowFlag = CzJsonTool.GetStringFromJSON(root, "flag");
            CzUserConfig.setData(mContext, "APPSERVER_DEFAULT_CONFIG",
                    nowFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CzUserConfig.setData(
                mContext,
                "JKEY_TRAFFIC_INFO",
                CzJsonTool.GetStringFromJSON(serviceConfig,
                        "traffic_info"));

        // Only the exact string "0" turns the switch on: "0" stores true, while "1", an empty
        // value or a missing key stores false. This value is read back further down to decide
        // whether to refresh the callback number list.
        String display_num_switch = CzJsonTool.GetStringFromJSON(
                serviceConfig, "isDisplayNum");
        if ("0".equals(display_num_switch)) {
            CzUserConfig.setData(mContext, "call_back_switch", true);
        } else {
            CzUserConfig.setData(mContext, "call_back_switch", false);
        }

        CzUserConfig.setData(mContext, "call_back_name",
                CzJsonTool.GetStringFromJSON(serviceConfig,"display_num_name"));

        // 爱心link
        CzUserConfig.setData(mContext, "JKEY_LOVE_URL",
                CzJsonTool.GetStringFromJSON(serviceConfig, "love_url"));
        // 发现link
        CzUserConfig.setData(mContext, "JKEY_FOUND_URL",
                CzJsonTool.GetStringFromJSON(serviceConfig, "found_url"));
        // 微信公众号
        CzUserConfig.setData(
                mContext,
                "jkey_wx_public_code",
                CzJsonTool.GetStringFromJSON(serviceConfig,
                        "wx_public_code"));


        // 是否使用联盟开屏广告
        JSONObject ad_config = CzJsonTool.GetJsonFromJSON(serviceConfig, "is_union_ad");
        
        // is_union_ad is a nested object; its splash, discover and time_record fields are each
        // stored as strings.
        CzUserConfig.setData(mContext, "JKEY_IS_UNICON_SPLASH_AD",
        		CzJsonTool.GetStringFromJSON(ad_config, "splash"));
        CzUserConfig.setData(mContext, "JKEY_IS_UNICON_DISCOVER_AD",
                CzJsonTool.GetStringFromJSON(ad_config, "discover"));
        CzUserConfig.setData(mContext, "JKEY_TIME_RANGE",
                        CzJsonTool.GetStringFromJSON(ad_config, "time_record"));
        // 游戏的配置
        CzUserConfig.setData(mContext, "JKEY_GAME_CONFIG",
                CzJsonTool.GetStringFromJSON(serviceConfig,
                        "game_config"));
        CzUserConfig.setData(mContext, "MESSAGE_PATTERN_BOX",
                CzJsonTool.GetStringFromJSON(serviceConfig,
                        "show_msg_dialog"));

        // 消息盒子免打扰设置
        String show_msg_dialog = CzUserConfig.getDataString(mContext,
                "MESSAGE_PATTERN_BOX");
        // show_msg_dialog was read back from CzUserConfig just above and is parsed here; a
        // non-numeric string falls back to 0. Only counts above 2 are saved, so "5" stores 5,
        // while "2" or "abc" leave the previous SHOW_MSG_DIALOG_NUM unchanged.
        if (!TextUtils.isEmpty(show_msg_dialog)) {
            int showNum = 0;
            try {
                showNum = Integer.parseInt(show_msg_dialog);
            } catch (Exception ex) {

            }
            if (showNum > 2) {
                CzUserConfig.setData(mContext, "SHOW_MSG_DIALOG_NUM",
                        showNum);
            }
        }

        // 积分乐园地址
        CzUserConfig.setData(
                mContext,
                "JKEY_INTEGRAL_PARADISE",
                CzJsonTool.GetStringFromJSON(serviceConfig,
                        "integral_paradise"));

        // 应用内签到地址
        CzUserConfig.setData(mContext, "JKEY_SIGNIN_URL",
                CzJsonTool.GetStringFromJSON(serviceConfig,
                        "signin_url"));

        // 分享配置
        JSONObject share_config = CzJsonTool.GetJsonFromJSON(
                serviceConfig, "share_config");
        // Each share_config field is stored as a raw string under its own key. The is_* values are
        // not turned into booleans here, unlike the bottom_flag entries below.
        CzUserConfig.setData(mContext, "JKEY_SHARE_SHOW",
                CzJsonTool.GetStringFromJSON(share_config, "is_show"));
        CzUserConfig.setData(mContext, "JKEY_SHARE_QQID",
                CzJsonTool.GetStringFromJSON(share_config, "qqid"));
        CzUserConfig.setData(mContext, "SHARE_IMG_URL",
                CzJsonTool.GetStringFromJSON(share_config, "img_url"));
        CzUserConfig.setData(mContext, "share_config_info_url",
                CzJsonTool.GetStringFromJSON(share_config, "url"));
        CzUserConfig.setData(mContext, "share_config_info_wx",
                CzJsonTool.GetStringFromJSON(share_config, "is_wx"));
        CzUserConfig.setData(mContext,
                "share_config_info_wxf",
                CzJsonTool.GetStringFromJSON(share_config, "is_wxf"));
        CzUserConfig.setData(mContext, "share_config_info_qq",
                CzJsonTool.GetStringFromJSON(share_config, "is_qq"));
        CzUserConfig.setData(mContext,
                "share_config_info_sina",
                CzJsonTool.GetStringFromJSON(share_config, "is_sina"));
        CzUserConfig.setData(mContext,
                "share_config_info_sms",
                CzJsonTool.GetStringFromJSON(share_config, "is_sms"));

        // 充值配置
        JSONObject recharge_config = CzJsonTool.GetJsonFromJSON(
                serviceConfig, "recharge_config");
        CzUserConfig.setData(mContext, "recharge_adconfig",
                CzJsonTool.GetStringFromJSON(recharge_config, "ad_color"));
        CzUserConfig.setData(mContext, "on_show_shop",
                CzJsonTool.GetStringFromJSON(recharge_config, "onshow"));

        CzUserConfig.setData(mContext, "recharge_shop_url",
                CzJsonTool.GetStringFromJSON(recharge_config, "url"));
        CzUserConfig.setData(mContext, "recharge_shop_title",
                CzJsonTool.GetStringFromJSON(recharge_config, "title"));

        // 充值右侧链接和说明
        CzUserConfig.setData(mContext,
                "JKEY_RECHARGE_SHOP_RIGHTURL",
                CzJsonTool.GetStringFromJSON(recharge_config, "right_url"));
        CzUserConfig.setData(mContext,
                "JKEY_RECHARGE_SHOP_RIGHTCONTENT",
                CzJsonTool.GetStringFromJSON(recharge_config, "right_content"));
        
        //充值页面配置信息
        CzUserConfig.setData(mContext, "JKEY_RECHARGE_INFO", CzJsonTool.GetStringFromJSON(serviceConfig, "recharge_info"));

        
        Log.e("CzAppConfigLogic","serviceConfig==========="+serviceConfig);

        // This broadcast goes only to this app's package, and it is sent after the recharge and
        // shop keys above are written, so a receiver that reads them sees this response's values.
        // Keys written after this line may not be set yet when it runs.
        mContext.sendBroadcast(new Intent("action_recharge_update_shop").setPackage(DfineAction.packagename));

        JSONObject bottom_flag = CzJsonTool.GetJsonFromJSON(serviceConfig, "bottom_flag");
        JSONObject json_found = CzJsonTool.GetJsonFromJSON(bottom_flag, "found");
        CzUserConfig.setData(mContext, "JKEY_FOUND_FLAG_TEXT", CzJsonTool.GetStringFromJSON(json_found, "text"));
        // Only the exact string "true" sets the flag; "True", "1" or an empty value all store
        // false.
        CzUserConfig.setData(mContext, "JKEY_FOUND_FLAG", CzJsonTool.GetStringFromJSON(json_found, "is_show").equals("true") ? true : false);

        JSONObject json_sign = CzJsonTool.GetJsonFromJSON(bottom_flag, "me");
        CzUserConfig.setData(mContext, "JKEY_SIGNIN_FLAG_TEXT", CzJsonTool.GetStringFromJSON(json_sign, "text"));
        CzUserConfig.setData(mContext, "JKEY_SIGNIN_FLAG", CzJsonTool.GetStringFromJSON(json_sign, "is_show").equals("true") ? true : false);
        // The service contact, ucpaas and ad_tab blocks each have their own try, so a failure in
        // one still lets the later settings be written.
        try {
            String service_phone = CzJsonTool.GetStringFromJSON(serviceConfig, "service_phone");
            CzUserConfig.setData(mContext, "service_phone", service_phone);
            CzUserConfig.setData(
                    mContext,
                    "service_qq",
                    CzJsonTool.GetStringFromJSON(serviceConfig,
                            "service_qq"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //ucpaas_url
        try {
            JSONObject ucPass_url = CzJsonTool.GetJsonFromJSON(serviceConfig, "ucpaas_url");
            CzUserConfig.setData(mContext, CzUserConfig.JKEY_UCPASS_URL, CzJsonTool.GetStringFromJSON(ucPass_url, "ip"));
            CzUserConfig.setData(mContext, CzUserConfig.JKEY_UCPASS_PORT, CzJsonTool.GetStringFromJSON(ucPass_url, "port"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This defaults to true, but it was written a few lines above from isDisplayNum, so it
        // reflects this response.
        boolean call_back_switch = CzUserConfig.getDataBoolean(
                mContext, "call_back_switch", true);
        if (call_back_switch) {
            try {
                String callbackNumbers = CzUserConfig.getDataString(
                        mContext, "call_back_list");
                // calljson is used only for the comparison; the store calls read display_num_list
                // from serviceConfig again.
                String calljson = CzJsonTool.GetStringFromJSON(
                        serviceConfig, "display_num_list");
                // A stored list of two characters or fewer, such as an empty string or "[]",
                // counts as never fetched: the new list is stored and the handler is told. A
                // longer stored list triggers the same only when it differs from the new one; an
                // identical list sends nothing.
                if (callbackNumbers.length() > 2) {
                    if (!callbackNumbers.equals(calljson)) {
                        CzUserConfig.setData(
                                mContext,
                                "call_back_list",
                                CzJsonTool.GetStringFromJSON(
                                        serviceConfig,
                                        "display_num_list"));
                        // 请求回拨号码
                        msg.what = SHOW_CALLBACK_NAME;
                        msg.setData(bun);
                        mBaseHandler.sendMessage(msg);
                    }
                } else {
                    //配置第一次获取回拨号码
                    CzUserConfig.setData(
                            mContext,
                            "call_back_list",
                            CzJsonTool.GetStringFromJSON(
                                    serviceConfig,
                                    "display_num_list"));
                    msg.what = SHOW_CALLBACK_NAME;
                    msg.setData(bun);
                    mBaseHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //帮助链接
        CzUserConfig.setData(mContext,
                CzUserConfig.JKEY_URL_HELP,
                           CzJsonTool.GetStringFromJSON(serviceConfig, "url_help"));

        //资费说明
        CzUserConfig.setData(mContext,
                CzUserConfig.JKEY_URL_TARIFF,
                CzJsonTool.GetStringFromJSON(serviceConfig, "url_tariff"));
        //收费标准
        CzUserConfig.setData(mContext,
        		CzUserConfig.JKEY_URL_CHARGE,
                CzJsonTool.GetStringFromJSON(serviceConfig, "url_charge"));
        
        //MiFi配置
        JSONObject jsonMifi = CzJsonTool.GetJsonFromJSON(serviceConfig, "mifi_config");
        // The mifi_config isshow value is stored as the raw string, not turned into a boolean.
        CzUserConfig.setData(mContext, "JKEY_MIFI_URL", CzJsonTool.GetStringFromJSON(jsonMifi, "url"));
        CzUserConfig.setData(mContext, "JKEY_MIFI_TITLE", CzJsonTool.GetStringFromJSON(jsonMifi, "title"));
        CzUserConfig.setData(mContext, "JKEY_MIFI_SHOW", CzJsonTool.GetStringFromJSON(jsonMifi, "isshow"));
        //广告栏链接
        try {
            JSONObject adTab = CzJsonTool.GetJsonFromJSON(serviceConfig,"ad_tab");
            CzUserConfig.setData(mContext, CzUserConfig.Index_Ad_Url,
                    CzJsonTool.GetStringFromJSON(adTab, "url"));
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Returns false on every path, success included, so the return value does not show whether
        // the config was applied.
        return false;
    }

    /**
     * The caller's bizparams are sent unchanged, and unlike CzAdLogic, no superclass requstData
     * call is made first.
     */
    @Override
    public void requstData(Hashtable<String, String> bizparams) {
        HttpRequest.getInstance().execHttp(mContext,
                new AppConfigInfo(mContext, bizparams, this));
    }

    @Override
    public String getFlag() {
        return "action.get.app.config";
    }

}
