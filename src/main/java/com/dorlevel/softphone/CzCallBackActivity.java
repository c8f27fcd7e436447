/*
 * Callback-waiting screen that sends a callback request and a balance query as soon as it is
 * created, then shows an optional ad while waiting. initData reads the number, name and location
 * from the intent extras before initView, which uses the name and picks the first configured ad
 * item. A "gdt" provider loads a native express ad into the container, while any other provider
 * shows an image. Replies from the HTTP requests arrive as Messages in handleBaseMessage: a
 * login-ok reply writes a call-log entry, and failure replies show their reason and schedule
 * CLOSE_PAGE. The page also closes after a timeout and whenever it stops, so it does not stay open
 * in the background.
 */
package com.dorlevel.softphone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.logic.CzCallBackLogic;
import com.dorlevel.item.CzAdConfigItem;
import com.dorlevel.item.CzCallLogItem;
import com.dorlevel.me.CzChangePhoneActivity;
import com.dorlevel.util.CzAdManager;
import com.dorlevel.util.CzCallUtil;
import com.quadalor.R;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 回拨等待页面：发起回拨请求，并展示等待广告
 */
public class CzCallBackActivity extends CzBaseActivity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {

    /**
     * Overwritten by getStringExtra in initData and may become null if the extra is absent; the
     * empty string only holds until then.
     */
    private String callNumber = "";

    private String callName = "";

    private String callLocal = "";

    private TextView isCallingTv;

    private TextView callbackNameTv;

    private TextView callbackPromtInfo;

    /**
     * Only one of the two close controls is visible at a time; initAd picks which one from
     * adItem.adlevel.
     */
    private View adCallbackBtn, callbackBtn;

    private View adCallbackRl;

    protected AQuery $;

    private ViewGroup callbackAdContainer;

    private NativeExpressAD nativeExpressAD;

    /**
     * Holds the ad view currently on screen. It is destroyed when replaced in onADLoaded, when
     * clicked, and in onDestroy.
     */
    private NativeExpressADView nativeExpressADView;


    private String nativeId;

    /**
     * Stays null when no waiting ad is configured; onResume and initView both branch on that.
     */
    private CzAdConfigItem adItem;

    private ImageView adImg;

