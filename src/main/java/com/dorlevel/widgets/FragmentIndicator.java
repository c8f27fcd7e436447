/*
 * A bottom tab bar that inflates its own layout and reads stored config to decide whether the mifi
 * and game tabs appear and what they are titled. Tab clicks go through onClick, which logs an
 * analytics event, passes the tab index (0, 1, 2, 3 or 5) to the OnIndicateListener and then calls
 * setIndicator with the same index to recolor labels and swap icons. isCallShow switches between
 * call mode, which shows the call button and hides most tabs, and normal mode. setTabText,
 * setTabImage and setTabImageFouse change only the dial tab's icon and label, and the two red-hot
 * methods show either a dot or a text badge. setOnIndicateListener must be called before any tab
 * is clicked, because onClick calls the listener without checking it.
 */
package com.dorlevel.widgets;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.fragment.CzDialFragment;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.util.CzUtil;
import com.dorlevel.util.SchemeUtil;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

public class FragmentIndicator extends LinearLayout implements View.OnClickListener {
    /**
     * Tab icons plus the two badge dots; each tab icon is paired with a label in the TextView
     * field below.
     */
    private ImageView vs_keyborad_imagview, cz_game_imagview,
            vs_recharge_imagview, vs_me_imagview, vs_mifi_imagview,
            meRedImg, foundRedImg;
    private TextView vs_keyborad_tv, cz_game_tv, vs_recharge_tv,
            vs_me_tv, vs_mifi_tv, vsMeRedText, vsFoundRedText;
    private RelativeLayout cz_tp_dial, cz_tp_game, tp_reg_layout,
            tp_me_layout, tp_mifi_layout;
    private LinearLayout callBtn;
    private Context mContext;
    /**
     * Loaded once in initView with a linear interpolator and fillAfter, so the dial icon stays at
     * the animation's end position until clearAnimation is called.
     */
    private Animation animDown = null;
    private Animation animUp = null;
    /**
     * True only after isCallShow(true) and until the next isCallShow(false).
     */
    public boolean isCall = false;
    /**
     * isMifiShow is read again in isCallShow(false), while isGameShow is read only once in
     * initView.
     */
    private boolean isMifiShow = false;
    private boolean isGameShow = false;

