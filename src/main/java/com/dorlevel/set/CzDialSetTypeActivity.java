/*
 * Lets the user pick one of five dial modes, each stored as a string code "0" to "4" under
 * CzUserConfig.JKEY_CALLBACK_TYPE. On creation the stored code, or DfineAction.CALL_DEFAULT_TYPE
 * when none is stored, selects the initial tick. Each row click writes its code, reads it back and
 * passes it to setcheck. setcheck ticks the matching icon and hands the stored type to
 * CzCallUtil.setCallType.
 */
package com.dorlevel.set;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.util.CzCallUtil;
import com.quadalor.R;

/**
 * 拨打通话方式设置类
 */
public class CzDialSetTypeActivity extends CzBaseActivity implements View.OnClickListener {

    private RelativeLayout callBackLayout;

    private RelativeLayout callAutoLayout;

    private RelativeLayout calldirectTypeLayout;

    private RelativeLayout callmanualTypeLayout;

    private RelativeLayout safecallTypeLayout;

    /**
     * Slot i must hold the tick icon for the row that stores code i, because setcheck matches
     * codes to slots by index.
     */
    private ImageView callCheckedImgs[] = new ImageView[5];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentMyView(R.layout.cz_dialtype_set);

        mTitleTextView.setText(resource.getString(R.string.dial_set_tv));
        showLeftNavaBtn(R.drawable.cz_back_selecter);
        setTheBackgroundColor(resource.getColor(R.color.cz_gray));
        // Must run after setContentMyView, since initView looks up views in the inflated layout.
        initView();
    }

    /** 初始化布局，设置点击事件 */
    private void initView() {
        callBackLayout = (RelativeLayout) findViewById(R.id.callback_type_layout);
        callAutoLayout = (RelativeLayout) findViewById(R.id.callauto_type_layout);
        calldirectTypeLayout = (RelativeLayout) findViewById(R.id.calldirect_type_layout);
        callmanualTypeLayout = (RelativeLayout) findViewById(R.id.callmanual_type_layout);
        safecallTypeLayout = (RelativeLayout) findViewById(R.id.safecall_type_layout);
        callCheckedImgs[0] = (ImageView) findViewById(R.id.callback_img);
        callCheckedImgs[1] = (ImageView) findViewById(R.id.calldirect_img);
        callCheckedImgs[2] = (ImageView) findViewById(R.id.callauto_img);
        callCheckedImgs[3] = (ImageView) findViewById(R.id.callmanual_img);
        // Slot order follows the stored codes, not the field order: direct is code 1 and auto is
        // code 2, matching the values written in onClick.
        callCheckedImgs[4] = (ImageView) findViewById(R.id.safecall_img);
        callBackLayout.setOnClickListener(this);
        callAutoLayout.setOnClickListener(this);
        calldirectTypeLayout.setOnClickListener(this);
        callmanualTypeLayout.setOnClickListener(this);
        safecallTypeLayout.setOnClickListener(this);
        setcheck(CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_CALLBACK_TYPE, DfineAction.CALL_DEFAULT_TYPE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.safecall_type_layout:
                CzUserConfig.setData(mContext, CzUserConfig.JKEY_CALLBACK_TYPE, "4");
                // Reads the value back from CzUserConfig rather than passing the literal, so the
                // ticks and call type follow what was saved.
                setcheck(CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_CALLBACK_TYPE));
                break;
            case R.id.callback_type_layout:
                CzUserConfig.setData(mContext, CzUserConfig.JKEY_CALLBACK_TYPE, "0");
                setcheck(CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_CALLBACK_TYPE));
                break;
            case R.id.calldirect_type_layout:
                CzUserConfig.setData(mContext, CzUserConfig.JKEY_CALLBACK_TYPE, "1");
                setcheck(CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_CALLBACK_TYPE));
                break;
            case R.id.callauto_type_layout:
                CzUserConfig.setData(mContext, CzUserConfig.JKEY_CALLBACK_TYPE, "2");
                setcheck(CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_CALLBACK_TYPE));
                break;
            case R.id.callmanual_type_layout:
                CzUserConfig.setData(mContext, CzUserConfig.JKEY_CALLBACK_TYPE, "3");
                setcheck(CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_CALLBACK_TYPE));
                break;
        }

    }

    /** 根据CzUserConfig缓存中记录的type值，设置选中的单选按钮 */
    private void setcheck(String type) {
        // The loop runs over all five slots, so exactly one icon is ticked when type is "0" to
        // "4". None is ticked for any other value, including null, since equals(null) is false.
        int len = callCheckedImgs.length;
        for (int i = 0; i < len; i++) {
            // Codes are stored as strings, so i is turned into text before comparing; with type
            // "2" only slot 2, the auto icon, is ticked.
            String index = "" + i;
            if (index.equals(type)) {
                callCheckedImgs[i].setImageResource(R.drawable.dial_set_checked);
            } else {
                // Resetting every other slot clears the previous selection, because icons are
                // never cleared anywhere else.
                callCheckedImgs[i].setImageResource(R.drawable.dial_set_check);
            }
        }

        /** 按缓存中记录的type值设置拨打方式 */
        CzCallUtil.setCallType(mContext, CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_CALLBACK_TYPE,
                getResources().getString(R.string.call_default_type)));
    }

}
