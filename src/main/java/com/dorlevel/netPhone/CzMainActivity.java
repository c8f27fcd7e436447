/*
 * Runs the app's bottom-tab home screen. It takes five fragments from the layout and switches
 * between them through a FragmentIndicator. On launch it routes push extras or a "uri" extra to a
 * scheme handler, a web page or a phone call. The Handler built in onCreate is the shared channel:
 * HTTP replies arrive as HTTP_ID_BASE messages that httpBack turns into ad reloads, the upgrade
 * check or traffic display, and upgrade prompts and tab-icon updates are posted through it as
 * well. The selected tab lives in both indicator and GlobalVariables.curIndicator, and onResume
 * brings the screen back in line when they differ.
 */
package com.dorlevel.netPhone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.dorlevel.aplpay.Base64;
import com.dorlevel.application.CzApplication;
import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzRc4;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.db.provider.CzRichMessage;
import com.dorlevel.fragment.CzDialFragment;
import com.dorlevel.fragment.CzMeFragment;
import com.dorlevel.html.CzFoundFragment;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.item.CzRichMsgContentItem;
import com.dorlevel.item.CzRichMsgItem;
import com.dorlevel.jpush.JPushActivity;
import com.dorlevel.util.CzAdManager;
import com.dorlevel.util.CzCallUtil;
import com.dorlevel.util.CzUtil;
import com.dorlevel.util.SchemeUtil;
import com.dorlevel.widgets.BulletinDialog;
import com.dorlevel.widgets.FragmentIndicator;
import com.dorlevel.widgets.UpdateDialog;
import com.mimeno.api.promotesdk.DYPromoteOpenApi;
import com.mimeno.api.promotesdk.FloatBallPos;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class  CzMainActivity extends FragmentActivity {

    public Context mContext;
    public FragmentIndicator mIndicator;
    public Fragment[] mFragments;
    /**
     * Index of the tab last applied by this activity; it matches the mFragments slots filled in
     * setFragmentIndicator.
     */
    public int indicator = 0;
    public Handler mHandler;

    /**
     * Handler message codes. The char values widen to int when stored in or compared with
     * Message.what, so they must stay distinct from MSG_UPDATE and HTTP_ID_BASE.
     */
    private final char MSG_ID_UPDATE_TAB_FOUSE = 150;
    private final char MSG_ID_UPDATE_TAB_NOMAL = 151;
    private final int MSG_UPDATE = 6;
    /**
     * Code under which HTTP replies reach myHandleMessage; their Bundle carries a "flag" string
     * that httpBack switches on.
     */
    private static final int HTTP_ID_BASE = 1234;
    private int titleBarIndex = 0;
    private int showFragmentPosition;
    /**
     * Set in onDestroy so that messages still queued on mHandler are dropped instead of touching
     * views or opening dialogs on a finished activity.
     */
    private Boolean isDestoryed = false;
    private LinearLayout titleMain;//底部显示的时候需要顶部的布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cz_main_layout);
        CzApplication.getInstance().addActivity(this);
        mContext = this;
        // Created on the UI thread, so every message, including HTTP replies, is handled on the
        // main looper.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (!isDestoryed) {
                    myHandleMessage(msg);
                }
            }
        };
        // Must run before initView, because setFragmentIndicator reads titleMain right away.
        inittitlebar();
        // The top view is shown only from API 21 (Lollipop) up and hidden on older releases.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
            findViewById(R.id.title_top_v).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.title_top_v).setVisibility(View.GONE);
        }
        // An empty stored value leaves the existing DfineAction default in place.
        String call_default_type = CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_DEFAULT_CALLBACK_TYPE);
        if (call_default_type.length() > 0) {
            DfineAction.CALL_DEFAULT_TYPE = call_default_type;
        }
        // Order matters: initView fills mFragments, and initAd, init and the cast further down all
        // read from that array.
        initView();
        initAd();
        init();

        // Launch routing. A push alert with a jpushUrl goes to the scheme handler when it starts
        // with scheme_head, to the web view for http/https, and to CzUtil.startActivity otherwise.
        // An alert without a url opens JPushActivity with the same extras. With no alert, a "uri"
        // extra goes to schemeTo.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bun = getIntent().getExtras();
            if (bun != null) {
                String content = bun.getString(JPushInterface.EXTRA_ALERT);
                if (TextUtils.isEmpty(content)) {
                    Uri uri = intent.getParcelableExtra("uri");
                    if(uri!=null){
                        schemeTo(uri);
                    }
                } else {
                    String url = bun.getString("jpushUrl");
                    String title = bun.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);

                    if (!TextUtils.isEmpty(url)) {
                        if (url.startsWith(DfineAction.scheme_head)) {
                            SchemeUtil.skipForScheme(url,mContext,null);
                        }else if(url.startsWith("http://")||url.startsWith("https://")){
                            if (title==null) {
                                title = "";
                            }
                            SchemeUtil.schemeToWap(url, title,mContext,null);
                        }else {
                            CzUtil.startActivity(this, url, null);
                        }
                    } else {
                        Intent i = new Intent();
                        i.setClass(mContext, JPushActivity.class);
                        i.putExtras(bun);
                        // NEW_TASK is required because the start goes through a Context, and
                        // CLEAR_TOP reuses an existing JPushActivity instance.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(i);
                    }
                }
            }
        }
        // Slot 3 must hold a CzMeFragment; if the layout fragment changes type, this cast throws
        // ClassCastException.
        CzMeFragment meFragment = (CzMeFragment) mFragments[3];
        meFragment.initData();

        String uid = CzUserConfig.getDataString(mContext, "jkey_user_id");
        // The user id is RC4-encrypted with the app key, brandid is appended, and the result is
        // Base64-encoded before being handed to the promotion SDK as the account token.
        String loginAuthorToken = Base64.encode((CzRc4.encry_RC4_string(uid, DfineAction.passwad_key) + "" + DfineAction.brandid).getBytes());
        Log.e("CzMainActivity", "loginAuthorToken created");
        DYPromoteOpenApi.get().saveAccountToken(this, loginAuthorToken, "");
        initFloatBallPosition();
    }

    /**
     * Scheme URIs are handed off as they are. For any other URI, "%20" is stripped and the first
     * four characters are dropped, so "tel:12345" becomes "12345". A number is dialled only when
     * no '%' remains, so text that is still percent-encoded is never called.
     */
    private void schemeTo(Uri uri){
        if (uri != null) {
            if (uri.toString().startsWith(DfineAction.scheme_head)) {
                SchemeUtil.skipForScheme(uri.toString(), this, null);
            } else {
                String tempStr = uri.toString().replaceAll("%20", "").replaceAll("", "").replaceAll("", "").substring(4);
                if (tempStr.indexOf("%") == -1) {
                    CzCallUtil.callNumber(tempStr, tempStr, "", mContext, "");
                }
            }
        }
    }
    /** 初始化 */
    private void init() {

        // Defaults to the dial tab (0) when the launching intent has no "indicator" extra.
        indicator = getIntent().getIntExtra("indicator", 0);
        GlobalVariables.curIndicator = indicator;
        // Both replies come back on mHandler and are dispatched by their flag in httpBack.
        CzHttpControl.getInstance(this).startLoginApp(mHandler);
        CzHttpControl.getInstance(this).getTrafficToken(mHandler);

        boolean isShowFound = CzUserConfig.getDataBoolean(mContext,"JKEY_BOTTOM_FOUND", false);
        String foundStr = CzUserConfig.getDataString(mContext, "JKEY_FOUND_FLAG_TEXT");
        boolean foundFlag = CzUserConfig.getDataBoolean(mContext,"JKEY_FOUND_FLAG", false);
        // The found-tab red dot appears only when the saved "show" flag and the flag marker are
        // both true.
        if (isShowFound&&foundFlag) {
            mIndicator.isShowFoundRedHot(isShowFound, foundStr);
        }
    }

    /**
     * An upgrade prompt needs all of the following: a positive cancel count, an upgrade URL longer
     * than 5 characters, a mandatory mode other than "manual", and room left in today's tip quota.
     * The dialog is posted as MSG_UPDATE rather than shown here, so it opens on the handler.
     */
    public void upDate() {
        int cancelNum = CzUserConfig.getDataInt(mContext, "JKEY_CANCEL_NUMBER");
        if (cancelNum > 0) {
            if (CzUserConfig.getDataString(mContext, "JKey_UpgradeUrl").length() > 5) {
                if (!CzUserConfig.getDataString(mContext, "JKey_UpgradeMandatory").equals("manual")) {

                    if (isNeedupgradeForTipsNumber()) {
                        mHandler.sendEmptyMessage(MSG_UPDATE);
                    }
                }
            }
        }
    }

    /** 初始化View */
    private void initView() {
        mIndicator = (FragmentIndicator) findViewById(R.id.tob_btn_layout);
        setFragmentIndicator(indicator);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Runs before super so the tab switch and broadcast happen as soon as the new intent
        // arrives.
        handleMissedCallNotify(intent);
        super.onNewIntent(intent);
    }

    private void handleMissedCallNotify(Intent intent) {
        // A missed-call notification always returns the user to the dial tab. The broadcast's
        // "isopen" is the opposite of the stored keyboard flag: a stored true is sent as false.
        // Both branches send the same indicator.
        boolean isMissCallNotify = intent.getBooleanExtra("is_miss_call_notification",
                false);
        if (isMissCallNotify) {
            showFragment(0);
            mIndicator.setIndicator(0);
            Intent i = new Intent("jkey_close_user_lead");
            boolean isopen = CzUserConfig.getDataBoolean(mContext,"jkey_keybord_is_show",true);
            if (isopen) {
                i.putExtra("isopen", false);
                i.putExtra("indicator", indicator);
            } else {
                i.putExtra("isopen", true);
                i.putExtra("indicator", indicator);
            }
            mContext.sendBroadcast(i);
        }
    }


    /**
     * Fills mFragments only once, from layout fragment ids. Slot 4 stays null, so only indices 0,
     * 1, 2, 3 and 5 are ever shown. A value above 3 shows the dial fragment while the indicator
     * still marks whichIsDefault. The title bar is visible only for tabs 0 and 1. Each call
     * replaces the indicator's listener.
     */
    public void setFragmentIndicator(int whichIsDefault) {
        if (mFragments == null) {
            mFragments = new Fragment[6];
            mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_dial);
            mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_contacts_list);
            mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_found);
            mFragments[3] = getSupportFragmentManager().findFragmentById(R.id.fragment_me);
            mFragments[5] = getSupportFragmentManager().findFragmentById(R.id.fragment_game);
        }
        mIndicator.setIndicator(whichIsDefault);
        if(whichIsDefault>3){
            showFragment(0);
        }else {
            showFragment(whichIsDefault);
        }
        if (whichIsDefault==0||whichIsDefault==1) {
            titleMain.setVisibility(View.VISIBLE);
        }else {
            titleMain.setVisibility(View.GONE);
        }
        mIndicator.setOnIndicateListener(new FragmentIndicator.OnIndicateListener() {
            @Override
            public void onIndicate(View v, int which) {
                // A tap on the tab already selected is ignored, except for the dial tab, where a
                // repeat tap toggles the keyboard. Unlike the initial setup, tab 1 hides the title
                // bar here.
                if (which != indicator || which == 0) {
                    if (which == 0) {
                        titleMain.setVisibility(View.VISIBLE);
                    } else {
                        titleMain.setVisibility(View.GONE);
                    }

                    boolean isopen = CzUserConfig.getDataBoolean(mContext, "jkey_keybord_is_show",true);
                    CustomLog.i("","isopen="+isopen+"-----上次选中是curIndicator："+GlobalVariables.curIndicator+"-----本次选中是which："+which);

                    showFragment(which);

                    if (which == 0) {
                        inittitlebar();
                        CzDialFragment df = (CzDialFragment) mFragments[0];

                        // When the user is already on the dial tab, the tab icon is updated
                        // through the handler and the edit field is cleared with the inverse of
                        // the stored keyboard state. Coming from another tab, the keyboard is
                        // forced open.
                        if (GlobalVariables.curIndicator == 0) {//在拨号键盘时
                            titleBarIndex = 0;
                            setTabImageFouse(isopen);
                            df.clearEdit(isopen?false:true,indicator);
                        }else{//不在拨号键盘时，点击拨号tab，显示键盘上滑
                            mIndicator.setTabImageFouse(true);
                            df.openOrCloseKeyboard(true);
                        }
                        MobclickAgent.onEvent(mContext, "DialClick");
                    } else if (which == 2) {

                        // Opening the found tab clears both its red dot and the saved flag, so
                        // init will not show the dot again.
                        mIndicator.isShowFoundRedHot(false, "");
                        CzUserConfig.setData(mContext, "JKEY_BOTTOM_FOUND", false);
                        MobclickAgent.onEvent(mContext, "FoundClick");
                    } else if (which == 3) {

                        if (mIndicator.isCall) {
                            mIndicator.isCallShow(false);
                        }

                        // A sign-in URL shorter than 5 characters clears the sign red flag. The
                        // me-tab dot stays on if the sign flag is set, or if the message flag is
                        // set and at least one rich message is held.
                        String signinUrl = CzUserConfig.getDataString(mContext, "JKEY_SIGNIN_URL");
                        if (signinUrl.length()<5) {
                            CzUserConfig.setData(mContext, "JKEY_BOTTOM_SIGN", false);
                        }
                        boolean isSignRed = CzUserConfig.getDataBoolean(mContext, "JKEY_BOTTOM_SIGN", false);
                        boolean isMsgRed = CzUserConfig.getDataBoolean(mContext, "jkey_show_message_me", false) && CzRichMessage.RICH_MSG_CONTENTLIST.size() > 0;
                        CzUserConfig.setData(mContext, "JKEY_SIGNIN_FLAG_TEXT", "");
                        if (isSignRed||isMsgRed) {
                            mIndicator.isShowMeRedHot(true, "");
                        } else {
                            mIndicator.isShowMeRedHot(false, "");
                        }
                        MobclickAgent.onEvent(mContext, "MeClick");
                    } else if (which == 4) {
                        MobclickAgent.onEvent(mContext, "MifiClick");
                    }
                    // Both copies are updated only after handling, so the next tap compares
                    // against this tab.
                    indicator = which;
                    GlobalVariables.curIndicator = which;
                }
            }
        });
    }

    /**
     * Called only while isDestoryed is false. Codes it does not handle are ignored.
     */
    private void myHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ID_UPDATE_TAB_FOUSE:
                Bundle bd = msg.getData();
                mIndicator.setTabText(bd.getBoolean("isopen", false));
                break;
            case MSG_UPDATE:
                UpdateDialog dialog = new UpdateDialog(mContext, true);
                dialog.setText(
                        CzUserConfig.getDataString(mContext, "JKey_new_version"),
                        CzUserConfig.getDataString(mContext, "JKey_UpgradeInfo"));
                dialog.show();
                break;
            case HTTP_ID_BASE:
                Bundle data = msg.getData();
                httpBack(data);
                break;
            default:
                break;
        }
    }


    /**
     * Each step has its own try, so a failure in the splash ad data does not stop the dial or
     * found ads from loading. This method runs again whenever an ads-config reply arrives.
     */
    private void initAd() {
        try {
            CzAdManager adManager = CzAdManager.getInstance();
            adManager.getAdData(CzUserConfig.getDataString(mContext, "jkey_splash_addata"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CzDialFragment diaFragment = (CzDialFragment) mFragments[0];
        try {
            diaFragment.initAd(CzUserConfig.getDataString(mContext, "jkey_dialpage_addata"));
        } catch (Exception e) {
            e.printStackTrace();
        }

         CzFoundFragment foundFragment = (CzFoundFragment) mFragments[2];
        try {
            foundFragment.initAd(CzUserConfig.getDataString(mContext, "jkey_addata_discover"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a reply flag to its follow-up. Auto update counts as on when the setting was never
     * stored. An upgrade check reached this way still passes through the conditions in upDate.
     */
    private void httpBack(Bundle data) {
        String flag = data.getString("flag");
        if ("action.actionAdsConfig".equals(flag)) {
            initAd();
        } else if ("/config/update".equals(flag)) {
            if (CzUserConfig.getDataBoolean(mContext, "jkey_open_autoupdate", true)) {
                upDate();
            }
        } else if ("/action/get_traffic_token".equals(flag)) {
            CzMeFragment fragment = (CzMeFragment) mFragments[3];
            fragment.setTraffic(true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
        // Another screen may have changed GlobalVariables.curIndicator while this one was paused,
        // so the tabs are re-applied from it.
        if (GlobalVariables.curIndicator != indicator) {
            setFragmentIndicator(GlobalVariables.curIndicator);
        }
        if (GlobalVariables.curIndicator == 0) {
            boolean isopen = CzUserConfig.getDataBoolean(this, "jkey_keybord_is_show",
                    true);
            mIndicator.setTabImageFouse(isopen);
            mIndicator.setTabText(isopen);
        }
        indicator = GlobalVariables.curIndicator;
        // Stored as whole minutes since the epoch: for example, 125,000 ms divided by 60,000 gives
        // 2.
        CzUserConfig.setData(mContext, "JKEY_HOME_TIMERECORD", System.currentTimeMillis() / (1000 * 60));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The update is posted instead of applied directly, so it runs in handler order after any
     * messages already queued.
     */
    public void setTabImageFouse(boolean isopen) {
        Message message = null;
        if (mHandler.obtainMessage() != null) {
            message = mHandler.obtainMessage();
        } else
            message = new Message();
        message.what = MSG_ID_UPDATE_TAB_FOUSE;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isopen", isopen);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }


    /**
     * which must be 0, 1, 2, 3 or 5, because slot 4 is null. All five fragments are hidden before
     * the chosen one is shown. commitAllowingStateLoss lets the switch happen even after the state
     * has been saved, accepting that the change may be lost.
     */
    public void showFragment(int which) {
        showFragmentPosition = which;
        getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1])
                .hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[5]).show(mFragments[which])
                .commitAllowingStateLoss();
    }

    /**
     * Back is always consumed, so one press never closes the screen. The whole app exits only when
     * CzUtil.isFastDoubleClick reports a quick second press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (CzUtil.isFastDoubleClick()) {
                CzApplication.getInstance().exit();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

    /**
     * Closing the bulletin triggers a config-update request. Its "/config/update" reply reaches
     * httpBack and can lead to upDate.
     */
    public void showSystemDialog(CzRichMsgContentItem msgContentItem, CzRichMsgItem richMsgItem) {
        Dialog system_dialog = new BulletinDialog(mContext,
                msgContentItem, richMsgItem);
        system_dialog.setCanceledOnTouchOutside(true);
        system_dialog.show();
        system_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                CzHttpControl.getInstance(mContext).getUpDate(mHandler);
            }
        });
    }

    /**
     * Daily quota for upgrade prompts. With a limit of 2, the first two checks on the same day
     * raise the stored count to 1 and then 2 and return true; the third returns false. On a new
     * day the count is reset and the check returns true with a stored count of 1. A non-numeric
     * stored limit makes parseInt throw NumberFormatException.
     */
    public boolean isNeedupgradeForTipsNumber() {
        boolean retun = false;

        int temp = 0;
        int needTipsNum = Integer.parseInt(CzUserConfig.getDataString(mContext, "jkey_upgradetipsnumber"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(new Date());
        String upgrade_day = CzUserConfig.getDataString(mContext, "jkey_upgrade_day");
        // On the very first check, today is stored so the comparison below treats it as the same
        // day.
        if (upgrade_day.length() == 0) {
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            String lastDate = simpleDateFormat2.format(new Date());
            CzUserConfig.setData(mContext, "jkey_upgrade_day", lastDate);
            upgrade_day = lastDate;
        }
        if (!date.equals(upgrade_day)) {
            SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
            String lastDate = simpleDateFormat3.format(new Date());
            CzUserConfig.setData(mContext, "jkey_upgrade_day", lastDate);
            CzUserConfig.setData(mContext, "jkey_upgradecurrenttipsnumber", 0);


        } else {
            temp = CzUserConfig.getDataInt(mContext, "jkey_upgradecurrenttipsnumber");

        }
        if (temp < needTipsNum) {
            CzUserConfig.setData(mContext, "jkey_upgradecurrenttipsnumber", temp + 1);
            retun = true;
        }
        return retun;
    }


    private void inittitlebar() {
        titleMain = (LinearLayout) findViewById(R.id.title_main);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super so any handler message delivered afterwards is skipped.
        isDestoryed = true;
        super.onDestroy();
    }

    public void initFloatBallPosition() {
        // Multiplying before dividing avoids integer truncation: 1920 × 5 / 6 = 1600 pixels,
        // whereas 5 / 6 alone would give 0.
        int toTopDistance = getResources().getDisplayMetrics().heightPixels * 5 / 6;
        DYPromoteOpenApi.get().setFloatBallDefaultLocation(this, FloatBallPos.LEFT, toTopDistance);
    }
}
