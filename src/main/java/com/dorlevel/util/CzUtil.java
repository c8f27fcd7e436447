/*
 * Static helpers for an Android calling and recharge app. They cover reading streams, formatting
 * and comparing dates, checking Chinese phone numbers, and building a device identifier that is
 * cached in CzUserConfig. startActivity turns four-digit link codes into screens, and
 * uploadErrorInfo posts error reports over HTTP. Several methods share stored user data: the keys
 * jkey_user_id and jkey_user_password are read by checkHasAccount, isLogin, getUrlParams and
 * getParam, and are blanked by exitsApp. setDensityWH fills the GlobalVariables screen fields that
 * getUrlParams later sends, so it should run first. lastClickTime is shared by every caller of
 * isFastDoubleClick, and that includes uploadErrorInfo.
 */
package com.dorlevel.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.aplpay.Base64;
import com.dorlevel.application.CzApplication;
import com.dorlevel.bakcontact.CzBackUpContactsActivity;
import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.common.CzRc4;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalFuntion;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.db.provider.CzRichMessage;
import com.dorlevel.html.CzWebViewActivity;
import com.dorlevel.http.HttpUtil;
import com.dorlevel.http.UdpHelper;
import com.dorlevel.item.CzRichMsgContentItem;
import com.dorlevel.me.CzBalanceActivity;
import com.dorlevel.me.CzChangePasswordActivity;
import com.dorlevel.me.CzChangePhoneActivity;
import com.dorlevel.me.CzContactUsActivity;
import com.dorlevel.me.CzDisplayPhonoActivity;
import com.dorlevel.me.CzInformationActivity;
import com.dorlevel.me.CzInviteActivity;
import com.dorlevel.me.CzTaskEarnMoneyActivity;
import com.dorlevel.mifi.CzMifiUpdateActivity;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.netPhone.SplashActivity;
import com.dorlevel.recharge.CzRechargeActivity;
import com.dorlevel.recharge.CzRechargeCompletedActivity;
import com.dorlevel.recharge.CzRechargePayTypes;
import com.dorlevel.set.CzDialSetTypeActivity;
import com.dorlevel.set.CzSetActivity;
import com.dorlevel.start.CzLoginActivity;
import com.mimeno.api.promotesdk.DYPromoteOpenApi;
import com.mimeno.api.promotesdk.OnGameCenterStartListener;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 工具类
 */

@SuppressLint("SimpleDateFormat")
public class CzUtil {

    /**
     * Log tag; getValidPhoneNumber uses it.
     */
    public static final String TAG = "CzUtil";
    /**
     * Time in milliseconds of the last call that isFastDoubleClick accepted. It is static, so all
     * screens and uploadErrorInfo share one value. It starts at 0, so the first call sees a large
     * difference and is accepted.
     */
    private static long lastClickTime;

    /**
     * 从输入流中读取数据
     *
     * @param inSream
     * @return
     * @throws Exception
     */
    public static String readData(InputStream inSream) throws Exception {
        // InputStreamReader here uses the platform default charset. readLine drops line
        // terminators, so the lines are joined with no separator: an input of "a\nb" returns "ab".
        BufferedReader tBufferedReader = new BufferedReader( new InputStreamReader( inSream ) );
        StringBuffer tStringBuffer = new StringBuffer( );
        // This starting value is overwritten by the first readLine before it is ever read.
        String sTempOneLine = new String( "" );
        while ( ( sTempOneLine = tBufferedReader.readLine( ) ) != null ) {
            tStringBuffer.append( sTempOneLine );
        }
        // Closing the reader also closes inSream. If readLine throws, this close is skipped and
        // the exception goes to the caller.
        tBufferedReader.close( );
        return tStringBuffer.toString( );
    }


    /**
     * textview设置颜色
     *
     * @param mContext
     * @param textView
     * @param resId
     */
    public static void setTextViewColor(Context mContext, TextView textView, int resId) {
        ColorStateList csl;
        // resId must name an XML color state list resource. getXml sits outside the try, so a
        // missing resource throws to the caller.
        XmlPullParser xrp = mContext.getResources().getXml(resId);
        try {
            // Parse failures are swallowed, and the TextView keeps its current color.
            csl = ColorStateList.createFromXml(mContext.getResources(), xrp);
            textView.setTextColor(csl);
        } catch (Exception e) {
        }
    }

    /**
     * 保存日志到SD卡
     */
    public static void savedToSDCard(final String content, final String title) {
        // The write runs as a task on the shared fixed thread pool, so callers never block on file
        // IO. content and title are final so the task can capture them.
        Runnable runn = new Runnable() {

            @Override
            public void run() {
                // The file name uses a day-level date, so there is one log file per calendar day.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
                String cur = sdf.format(new Date(System.currentTimeMillis()));
                // When external storage is not mounted, the entry is dropped without any report.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File sdCardDir = Environment.getExternalStorageDirectory();
                    // Target is <external storage>/data/<brandid>/<day>_yzx_log.txt.
                    File saveFile =new File(sdCardDir, "data" + File.separator + DfineAction.brandid + File.separator
                            + cur + "_yzx_log.txt");
                    // If the folder is missing it is created. Otherwise every file in it whose
                    // name differs from today's log file is deleted, so on a new day the earlier
                    // day's log is removed and only the current file remains.
                    File parentFile = saveFile.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    } else {
                        File files[] = parentFile.listFiles();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                if (!(cur + "_yzx_log.txt").equals(files[i]
                                        .getName())) {
                                    files[i].delete();
                                }
                            }
                        }
                    }
                    try {
                        if (!saveFile.exists()) {
                            saveFile.createNewFile();
                        }
                        saveFile.createNewFile();
                        // Append mode, so each call adds an entry to the day's file instead of
                        // replacing it.
                        FileOutputStream outStream = new FileOutputStream(
                                saveFile, true);
                        // Entry layout: device model, two tabs, "title:" followed by content, two
                        // tabs, the getDate() timestamp, then CRLF and one more newline.
                        StringBuilder builder = new StringBuilder("")
                                .append(Build.MODEL)// device
                                .append("\t\t")
                                .append(title + ":")
                                .append(content)// content
                                .append("\t\t")
                                .append("")
                                .append(CzUtil.getDate()).append("\r\n\n");

                        // Encoded as UTF-8 explicitly, so Chinese titles and content keep their
                        // bytes whatever the platform default is.
                        outStream.write(new String(builder).getBytes("UTF-8"));// 换行增加
                        outStream.close();

                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Log tasks are queued on the pool, so entries from several quick calls may land in the
        // file out of call order.
        GlobalFuntion.fixedThreadPool.execute(runn);
    }