    /** 关闭页面的消息 */
    private final int CLOSE_PAGE = 68;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Hardware acceleration is requested only on API 11 and above. Any exception is
            // swallowed so the layout is still set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        setContentMyView(R.layout.cz_callback_layout);
        setTitleGone();
        // Order matters: initView uses callName and callNumber, which initData fills.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        callNumber = intent.getStringExtra("callNumber");
        callName = intent.getStringExtra("callName");
        callLocal = intent.getStringExtra("localName");
        // Sent on every creation of the activity, so recreating it sends another callback request.
        playCall(callNumber);// 拨打
        balance();// 查询用户余额
    }


    private void initView() {

        callbackNameTv = (TextView) findViewById(R.id.callback_name_tv);
        isCallingTv = (TextView) findViewById(R.id.is_calling);
        callbackPromtInfo = (TextView) findViewById(R.id.callback_promt_info);
        callbackBtn = findViewById(R.id.callback_btn);

        adCallbackBtn = findViewById(R.id.ad_callback_btn);
        callbackAdContainer = (ViewGroup) findViewById(R.id.callback_ad_container);
        adImg = (ImageView) findViewById(R.id.callback_ad_img);
        adCallbackRl = findViewById(R.id.ad_callback_rl);
        adImg.setOnClickListener(this);
        callbackBtn.setOnClickListener(this);
        // An empty or null name falls back to the number for both display and the later call log.
        if (TextUtils.isEmpty(callName)) {
            callName = callNumber;
        }
        callbackNameTv.setText(callName);
        String dailWaitAdStr = CzUserConfig.getDataString(mContext, "JKEY_DIAL_WAITING_AD");
        Log.e("CzCallBackActivity", "dailWaitAdStr===========================" + dailWaitAdStr);
        // Only the first entry of the parsed list is used; further items are ignored.
        ArrayList<CzAdConfigItem> adlist = CzAdManager.getInstance().getAdData(dailWaitAdStr);
        Log.e("CzCallBackActivity", "adlist===========================" + adlist);
        if (adlist != null && adlist.size() > 0) {
            adItem = adlist.get(0);
        }
        if (adItem != null) {
            initAd();
            adCallbackRl.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the ad area's space in the layout, unlike GONE.
            adCallbackRl.setVisibility(View.INVISIBLE);
        }
    }

    private void initAd() {
        // An empty adId falls back to the native ad id from resources.
        if (TextUtils.isEmpty(adItem.adId)) {
            nativeId = DfineAction.RES.getString(R.string.gdt_nativeid);
        } else {
            nativeId = adItem.adId;
        }
        // The exact, case-sensitive value "gdt" selects the SDK ad; any other provider, including
        // null, shows the image ad.
        if ("gdt".equals(adItem.adprovider)) {
            callbackAdContainer.setVisibility(View.VISIBLE);
            adImg.setVisibility(View.GONE);
            loadAD();
        } else {
            callbackAdContainer.setVisibility(View.GONE);
            adImg.setVisibility(View.VISIBLE);
            CzAdManager.getInstance().initImageView(mContext, adImg, adItem.img);
        }
        // With adlevel 2 the plain close button is hidden. As a result, onResume sets no
        // auto-close timer, and an ad click closes the page.
        if (adItem.adlevel == 2) {
            adCallbackBtn.setVisibility(View.VISIBLE);
            callbackBtn.setVisibility(View.GONE);
        } else {
            adCallbackBtn.setVisibility(View.GONE);
            callbackBtn.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the screen never returns after going to the background.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
        // Every resume without an adlevel-2 ad schedules another 15 s CLOSE_PAGE, so the page
        // closes at most 15 s after the first resume.
        if (adItem == null || adItem.adlevel != 2) {
            mBaseHandler.sendEmptyMessageDelayed(CLOSE_PAGE, 15000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        // msg.getData() supplies a Bundle even without extras, but "reason" may be absent, so
        // reson and the texts below can be null.
        Bundle bun = msg.getData();
        String reson = bun.getString("reason");
        switch (msg.what) {
            case CzCallBackLogic.MSG_CALLBACK_MONERY:
                isCallingTv.setText(bun.getString("reason"));
                callbackPromtInfo.setVisibility(View.GONE);
                // The failure reason replaces the status text, the prompt is hidden, and the page
                // closes 3 s later.
                mBaseHandler.sendEmptyMessageDelayed(CLOSE_PAGE, 3000);
                break;
            case R.id.callback_ad_img:
                CzAdManager.getInstance().adTojump(adItem, mContext);
                break;
            case CzCallBackLogic.MSG_CALLBACK_NO_BIND:
                // Both buttons finish the page; only Yes first opens the screen for changing the
                // bound phone.
                CzDialogManager.getInstance().showYesNoDialog(mContext, R.string.prompt, reson, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goActivity(mContext, CzChangePhoneActivity.class);
                        dialog.dismiss();
                        finish();
                    }

                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
            case CzBaseLogic.SHOW_FAIL_MESSAGE:
                isCallingTv.setText(bun.getString("reason"));
                callbackPromtInfo.setVisibility(View.GONE);
                mBaseHandler.sendEmptyMessageDelayed(CLOSE_PAGE, 3000);
                break;
            case CzBaseLogic.SHOW_NOENET_MESSAGE:
                isCallingTv.setText(bun.getString("reason"));
                callbackPromtInfo.setVisibility(View.GONE);
                mBaseHandler.sendEmptyMessageDelayed(CLOSE_PAGE, 3000);
                break;
            case CLOSE_PAGE:
                finish();
                break;
            case CzCallBackLogic.MSG_LOGIN_OK:
                // The call-log entry is written only after this success reply, not when the
                // request is sent.
                addCallog();
                break;
        }
    }

    /** 发送拨打回拨，直拨请求(拨打回拨) */
    private void playCall(String callNumber) {
        Hashtable<String, String> bizparams = new Hashtable<String, String>();
        // The HTTP layer reads the dialled number from the "callee" key.
        bizparams.put("callee", callNumber);
        CzHttpControl.getInstance(mContext).Callback(bizparams, mBaseHandler);
    }

    /** 查询余额请求,提示 */
    private void balance() {
        CzHttpControl.getInstance(mContext).getBalance(mBaseHandler);
    }


    /** 添加通话记录 */
    private void addCallog() {
        CzCallLogItem callLogItem = new CzCallLogItem();
        if (TextUtils.isEmpty(callName)) {
            // Same fallback as in initView, kept here so the entry has a name even if initView was
            // bypassed.
            callLogItem.callName = callNumber;
        } else {
            callLogItem.callName = callName;
        }
        callLogItem.callNumber = callNumber;
        callLogItem.local = callLocal;
        // The timestamp is the moment the reply arrives, not when the call ends.
        callLogItem.calltimestamp = System.currentTimeMillis();
        // Duration is the fixed string "2", not a measured value.
        callLogItem.calltimelength = 2 + "";
        callLogItem.ctype = "2";// 拨出电话
        callLogItem.directCall = 2;

        // Exceptions from writing the log are printed and swallowed, so a failure here does not
        // affect the page.
        try {
            CzCallUtil.addCallLog(mContext, callLogItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callback_ad_img:
                CzAdManager.getInstance().adTojump(adItem, mContext);
                // The page closes after an ad click only when the plain close button is hidden,
                // i.e. for adlevel 2.
                if (callbackBtn.getVisibility() == View.GONE) {
                    finish();
                }
                break;
            case R.id.callback_btn:
                finish();
                break;
        }
    }

    /**
     * 广点通相关
     */
    public void loadAD() {
        // 1.初始化NativeExpressAD，传入推广位id
        nativeExpressAD = new NativeExpressAD(mContext, getMyADSize(), DfineAction.RES.getString(R.string.gdt_appid), nativeId, this);
        // 2.设置广告的视频播放策略
        nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());// 使用builder方式加载Option值
        /* 3.发起广告请求，收到广告数据后会回调 onADLoaded() 方法 */
        nativeExpressAD.loadAD(1);
    }

    /** 广告宽度占满父布局，高度自适应 */
    private ADSize getMyADSize() {
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        return new ADSize(w, h);
    }

    @Override
    public void onADClicked(NativeExpressADView arg0) {
        // The ad view is released on click. For adlevel 2 the page then closes, matching the
        // image-ad click path.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        if (callbackBtn.getVisibility() == View.GONE) {
            finish();
        }
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView arg0) {
    }

    @Override
    public void onADClosed(NativeExpressADView arg0) {
    }

    @Override
    public void onADExposure(NativeExpressADView arg0) {
    }

    @Override
    public void onADLeftApplication(NativeExpressADView arg0) {
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // The previous ad view is destroyed and the container cleared before adding the new one,
        // so at most one ad view is attached.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }

        if (callbackAdContainer.getVisibility() != View.VISIBLE) {
            callbackAdContainer.setVisibility(View.VISIBLE);
        }
        if (callbackAdContainer.getChildCount() > 0) {
            callbackAdContainer.removeAllViews();
        }
        Log.i("GDT", String.format("c,onADLoaded"));
        // Relies on the SDK delivering at least one view, since loadAD asked for exactly one.
        nativeExpressADView = adList.get(0);
        callbackAdContainer.addView(nativeExpressADView);
        nativeExpressADView.render();
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView arg0) {
    }

    @Override
    public void onNoAD(AdError arg0) {
    }

    @Override
    public void onRenderFail(NativeExpressADView arg0) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView arg0) {
    }

}