    /**
     * Only the two-argument constructor is public, so creating the view from XML goes through it.
     */
    @SuppressWarnings("unused")
    private FragmentIndicator(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public FragmentIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
     * which is why the findViewById calls below resolve on this.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.framement_tab_layout, this, true);
        cz_tp_dial = (RelativeLayout) findViewById(R.id.cz_tp_dial);
        vs_keyborad_imagview = (ImageView) findViewById(R.id.vs_keyborad_imagview);
        vs_keyborad_tv = (TextView) findViewById(R.id.vs_keyborad_tv);
        cz_tp_game = (RelativeLayout) findViewById(R.id.cz_tp_game);
        cz_game_imagview = (ImageView) findViewById(R.id.vs_game_imagview);
        cz_game_tv = (TextView) findViewById(R.id.vs_game_tv);
        tp_reg_layout = (RelativeLayout) findViewById(R.id.cz_tp_recharge);
        vs_recharge_imagview = (ImageView) findViewById(R.id.vs_recharge_imagview);
        vs_recharge_tv = (TextView) findViewById(R.id.vs_found_tv);
        tp_me_layout = (RelativeLayout) findViewById(R.id.cz_tp_me);
        vs_me_imagview = (ImageView) findViewById(R.id.vs_me_imagview);
        vs_me_tv = (TextView) findViewById(R.id.vs_me_tv);
        meRedImg = (ImageView) findViewById(R.id.me_red_img);
        vsMeRedText = (TextView) findViewById(R.id.vs_me_red_text);
        callBtn = (LinearLayout) findViewById(R.id.btn_bottom_call);
        vsFoundRedText = (TextView) findViewById(R.id.vs_found_red_text);
        foundRedImg = (ImageView) findViewById(R.id.found_red_img);
        tp_mifi_layout = (RelativeLayout) findViewById(R.id.cz_tp_indiana);
        vs_mifi_imagview = (ImageView) findViewById(R.id.vs_mifi_imagview);
        vs_mifi_tv = (TextView) findViewById(R.id.vs_mifi_tv);
        // The mifi tab shows only when the stored value is exactly "yes"; the comparison is
        // case-sensitive, so "Yes" hides it.
        isMifiShow = CzUserConfig.getDataString(mContext, "JKEY_MIFI_SHOW").equals("yes");
        String mifiTitle = CzUserConfig.getDataString(mContext, "JKEY_MIFI_TITLE");
        // The stored title replaces the layout's text only when it is non-empty.
        if (!TextUtils.isEmpty(mifiTitle)) {
            vs_mifi_tv.setText(mifiTitle);
        }
        // 获取游戏配置
        Bundle gameBun = SchemeUtil.jsonToBundle(
                CzUserConfig.getDataString(mContext, "JKEY_GAME_CONFIG"));
        // If the stored JSON yields no Bundle, isGameShow stays false and the game tab keeps its
        // layout name.
        if (gameBun != null) {
            // Comparing from the literal side means a missing "show" key (null) gives false rather
            // than throwing.
            isGameShow = "true".equals(gameBun.getString("show"));
            String czGameName = gameBun.getString("name");
            if (!TextUtils.isEmpty(czGameName)) {
                cz_game_tv.setText(czGameName);
            }
        }
        if (isMifiShow) {
            tp_mifi_layout.setVisibility(VISIBLE);
        } else {
            tp_mifi_layout.setVisibility(GONE);
        }
        if (isGameShow) {
            cz_tp_game.setVisibility(VISIBLE);
        } else {
            cz_tp_game.setVisibility(GONE);
        }
        // Six views share this listener, and onClick tells them apart by view id.
        cz_tp_dial.setOnClickListener(this);
        cz_tp_game.setOnClickListener(this);
        tp_reg_layout.setOnClickListener(this);
        tp_me_layout.setOnClickListener(this);
        callBtn.setOnClickListener(this);
        tp_mifi_layout.setOnClickListener(this);
        animDown = AnimationUtils.loadAnimation(mContext,
                R.anim.call_tab_logo_anim_down);
        LinearInterpolator lin = new LinearInterpolator();
        animDown.setInterpolator(lin);
        animDown.setFillAfter(true);
        animUp = AnimationUtils.loadAnimation(mContext,
                R.anim.call_tab_logo_anim_up);
        LinearInterpolator linUp = new LinearInterpolator();
        animUp.setInterpolator(linUp);
        animUp.setFillAfter(true);
    }

    static TextView vs_mms_unread;

    /**
     * In call mode the recharge, mifi and game tabs are hidden while the me tab is left as it was.
     * Leaving call mode reads the mifi flag from config again, so a change stored since
     * construction takes effect, but it reuses the game flag cached in initView.
     */
    public void isCallShow(boolean bool) {
        if (bool) {
            callBtn.setVisibility(View.VISIBLE);
            tp_reg_layout.setVisibility(View.GONE);
            tp_mifi_layout.setVisibility(View.GONE);
            cz_tp_game.setVisibility(GONE);
            isCall = true;
        } else {

            callBtn.setVisibility(View.GONE);
            tp_reg_layout.setVisibility(View.VISIBLE);
            tp_me_layout.setVisibility(View.VISIBLE);
            isMifiShow = CzUserConfig.getDataString(mContext,
                    "JKEY_MIFI_SHOW").equals("yes");
            tp_mifi_layout.setVisibility(isMifiShow ? VISIBLE : GONE);
            cz_tp_game.setVisibility(isGameShow ? VISIBLE : GONE);
            isCall = false;
        }
    }

    /**
     * With bool false, the dot, the text and its container are all hidden. With bool true, text
     * that is blank after trim shows the plain dot: ("  ") gives a dot, while ("3") gives a text
     * badge "3" with its container. text must be non-null whenever bool is true, because trim is
     * called on it.
     */
    public void isShowMeRedHot(boolean bool, String text) {
        if (bool) {

            if (TextUtils.isEmpty(text.trim())) {
                meRedImg.setVisibility(View.VISIBLE);
                vsMeRedText.setVisibility(View.GONE);
                findViewById(R.id.me_red_textll).setVisibility(View.GONE);
            } else {
                meRedImg.setVisibility(View.GONE);
                vsMeRedText.setVisibility(View.VISIBLE);
                vsMeRedText.setText(text);
                findViewById(R.id.me_red_textll).setVisibility(View.VISIBLE);
            }
        } else {
            meRedImg.setVisibility(View.GONE);
            vsMeRedText.setVisibility(View.GONE);
            findViewById(R.id.me_red_textll).setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as isShowMeRedHot, applied to the found tab's dot, text and found_red_textll
     * container.
     */
    public void isShowFoundRedHot(boolean bool, String text) {
        if (bool) {
            if (TextUtils.isEmpty(text.trim())) {
                foundRedImg.setVisibility(View.VISIBLE);
                vsFoundRedText.setVisibility(View.GONE);
                findViewById(R.id.found_red_textll).setVisibility(View.GONE);
            } else {
                foundRedImg.setVisibility(View.GONE);
                vsFoundRedText.setVisibility(View.VISIBLE);
                findViewById(R.id.found_red_textll).setVisibility(View.VISIBLE);
                vsFoundRedText.setText(text);
            }

        } else {
            foundRedImg.setVisibility(View.GONE);
            vsFoundRedText.setVisibility(View.GONE);
            findViewById(R.id.found_red_textll).setVisibility(View.GONE);

        }
    }

    /**
     * true selects the ic_dial_normal icon and false the _down variant; the view's animation state
     * is left unchanged.
     */
    public void setTabImage(boolean isopen) {
        if (isopen) {
            vs_keyborad_imagview
                    .setImageResource(R.drawable.ic_dial_normal);
        } else {
            vs_keyborad_imagview
                    .setImageResource(R.drawable.ic_dial_normal_down);
        }

    }

    /**
     * Same choice as setTabImage, but uses the focused icons tinted with theme_color through
     * CzUtil.getTintDrawable.
     */
    public void setTabImageFouse(boolean isopen) {
        if (isopen) {
            vs_keyborad_imagview.setImageDrawable(CzUtil.getTintDrawable(
                    getContext(), R.drawable.ic_dial_focused,
                    R.color.theme_color));
        } else {
            vs_keyborad_imagview.setImageDrawable(CzUtil.getTintDrawable(
                    getContext(), R.drawable.ic_dial_focused_down,
                    R.color.theme_color));
        }

    }

    /**
     * true plays animDown with the first label and false plays animUp with the second; both
     * animations keep their end state because of fillAfter.
     */
    public void setTabText(boolean isopen) {
        if (isopen) {
            vs_keyborad_imagview.startAnimation(animDown);
            vs_keyborad_tv.setText("拨号");
        } else {
            vs_keyborad_imagview.startAnimation(animUp);
            vs_keyborad_tv.setText("最近通话");
        }
    }

    /**
     * Each handled index colors its own tab's label with theme_color and the other labels
     * text_gray, and resets the other tabs' icons to normal. Indices outside 0–3 and 5 (for
     * example 4) fall into default and change nothing. Case 0 leaves the dial icon for setTabImage
     * or setTabImageFouse to set, and no case changes the game tab's icon.
     */
    public void setIndicator(int which) {
        switch (which) {
            case 0:

                vs_recharge_imagview.setImageResource(R.drawable.ic_recharge);
                vs_me_imagview.setImageResource(R.drawable.ic_myself_normal);
                vs_keyborad_tv.setTextColor(mContext.getResources().getColor(
                        R.color.theme_color));
                cz_game_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_recharge_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_me_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_mifi_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_mifi_imagview
                        .setImageResource(R.drawable.ic_contacts_list_normal);
                break;

            case 1:
                // clearAnimation removes the fillAfter transform left by animDown or animUp before
                // the icon is reset.
                vs_keyborad_imagview.clearAnimation();
                vs_keyborad_imagview.setImageResource(R.drawable.ic_dial_normal_down);
                vs_recharge_imagview.setImageResource(R.drawable.ic_recharge);
                vs_keyborad_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                cz_game_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_recharge_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_me_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_me_imagview.setImageResource(R.drawable.ic_myself_normal);
                vs_mifi_tv.setTextColor(mContext.getResources().getColor(
                        R.color.theme_color));
                vs_mifi_imagview.setImageDrawable(CzUtil.getTintDrawable(
                        getContext(), R.drawable.ic_contacts_list_focused,
                        R.color.theme_color));
                break;
            case 2:
                vs_keyborad_imagview.clearAnimation();
                vs_keyborad_imagview.setImageResource(R.drawable.ic_dial_normal_down);
                vs_recharge_imagview.setImageDrawable(CzUtil.getTintDrawable(
                        getContext(), R.drawable.ic_recharge_focused,
                        R.color.theme_color));
                vs_me_imagview.setImageResource(R.drawable.ic_myself_normal);
                vs_keyborad_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                cz_game_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_recharge_tv.setTextColor(mContext.getResources().getColor(
                        R.color.theme_color));
                vs_me_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_mifi_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_mifi_imagview
                        .setImageResource(R.drawable.ic_contacts_list_normal);
                break;
            case 3:
                vs_keyborad_imagview.clearAnimation();
                vs_keyborad_imagview.setImageResource(R.drawable.ic_dial_normal_down);
                vs_recharge_imagview.setImageResource(R.drawable.ic_recharge);
                vs_keyborad_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                cz_game_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_recharge_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_me_tv.setTextColor(mContext.getResources().getColor(
                        R.color.theme_color));
                vs_me_imagview.setImageDrawable(CzUtil.getTintDrawable(
                        getContext(), R.drawable.ic_myself_focused,
                        R.color.theme_color));
                vs_mifi_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_mifi_imagview
                        .setImageResource(R.drawable.ic_contacts_list_normal);
                break;
            // Index 5 belongs to the game tab; onClick sends 5 for cz_tp_game.
            case 5:
                vs_keyborad_imagview.clearAnimation();
                vs_keyborad_imagview.setImageResource(R.drawable.ic_dial_normal_down);
                vs_recharge_imagview.setImageResource(R.drawable.ic_recharge);
                vs_keyborad_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                cz_game_tv.setTextColor(mContext.getResources().getColor(
                        R.color.theme_color));
                vs_recharge_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_me_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_me_imagview.setImageResource(R.drawable.ic_myself_normal);
                vs_mifi_tv.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                vs_mifi_imagview
                        .setImageResource(R.drawable.ic_contacts_list_normal);
                break;
            default:
                break;
        }
    }

    /**
     * onClick calls this without a null check, so it must be set before the first tab click.
     */
    private OnIndicateListener mOnIndicateListener;

    public void setOnIndicateListener(OnIndicateListener listener) {
        mOnIndicateListener = listener;
    }

    /**
     * which is the same tab index that onClick then passes to setIndicator.
     */
    public interface OnIndicateListener {
        public void onIndicate(View v, int which);
    }

    /**
     * Tabs notify the listener before updating their own highlight. The call button neither
     * notifies the listener nor changes the highlight.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cz_tp_dial:
                MobclickAgent.onEvent(mContext, "DialClick");
                mOnIndicateListener.onIndicate(v, 0);
                setIndicator(0);
                break;
            case R.id.btn_bottom_call:
                // The call is forwarded only when the hosting context is CzMainActivity. The cast
                // below requires mFragments[0] to be a CzDialFragment, otherwise a
                // ClassCastException is thrown.
                if(getContext() instanceof CzMainActivity) {
                    CzMainActivity activity = (CzMainActivity)getContext();
                    CzDialFragment cf = (CzDialFragment) activity.mFragments[0];
                    cf.callPhone();
                }
                break;
            case R.id.cz_tp_indiana:

                MobclickAgent.onEvent(mContext, "IndianaClick");
                mOnIndicateListener.onIndicate(v, 1);
                setIndicator(1);
                break;
            case R.id.cz_tp_game:

                // The game tab logs the "ContactClick" event.
                MobclickAgent.onEvent(mContext, "ContactClick");
                mOnIndicateListener.onIndicate(v, 5);
                setIndicator(5);
                break;
            case R.id.cz_tp_recharge:
                MobclickAgent.onEvent(mContext, "RechargeClick");
                mOnIndicateListener.onIndicate(v, 2);
                setIndicator(2);
                break;
            case R.id.cz_tp_me:
                MobclickAgent.onEvent(mContext, "MeClick");
                mOnIndicateListener.onIndicate(v, 3);
                setIndicator(3);
                break;
        }
    }
}