    /**
     * 获取当前时间
     *
     * @param dateFotmat
     * @return
     */
    public static String getDate(String dateFotmat) {
        // dateFotmat is a SimpleDateFormat pattern; an invalid pattern throws
        // IllegalArgumentException here.
        String strDate;
        SimpleDateFormat format = new SimpleDateFormat(dateFotmat);
        Date date = new Date(System.currentTimeMillis());
        strDate = format.format(date);
        return strDate;
    }

    /**
     * 检查是否可用
     */
    public static boolean isRight(String etime) {
        // Returns true while the current time is not later than etime ("yyyy-MM-dd HH:mm:ss"). A
        // time already passed returns false.
        boolean flag=true;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date eDate;
        try {
            eDate = sdf.parse(etime);
        } catch (ParseException e) {
            e.printStackTrace();
            // A string that cannot be parsed counts as still valid: the method returns true.
            return flag;
        }
        Date curDate = new Date(System.currentTimeMillis());
        // Strictly greater, so a current time equal to etime to the millisecond still counts as
        // valid.
        if(curDate.getTime()>eDate.getTime()){
            flag=false;
        }
        return flag;
    }

    /**
     * 检查是否可用
     */
    public static boolean isRight(String stime,String etime) throws Exception {
        // Both bounds are parsed as dates only, which puts them at midnight at the start of the
        // day. An end date of day D therefore returns false from just after D 00:00, and on the
        // start date itself true comes from 00:00 on. Parse errors go to the caller.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Date sDate = sdf.parse(stime);
        Date eDate = sdf.parse(etime);
        Date curDate = new Date(System.currentTimeMillis());
        if(curDate.getTime()>=sDate.getTime()&&curDate.getTime()<=eDate.getTime()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 发送广播
     */
    public static void sendSpecialBroadcast(Context context, String action) {
        // An implicit broadcast with only the action and no extras; the receivers registered for
        // that action decide what happens.
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * Utilities for temporarily disenables rapid clicks "fast double-click"
     *
     * @return
     */
    public static boolean isFastDoubleClick() {
        // Returns true when called less than 500 ms after the last accepted call. Only accepted
        // calls move lastClickTime, so taps at t, t+100 and t+500 give false, true, false. A
        // difference of 0 or less, meaning the same millisecond or a clock set back, is accepted
        // and resets the time.
        boolean flag = false;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            flag = true;
        } else {
            lastClickTime = time;
        }
        return flag;
    }


    // 获取版本名
    public static String getAppVersionName(Context context) {
        // Returns "" when the package lookup fails or versionName is null or empty. Exceptions are
        // logged, not thrown.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            CustomLog.i("VersionInfo", "Exception", e);
        }
        return versionName;
    }


    /**
     * Needs an Activity for its WindowManager. The three GlobalVariables fields it stores become
     * the screenw and screenh values that getUrlParams sends.
     */
    public static void setDensityWH(Activity mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        GlobalVariables.density = dm.density;
        GlobalVariables.width = dm.widthPixels;
        GlobalVariables.height = dm.heightPixels;
        // The three values are joined with no separator in the log line.
        CustomLog.i("CzUtil", "" + GlobalVariables.width + ""
                + GlobalVariables.height + "" + GlobalVariables.density);
    }

    /**
     * 获取设备标识（mac、imsi或生成的标识）
     */

    public static String getMacAddress(Context context) {
        // The identifier is cached under "tcpsid", and a stored value of at most 1 character
        // counts as unset. Fallback order: Wi-Fi MAC address, then IMSI, then generateSID. The
        // result is read back from the config, so callers always get the stored value.
        String deviceid = CzUserConfig.getDataString(context, "tcpsid");
        if (deviceid.length() <= 1) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info.getMacAddress() != null && info.getMacAddress().length() > 0) {
                CzUserConfig.setData(context, "tcpsid", info.getMacAddress());
            } else {
                String imsi = getIMSI(context);
                if (imsi.length() > 1) {
                    // getIMSI is called a second time here instead of reusing imsi; both calls
                    // read the same TelephonyManager value.
                    CzUserConfig.setData(context, "tcpsid", getIMSI(context));
                } else {
                    CzUserConfig.setData(context, "tcpsid", generateSID(context));
                }

            }
            deviceid = CzUserConfig.getDataString(context, "tcpsid");
        }
        return deviceid;
    }

    /**
     * getSubscriberId needs phone-state permission. A null result, for example with no SIM,
     * becomes "" so callers can test length without a null check.
     */
    public static String getIMSI(Context context) {
        String imsi = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imsi = tm.getSubscriberId();
        if (imsi == null) {
            imsi = "";
        }
        return imsi;
    }

    /**
     * Reuses the stored value when it is longer than 3 characters. Otherwise it builds
     * AUTO_REG_MARK + epoch seconds + a random number. Math.round(random*9000+1000) gives 1000 to
     * 10000, so that tail is 4 or occasionally 5 digits.
     */
    public static String generateSID(Context context) {
        String sId = CzUserConfig.getDataString(context, "");
        if (sId.length() <= 3) {
            long tempLong = Math.round((Math.random() * 9000) + 1000);
            sId = DfineAction.AUTO_REG_MARK + ((System.currentTimeMillis()) / 1000) + tempLong;
            CzUserConfig.setData(context, "", sId);
        }
        return sId;
    }

    /**
     * 检测号码
     *
     * @param phoneNum
     * @return
     */
    public static boolean checkPhone(String phoneNum) {
        // Only prefixes and length are checked; digits are not. "13812345678" passes with 11
        // characters. "010123456" starts with 0, its second character differs, and its 9
        // characters are below 10, so it fails. "+8613812345678" is checked again as
        // "13812345678". A null phoneNum throws NullPointerException.
        boolean flag = true;
        if (phoneNum.startsWith("1")) {
            if (phoneNum.length() != 11) {
                flag = false;
            }
        } else if (phoneNum.startsWith("0") && phoneNum.length() >= 4) {
            if (phoneNum.charAt(1) != phoneNum.charAt(0)) {
                if (phoneNum.length() < 10 || phoneNum.length() > 12) {
                    flag = false;
                }
            }
        } else if (phoneNum.startsWith("+86")) {
            flag = checkPhone(phoneNum.substring(3));
        } else if (phoneNum.startsWith("+860")) {
            flag = checkPhone(phoneNum.substring(4));
        } else if (phoneNum.startsWith("86")) {
            // A bare 86 prefix is stripped only when the whole string has at least 13 characters,
            // as in "8613812345678". Shorter forms such as "86138" return false.
            if (phoneNum.length() >= 13) {
                return checkPhone(phoneNum.substring(2));
            }
            flag = false;
        } else if (phoneNum.startsWith("0086")) {
            return checkPhone(phoneNum.substring(4));
        } else if (phoneNum.startsWith("+0086")) {
            return checkPhone(phoneNum.substring(5));
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 验证手机号
     *
     * @param phoneNum
     * @return
     */
    public static boolean checkMobilePhone(String phoneNum) {
        // Mobile-only variant. A number starting with 1 must have 11 characters, and 0-prefixed
        // numbers whose second character differs from the first are rejected outright. The +86 and
        // 86 forms are handed to checkPhone, so its rules apply to the rest of the number.
        boolean flag = true;
        if (phoneNum.startsWith("1")) {
            if (phoneNum.length() != 11) {
                flag = false;
            }
        } else if (phoneNum.startsWith("0") && phoneNum.length() >= 4) {
            if (phoneNum.charAt(1) != phoneNum.charAt(0)) {
                flag = false;
            }
        } else if (phoneNum.startsWith("+86")) {
            flag = checkPhone(phoneNum.substring(3));
        } else if (phoneNum.startsWith("+860")) {
            flag = checkPhone(phoneNum.substring(4));
        } else if (phoneNum.startsWith("86")) {
            if (phoneNum.length() >= 13) {
                return checkPhone(phoneNum.substring(2));
            }
            flag = false;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 验证手机号码类别
     *
     * @param phoneNum
     * @return
     */
    public static String checkMobileType(String phoneNum) {
        // Strips a country prefix before the carrier lookup: 3 characters for +86 or 086, 4 for
        // +086 or 0086. A bare 86 is stripped only when the string has at least 13 characters;
        // shorter 86 strings return null without any lookup.
        String str = null;
        if (phoneNum.startsWith("+86") || phoneNum.startsWith("086")) {
            str = getMobleType(phoneNum.substring(3));
        } else if (phoneNum.startsWith("+086") || phoneNum.startsWith("0086")) {
            str = getMobleType(phoneNum.substring(4));
        } else if (phoneNum.startsWith("86")) {
            if (phoneNum.length() >= 13) {
                str = getMobleType(phoneNum.substring(2));
            }
        } else {
            str = getMobleType(phoneNum);
        }
        return str;
    }

    /**
     * Tests the three prefix tables in order and returns at the first match. A number starting
     * with any listed prefix, for example "13512345678", returns "". A number matching none
     * returns null.
     */
    public static String getMobleType(String phoneNumber) {
        String type = null;
        String[] cmcc = {"134", "135", "136", "137", "138", "139", "147", "150", "151", "152", "157", "158", "159", "182", "187", "188","183","184"};
        String[] cucc = {"130", "131", "132", "155", "156", "185", "186", "154"};
        String[] ctcc = {"133", "153", "180", "189", "181"};
        for (String s : cmcc) {
            if (phoneNumber.startsWith(s)) {
                return "";
            }
        }

        for (String s : cucc) {
            if (phoneNumber.startsWith(s)) {
                return "";
            }
        }

        for (String s : ctcc) {
            if (phoneNumber.startsWith(s)) {
                return "";
            }
        }
        return type;
    }


    /**
     * getLine1Number needs phone-state permission and often returns null or an empty string. Null
     * becomes "", and a leading +86 or 86 is removed.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phonenumber = tm.getLine1Number();

        if (phonenumber == null) {
            phonenumber = "";
        } else if (phonenumber.startsWith("+86")) {
            phonenumber = phonenumber.substring(3);
        } else if (phonenumber.startsWith("86")) {
            phonenumber = phonenumber.substring(2);
        }

        return phonenumber;
    }

    // 创建桌面快捷方式
    public static void CreateDeskShortCut(Context context, String shortcutName, int iconid) {
        // 创建快捷方式的Intent
        Intent shortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutIntent.putExtra("duplicate", false);
        // 需要现实的名称
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

        // 快捷图片
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
                iconid);
        // The icon is passed as a resource reference that the launcher resolves itself, not as a
        // bitmap.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 点击快捷图片，运行程序主启动Activity类

        Intent launcherIntent = new Intent(context, SplashActivity.class);
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut start SplashActivity the same way
        // the normal launcher icon does.
        launcherIntent.setAction(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The legacy launcher INSTALL_SHORTCUT broadcast needs the matching permission. A launcher
        // that ignores it creates nothing, and no error comes back here.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        // 发送广播
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * 检查帐号信息
     *
     * @param context
     * @return
     */
    public static boolean checkHasAccount(Context context) {
        // Both stored values must be non-empty and longer than 2 characters. A user id "12" counts
        // as no account, and so do the blank values that exitsApp writes.
        String uid = CzUserConfig.getDataString(context, "jkey_user_id", "");
        String pwd = CzUserConfig.getDataString(context, "jkey_user_password", "");
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(pwd) || uid.length() <= 2 || pwd.length() <= 2) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 根据链接编号跳转到对应页面
     */

    public static void startActivity(final Context mContext, String link, Object item) {
        // Most branches only set a target class and extras on intent. Control then reaches the
        // common tail, which adds the task flags and starts it. Branches that show a login prompt,
        // open the game center or meet an unknown code return first. In CzMainActivity the tab is
        // switched in place and intent gets no target class.
        CustomLog.i("", "link=" + link);
        Intent intent = new Intent();
        if (link.equals("0101") || link.equals("0000")) {
            //首页
            if (mContext instanceof CzMainActivity) {
                ((CzMainActivity) mContext).setFragmentIndicator(0);
                ((CzMainActivity) mContext).mIndicator.setIndicator(0);
            } else {
                // GlobalVariables.curIndicator is set together with the "indicator" extra, so the
                // chosen tab is also recorded globally.
                intent.putExtra("indicator", 0);
                GlobalVariables.curIndicator = 0;
                intent.setClass(mContext, CzMainActivity.class);
            }
        } else if (link.equals("1000")) {    //主页第二个标签
            if (mContext instanceof CzMainActivity) {
                ((CzMainActivity) mContext).setFragmentIndicator(1);
                ((CzMainActivity) mContext).mIndicator.setIndicator(1);
            } else {
                intent.putExtra("indicator", 1);
                GlobalVariables.curIndicator = 1;
                intent.setClass(mContext, CzMainActivity.class);
            }
        } else if (link.equals("2000")) { //充值
            // Records an analytics event through MobclickAgent before the recharge screen opens.
            MobclickAgent.onEvent(mContext, "RechageClick");
            intent.setClass(mContext, CzRechargeActivity.class);
        } else if (link.equals("2001")) {//充值反馈
            MobclickAgent.onEvent(mContext, "RechageClick");
            intent.setClass(mContext, CzRechargeCompletedActivity.class);
        } else if (link.equals("0301")) {//个人中心
            intent.putExtra("indicator", 2);
            GlobalVariables.curIndicator = 2;
            intent.setClass(mContext, CzMainActivity.class);
        } else if (link.equals("3000")) {//个人中心
            intent.putExtra("indicator", 2);
            GlobalVariables.curIndicator = 2;
            intent.setClass(mContext, CzMainActivity.class);
            if (mContext instanceof CzMainActivity) {
                ((CzMainActivity) mContext).setFragmentIndicator(2);
                ((CzMainActivity) mContext).mIndicator.setIndicator(2);
            } else {
                intent.putExtra("indicator", 2);
                GlobalVariables.curIndicator = 2;
                intent.setClass(mContext, CzMainActivity.class);
            }
        } else if (link.equals("3011")) {//系统设置
            intent.setClass(mContext, CzSetActivity.class);
        } else if (link.equals("3001")) {
            intent.putExtra("indicator", 2);
            intent.setClass(mContext, CzMainActivity.class);
        } else if (link.equals("3002")) {//礼品中心
            // isLogin shows the login prompt when no account is stored; returning here skips
            // navigation.
            if (!isLogin(mContext)) return;
            intent.setClass(mContext, CzTaskEarnMoneyActivity.class);
        } else if (link.equals("3003")) {//推荐有礼
            if (!isLogin(mContext)) return;
            intent.setClass(mContext, CzInviteActivity.class);
        } else if (link.equals("4008")) {//游戏中心
            // Web screens receive a three-element AboutBusiness array: element 0 is the title,
            // element 1 a string flag ("" here, "false" for billing details), and element 2 the
            // URL.
            String urlTo = CzUserConfig.getDataString(mContext, "game_center_url");
            String[] AboutBusiness = new String[3];
            AboutBusiness[0] = mContext.getString(R.string.user_me_tv);
            AboutBusiness[1] = "";
            AboutBusiness[2] = urlTo;
            intent.putExtra("AboutBusiness", AboutBusiness);
            intent.setClass(mContext, CzWebViewActivity.class);
        } else if (link.equals("3026")) {//号码显示
            intent.setClass(mContext, CzDisplayPhonoActivity.class);
        } else if (link.equals("3027")) {//拨号方式设置
            intent.setClass(mContext, CzDialSetTypeActivity.class);
        } else if (link.equals("5001")) {//打开游戏平台
            // openGameCenter starts its own screen or shows its own messages, so the common start
            // is skipped.
            openGameCenter(mContext);
            return;
        } else if (link.equals("0302")) {//充值支付方式
            // item must be a JSONObject with goodsid, goodsvalue, goodsname and goodsdes. If item
            // is null or a key is missing, the catch leaves intent with no target class.
            if (item != null) {
                try {
                    JSONObject json = (JSONObject) item;
                    intent.putExtra("brandid", "");
                    intent.putExtra("goodsid", json.getString("goodsid"));
                    intent.putExtra("goodsvalue", json.getString("goodsvalue"));
                    intent.putExtra("goodsname", json.getString("goodsname"));
                    intent.putExtra("goodsdes", json.getString("goodsdes"));
                    intent.putExtra("recommend_flag", "");
                    intent.putExtra("convert_price", "");
                    intent.putExtra("present", "");
                    intent.putExtra("pure_name", "");
                    intent.setClass(mContext, CzRechargePayTypes.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (link.equals("3005")) {//VIP中心
            if (!isLogin(mContext)) return;
            MobclickAgent.onEvent(mContext, "");
            String urlTo = CzUserConfig.getDataString(mContext, "vip_center_url");
            String[] AboutBusiness = new String[3];
            AboutBusiness[0] = mContext.getString(R.string.user_vip_tv);
            AboutBusiness[1] = "";
            AboutBusiness[2] = urlTo;
            intent.putExtra("AboutBusiness", AboutBusiness);
            intent.setClass(mContext, CzWebViewActivity.class);
        } else if (link.equals("0401") || link.equals("3016")) {//我的余额
            if (!isLogin(mContext)) return;
            intent.setClass(mContext, CzBalanceActivity.class);
        } else if (link.equals("3015")) {//资费说明
            String urlTo = CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_URL_TARIFF);
            // A URL without a query string gets "?userDto.account=<user id>" appended. A URL that
            // already contains "?" is used unchanged, with no account added.
            if (urlTo.indexOf("?") == -1) {
                urlTo += "?userDto.account=" + CzUserConfig.getDataString(mContext, "jkey_user_id");
            }
            String[] AboutBusiness = new String[3];
            AboutBusiness[0] = mContext.getString(R.string.cz_charges_that);
            AboutBusiness[1] = "";
            AboutBusiness[2] = urlTo;
            intent.putExtra("AboutBusiness", AboutBusiness);
            intent.setClass(mContext, CzWebViewActivity.class);
        } else if (link.equals("3024")) {//通话记录
            if (!isLogin(mContext)) return;
            String urlTo = CzUserConfig.getDataString(mContext, "call_log");
            String[] AboutBusiness = new String[3];
            AboutBusiness[0] = mContext.getResources().getString(R.string.balance_expend);
            AboutBusiness[1] = "";
            // getUrlParams appends the user, version, brand, channel and screen parameters to the
            // stored call-log URL.
            AboutBusiness[2] = CzUtil.getUrlParams(urlTo, mContext);
            intent.putExtra("AboutBusiness", AboutBusiness);
            intent.setClass(mContext, CzWebViewActivity.class);
        } else if (link.equals("3025")) {//账单明细
            if (!isLogin(mContext)) return;
            String urlTo = CzUserConfig.getDataString(mContext, "account_details");
            String[] AboutBusiness = new String[3];
            AboutBusiness[0] = mContext.getResources().getString(R.string.payment_details);
            AboutBusiness[1] = "false";
            AboutBusiness[2] = CzUtil.getUrlParams(urlTo, mContext);
            intent.putExtra("AboutBusiness", AboutBusiness);
            intent.setClass(mContext, CzWebViewActivity.class);
        } else if (link.equals("3008")) {//通讯录备份
            if (!isLogin(mContext)) return;
            intent.setClass(mContext, CzBackUpContactsActivity.class);
        } else if (link.equals("3013")) {//登陆
            intent.setClass(mContext, CzLoginActivity.class);
        } else if (link.equals("3010")) {
            intent.setClass(mContext, CzRechargeCompletedActivity.class);
        } else if (link.equals("3014")) {//更改号码
            if (!isLogin(mContext)) return;
            intent.setClass(mContext, CzChangePhoneActivity.class);
        } else if (link.equals("3017")) {//我的产品

            // This URL comes from the app resources through DfineAction.RES, not from user config
            // like the other web pages.
            String urlTo = DfineAction.RES.getString(R.string.wap_url);
            if (urlTo.indexOf("?") == -1) {
                urlTo += "?userDto.account=" + CzUserConfig.getDataString(mContext, "jkey_user_id");
            }
            String[] AboutBusiness = new String[3];
            AboutBusiness[0] = DfineAction.product + "";
            AboutBusiness[1] = "";
            AboutBusiness[2] = urlTo;
            intent.putExtra("AboutBusiness", AboutBusiness);
            intent.setClass(mContext, CzWebViewActivity.class);
        } else if (link.equals("3018")) {//联系我们
            intent.setClass(mContext, CzContactUsActivity.class);
        } else if (link.equals("5002")) {//查询mifi升级信息
            // item must be a Bundle holding "callback" (the JavaScript function to call back) and
            // "deviceid". A non-Bundle item throws ClassCastException here.
            final Bundle bund = ((Bundle) item);
            final String callback = bund.getString("callback");
            final String device = bund.getString("deviceid");
            // Without a WebView there is nowhere to report a failure, so the request is not sent.
            final WebView mWebView = SchemeUtil.mifiWebView(mContext);
            if (mWebView == null) return;
            final UdpHelper udpHelper = new UdpHelper();
            // The no-argument Handler binds to the calling thread's Looper, so this branch must
            // run on a thread that has one, such as the main thread.
            Handler mHandler = new Handler() {

                @SuppressLint("NewApi")
                @Override
                public void handleMessage(Message msg) {
                    // msg.obj carries the UDP reply text that UdpHelper delivered.
                    String jsonStr = msg.obj.toString();
                    // The reply decides the path: a device bound to this deviceid opens the
                    // upgrade screen, and any other answer reports an error to the page.
                    boolean isBindDevice = udpHelper.isBindDevice(device, jsonStr);
                    if (isBindDevice) {
                        String mifi_v = null;
                        try {
                            // The version is read from the reply's "data" object; if that fails,
                            // mifi_v is passed as null.
                            mifi_v = CzJsonTool.GetJsonFromJSON(new JSONObject(jsonStr), "data").getString("version");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("mifi_v", mifi_v);
                        intent.setClass(mContext, CzMifiUpdateActivity.class);
                        // The reply arrives after startActivity has already returned, so the
                        // activity is started here. The intent already carries the NEW_TASK and
                        // CLEAR_TOP flags set at the end of startActivity, because it is the same
                        // object.
                        mContext.startActivity(intent);
                    } else {
                        // Calls the page's JavaScript callback with a JSON error string whose code
                        // is -998.
                        mWebView.loadUrl("javascript:" + callback + "('{\"msg\":\"ERROR\", \"code\":-998}')");
                    }

                }

            };
            // Sends the GET query as JSON; the reply is passed to mHandler.
            udpHelper.sendMsg("{\"msg\":\"GET\",\"seq\":4294967295}", mHandler, 1);
        } else if (link.equals("3019")) {//常见问题
            String urlTo = CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_URL_HELP);
            if (urlTo.indexOf("?") == -1) {
                urlTo += "?userDto.account=" + CzUserConfig.getDataString(mContext, "jkey_user_id");
            }
            String[] AboutBusiness = new String[3];
            AboutBusiness[0] = mContext.getString(R.string.help_title);
            AboutBusiness[1] = "";
            AboutBusiness[2] = urlTo;
            intent.putExtra("AboutBusiness", AboutBusiness);
            intent.setClass(mContext, CzWebViewActivity.class);
        } else if (link.equals("4002")) {//消息中心
            if (!isLogin(mContext)) return;
            // The title extra is link.substring(4), which for the four-character code "4002" is an
            // empty string.
            intent.putExtra("title", link.substring(4, link.length()));
            intent.setClass(mContext, CzInformationActivity.class);
        } else if (link.equals("4003")) {//扫码
            intent.setClass(mContext, CaptureActivity.class);
        } else if (link.equals("4007")) {//商城
            intent.putExtra("indicator", 2);
            // The global isShowMall flag is set before CzMainActivity opens with indicator 2.
            DfineAction.isShowMall = true;
            intent.setClass(mContext, CzMainActivity.class);
        } else if (link.equals("3022")) {//修改登录密码
            if (!isLogin(mContext)) return;
            intent.setClass(mContext, CzChangePasswordActivity.class);
        } else if (link.trim().equals("call")) {//呼叫处理
            // item must be a JSONObject. When "phone" is missing, the JSONException is printed and
            // phone stays null for both dialog buttons.
            JSONObject json = (JSONObject) item;
            String callNumber = null;
            final Context context = mContext;
            try {
                callNumber = json.getString("phone");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String phone = callNumber;
            //调用确定监听器
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CzCallUtil.callNumber("", phone, "", context, "");
                }
            };
            //调用取消的监听
            DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LocalCallNumber(context, phone);
                }
            };
            String title = context.getResources().getString(R.string.prompt);
            String message = "" + phone;
            String ok = "";
            String cancelContent = "";
            CzDialogManager.getInstance(). showDialog(context, title, message, ok, cancelContent, okListener, cancel);
        } else {
            // Unknown link codes do nothing.
            return;
        }
        // NEW_TASK lets a non-Activity context start the screen. CLEAR_TOP reuses an existing
        // instance of the target and finishes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // Errors from the start, such as a missing activity, are printed and not passed on.
            startActivity(mContext, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thin wrapper that every link branch uses to start its screen.
     */
    public static void startActivity(Context mContext, Intent intent) {
        mContext.startActivity(intent);
    }

    /**
     * 打开系统拨号界面
     */
    public static void LocalCallNumber(Context mContext, String callNumber) {
        CustomLog.i("", callNumber);
        // ACTION_DIAL only fills in the dialer and places no call, so it needs no call permission.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("" + callNumber));
        mContext.startActivity(dial);
    }

    /**
     * Opens a blocking HTTP connection, so it must not run on the main thread. Returns null for a
     * null or empty url, on any exception, or when the data cannot be decoded as an image.
     */
    public static Bitmap returnBitMap(String url) {
        URL myFileUrl;
        Bitmap bitmap = null;
        if (url != null && !"".equals(url)) {
            try {
                myFileUrl = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static void setValueToBundle(Bundle bund, Context context) {

        // Fills the bundle with brand, user id and stored phone number, read from DfineAction and
        // CzUserConfig.
        bund.putString("brandid", DfineAction.brandid);
        bund.putString("uid", CzUserConfig.getDataString(context, "jkey_user_id"));
        bund.putString("phone", CzUserConfig.getDataString(context, "PREFS_PHONE_NUMBER"));
        bund.putString("", "android");
        bund.putString("", DfineAction.v);
        bund.putString("", CzUserConfig.getDataString(context, "jkey_user_password"));
    }

    /**
     * 判断是否安装软件
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // A null or empty name returns false without asking the PackageManager. The flag makes the
        // lookup also find apps that were uninstalled but kept their data directories.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hashtable rejects null values with NullPointerException, so every stored value read here
     * must be non-null. Parameters join with "&" when url already has a query and with "?"
     * otherwise: "page?a=1" becomes "page?a=1&uid=…", and "page" becomes "page?uid=…".
     */
    public static String getUrlParams(String url, Context mContext) {
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("uid", CzUserConfig.getDataString(mContext, "jkey_user_id"));
        hashtable.put("phone", CzUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER"));
        hashtable.put("", "android");
        hashtable.put("", DfineAction.v);
        hashtable.put("sdk", Build.VERSION.SDK_INT + "");
        hashtable.put("brandid", DfineAction.brandid);
        hashtable.put("channel_id", DfineAction.RES.getString(R.string.channel_id));
        hashtable.put("subid", DfineAction.RES.getString(R.string.sub_bid));
        hashtable.put("", CzUserConfig.getDataString(mContext, "jkey_user_password"));
        // Screen size comes from GlobalVariables, which setDensityWH fills; before that call these
        // fields hold whatever GlobalVariables starts with.
        hashtable.put("screenw", GlobalVariables.width + "");
        hashtable.put("screenh", GlobalVariables.height + "");
        if (url.indexOf("?") != -1) {
            url += "&" + HttpUtil.enmurParse(hashtable);
        } else {
            url += "?" + HttpUtil.enmurParse(hashtable);
        }
        return url;
    }

    /**
     * On a missing account, shows the login prompt and returns false at once, without waiting for
     * the user. Callers must abort their own action; a true result means an account is stored.
     */
    public static boolean isLogin(Context mContext) {
        boolean retbool;
        if (!checkHasAccount(mContext)) {
            retbool = false;
            CzDialogManager.getInstance().showDialog(mContext,
                    DfineAction.RES.getString(R.string.product) + mContext.getResources().getString(R.string.prompt),
                    DfineAction.RES.getString(R.string.not_login_info),
                    mContext.getResources().getString(R.string.cz_ok),
                    mContext.getResources().getString(R.string.cz_cancel),
                    new LoginBtnClickListener(mContext), null);
        } else {
            retbool = true;
        }
        return retbool;
    }

    /**
     * Opens the login screen from the prompt's positive button. The intent has no NEW_TASK flag,
     * so context has to be an Activity; a non-Activity context throws when starting it.
     */
    public static class LoginBtnClickListener implements
            DialogInterface.OnClickListener {
        Context context;

        LoginBtnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent it = new Intent(context, CzLoginActivity.class);
            context.startActivity(it);
        }
    }

    /**
     * showToast
     */
    public static void showToast(final String msg) {
        // Posting to the main Looper makes showToast callable from any thread. The toast uses the
        // application context, so it does not depend on any one screen.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                Toast.makeText(CzApplication.mContext, msg, Toast.LENGTH_SHORT)
                        .show();
            }
        };
        new Handler(Looper.getMainLooper()).post(run);
    }

    /**
     * Returns tempStr unchanged when it passes validate, otherwise null.
     */
    public static String getValidPhoneNumber(Context mContext, String tempStr) {
        CustomLog.i(TAG, "Entering VsUtil.getValidPhoneNumber(Context context,String tempStr)...");
        if (!validate(tempStr)) {
            tempStr = null;
        }
        return tempStr;
    }

    /**
     * Accepts only strings of 1 to 24 ASCII digits. "" and "+8613812345678" fail, the second
     * because of "+". A null ss throws NullPointerException on length().
     */
    private static boolean validate(String ss) {
        boolean isValidPhoneNumber = false;
        if (!"".equals(ss) && ss.length() <= 24) {
            isValidPhoneNumber = ss.matches("[0-9]*");
        }
        return isValidPhoneNumber;
    }


    /**
     * 根据初始透明度设置颜色
     *
     * @param num
     */
    public static int setTransparency(int num) {
        // Alpha is 510 divided by num: num 2 gives 255, and num 4 gives 127. num 0 throws
        // ArithmeticException, and only num of 2 or more keeps alpha within 0 to 255.
        int a = 510 / num;
        return Color.argb(a, 89, 89, 89);
    }

    /**
     * Looks at up to 50 running services and compares className with each service's package name,
     * not its class name. An empty list returns false.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(50);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getPackageName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static boolean isInteger(String value) {
        boolean isInteger = (value.indexOf("2") >= 0);
        return isInteger;
    }

    /**
     *  时间转化
     */
    public static String kc_times_conversion_forcallog(String year, String hour) {
        // year must use the same "yyyy-MM-dd" form as the three reference days. Today, yesterday
        // and the day before all return just hour, since the prefix added for the last two is
        // empty. Any other day returns year, a space, then hour.
        CustomLog.i("CzUtil", "timestamp=" + year + "= hour===" + hour);

        String Tday = null;// 今天
        String Yday = null;// 昨天
        String Qday = null;// 前天
        Calendar cal = Calendar.getInstance();

        // 当天时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Tday = sdf.format(cal.getTime());
        // 昨日
        cal.add(Calendar.DATE, -1);// 负1表示昨天，以此类推
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        Yday = sdf.format(cal.getTime());
        // 前日
        cal.add(Calendar.DATE, -1);// 再减1表示前天
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        Qday = sdf.format(cal.getTime());

        if (year.equals(Tday))
            return hour;
        else if (year.equals(Yday))
            return "" + hour;
        else if (year.equals(Qday))
            return "" + hour;
        else
            return year + " " + hour;

    }

    /**
     * Dispatches on the item's jump type. "" and "sdk" pass the raw URL to skipForTarget, "html"
     * passes the decoded URL and message title to schemeToWap, and "web" passes the decoded URL to
     * schemeToWeb. CzInformationActivity.tamp becomes false when a jump is made and true on any
     * exception; other types change nothing.
     */
    public static void jumpTo(CzRichMsgContentItem item, Activity mContext) {

        try {
            // The one-argument URLDecoder.decode uses the platform default charset. The decoded
            // form is used only for the html and web types.
            String jumpUrl = URLDecoder.decode(item.getJumpUrl());

            if ("".equals(item.getJumpType())) {
                SchemeUtil.skipForTarget(item.getJumpUrl(),mContext,0,null);
            } else if (!"".equals(item.getJumpType())) {
                if ("html".equals(item.getJumpType())) {
                    CzInformationActivity.tamp = false;
                    SchemeUtil.schemeToWap(jumpUrl, item.getMsgTitle(), mContext, null);
                } else if ("sdk".equals(item.getJumpType())) {
                    CzInformationActivity.tamp = false;
                    SchemeUtil.skipForTarget(item.getJumpUrl(), mContext, 0, null);
                } else if ("web".equals(item.getJumpType())) {
                    CzInformationActivity.tamp = false;
                    SchemeUtil.schemeToWeb(jumpUrl, mContext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CzInformationActivity.tamp = true;
        }
    }

    /**
     * 获取当前时间:格式 yyyy-MM-dd HH:mm:ss
     *
     * @return
     */
    public static String getDate() {
        // The timestamp that savedToSDCard writes at the end of each log entry.
        String strDate;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        strDate = format.format(date);
        return strDate;
    }

    /**
     * 转换日期格式
     */
    public static String getDateFormat(String dateStr) {
        // Turns "yyyy-MM-dd HH:mm:ss" into a year-month-day string with Chinese unit characters.
        // Text that cannot be parsed is returned unchanged. parse reads only the leading part, so
        // text after a valid date is ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateStr;
        }
        format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }

    /*清空用户数据*/
    public static void exitsApp(Context mContext) {
        // Stored credentials, token, profile fields and server config are blanked. The blank id
        // and password make checkHasAccount, and therefore isLogin, report no account afterwards.
        CzUserConfig.setData(mContext, "jkey_user_password", "");
        CzUserConfig.setData(mContext, "jkey_user_id", "");
        CzUserConfig.setData(mContext, "kc_token", "");
        CzUserConfig.setData(mContext, "JKEY_USER_NAME", "");
        CzUserConfig.setData(mContext, "JKEY_GENDER", "");
        CzUserConfig.setData(mContext, "jkey_birthday", "");
        CzUserConfig.setData(mContext, "APPSERVER_TEMPLATE_CONFIG", "");
        CzUserConfig.setData(mContext, "appserver_sysmsg__flag", "");
        CzUserConfig.setData(mContext, "APPSERVER_DEFAULT_CONFIG", "");
        CzUserConfig.setData(mContext, "JKEY_TRAFFIC_APPID", "");
        try {
            // Deletes stored rich messages, closes every activity through the application, then
            // opens the login screen. If any step throws, the app exits and the process is ended
            // with System.exit(0).
            CzRichMessage.deleteContact(mContext);
            CzApplication.getInstance().exit();//退出所有acticity
            Intent intent = new Intent(mContext, CzLoginActivity.class);
            mContext.startActivity(intent);
        } catch (Exception e) {
            CzApplication.getInstance().exit();//直接退出
            System.exit(0);
        }
    }

    /**
     * 应用是否在前台显示
     */
    public static boolean isTopActivity(Context context) {
        // True only when the top activity of the most recent task belongs to
        // DfineAction.packagename.
        String packageName = DfineAction.packagename;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            //应用程序位于堆栈的顶层
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 给图片设置颜色滤镜
     */
    public static Drawable getTintDrawable(Context context, int image, int color) {
        // image must be a drawable resource id and color a color resource id, not a color value.
        Drawable drawable = ContextCompat.getDrawable(context, image);
        Drawable.ConstantState state = drawable.getConstantState();
        if (state != null) {
            // newDrawable from the constant state gives a separate instance; mutate then stops the
            // tint from reaching other users of the same resource.
            drawable = state.newDrawable();
        }
        Drawable newDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(newDrawable, context.getResources().getColor(color));
        return newDrawable;
    }

    /**
     * 打开游戏平台
     *
     * @param mContext
     */
    public static void openGameCenter(final Context mContext) {
        String uid = CzUserConfig.getDataString(mContext, "jkey_user_id");
        // Builds the account token: the user id is encrypted with CzRc4 using
        // DfineAction.passwad_key, brandid is appended, and the bytes are Base64-encoded. The
        // token is saved to DYPromoteOpenApi before any permission or support check.
        String pwd = Base64.encode((CzRc4.encry_RC4_string(uid, DfineAction.passwad_key) + "" + DfineAction.brandid).getBytes());//登陆vo加密串
        DYPromoteOpenApi.get().saveAccountToken(mContext, pwd, "");
        // Without external storage read/write permission, shows a toast and opens this app's
        // system settings page so the user can grant it. The game center is not started.
        if (!DYPromoteOpenApi.hasRWExternalStoragePermission(mContext)) {
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            mContext.startActivity(intent);
            return;
        }
        // Stops with a "当前设备不支持" toast when DYPromoteOpenApi reports the device unsupported.
        if (!DYPromoteOpenApi.get().isSupport()) {
            Toast.makeText(mContext, "当前设备不支持", Toast.LENGTH_SHORT).show();
            return;
        }
        DYPromoteOpenApi.get().startMimenoCenter(mContext, new OnGameCenterStartListener() {
            @Override
            public void onSuccess() {
                Log.d("", "");
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Error codes 3 and 4 show the "初始化未完成" toast; every failure is also logged with
                // its code and message.
                if (errorCode == 3 || errorCode == 4) {
                    Toast.makeText(mContext, "初始化未完成", Toast.LENGTH_SHORT).show();
                }
                Log.d("", "errorCode>>" + errorCode + ",errorMsg" + errorMsg);
            }
        });
    }

    /**
     * 异常上传
     */
    public static void uploadErrorInfo(final String AndroidDeviceModel, final Context mContext, final String errorIfo) {
        // Shares lastClickTime with UI clicks. An upload within 500 ms of the last accepted click
        // or upload is dropped, and an accepted upload counts as a click for the next
        // isFastDoubleClick call.
        if (isFastDoubleClick()) return;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Debugging builds send nothing; the flag is checked inside the background
                    // thread.
                    if (CzApplication.isDebugging) return;
                    StringBuffer data = getRequestData(getParam(errorIfo, mContext, AndroidDeviceModel), "utf-8");
                    // After URL encoding the body is plain ASCII, so the default charset of
                    // getBytes yields the same bytes.
                    byte[] mData = data.toString().getBytes();//获得请求体
                    // The target comes from the stored "errors_url" key, with a built-in default
                    // address when none is stored.
                    URL url = new URL(CzUserConfig.getDataString(mContext, "errors_url", "https://errors.example/apperror/info"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    //设置请求属性
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Content-Length is the byte count of the encoded body.
                    connection.setRequestProperty("Content-Length", String.valueOf(mData.length));
                    //获得输出流，向服务器写入数据
                    OutputStream out = connection.getOutputStream();
                    out.write(mData);
                    // getResponseCode completes the request and waits for the server's status.
                    int response = connection.getResponseCode();            //获得服务器的响应码
                    if (response == HttpURLConnection.HTTP_OK) {
                    }
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds "key=value&key=value" with URL-encoded values; keys are left as given. {brandid=x,
     * uid=12} gives "brandid=x&uid=12". An empty map makes deleteCharAt(-1) throw, which is
     * caught, and an empty buffer is returned.
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // Removes the trailing "&" that the loop leaves after the last pair.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    public static Map<String, String> getParam(String error, Context mContext, String AndroidDeviceModel) {

        // HashMap order is unspecified, so the field order in the request body can vary between
        // runs.
        Map<String, String> param = new HashMap<>();
        param.put("brandid", String.valueOf(DfineAction.brandid));
        // String.valueOf turns a null config value into the text "null", so getRequestData never
        // gets a null value to encode.
        param.put("uid", String.valueOf(CzUserConfig.getDataString(mContext, "jkey_user_id")));
        param.put("versions", String.valueOf(CzUtil.getAppVersionName(mContext)));
        param.put("phone_num", String.valueOf(CzUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER")));
        param.put("error_con", String.valueOf(error));
        // Event time in epoch milliseconds, taken when the parameters are built on the upload
        // thread.
        param.put("occur_time", String.valueOf(System.currentTimeMillis()));
        // The device model argument is sent under the field name "others".
        param.put("others", String.valueOf(AndroidDeviceModel));
        return param;
    }
}
