/*
 * Shows a dialog pinned to the top of the screen in which the user picks one of up to five dial
 * modes, saved as a string code "0" to "4" under CzUserConfig.JKEY_CALLBACK_TYPE. The constructor
 * builds the view, marks the row that matches the stored code, and sizes the window. Each row tap
 * goes through checkView. That method resets every check image, marks the tapped one, logs an
 * analytics event and stores the new code. It then posts a CALL_TYPESET_FLAG message with a label
 * to the caller's Handler and cancels the dialog.
 */
package com.dorlevel.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

public class CallSetDialog extends Dialog implements View.OnClickListener {

    /**
     * Value placed in Message.what so the owner's Handler can tell a mode change from its other
     * messages; 0x48 is 72.
     */
    public static final int CALL_TYPESET_FLAG = 0x48;

    /**
     * Receives one message per selection, including the one checkView sends while the dialog is
     * being set up.
     */
    private Handler mHandler;
    private ImageView rbCallBack;
    private ImageView rbCallSoft;
    private ImageView rbCallCan;
    private ImageView rbCallHand;
    private ImageView rbCallSafe;
    private LinearLayout rbCallBackLayout;
    private LinearLayout rbCallSoftLayout;
    private LinearLayout rbCallCanLayout;
    private LinearLayout rbCallHandLayout;
    private LinearLayout rbSafebackLayout;
    private Context mContext = null;

    /**
     * initView runs from the constructor, so the stored mode is read and marked once, when the
     * dialog is built, not each time it is shown.
     */
    public CallSetDialog(Context context, Handler mHandler) {
        super(context, R.style.CommonDialogStyle);
        mContext = context;
        this.mHandler = mHandler;

        initView();
    }

    /**
     * Inflates the layout, wires all five rows to onClick, hides the secure row unless
     * DfineAction.isSafeCall is set, then marks the saved mode. A stored value outside "0" to "4"
     * marks no row and sends no message.
     */
    private void initView(){
        View v = View.inflate(mContext, R.layout.kc_call_setting, null);

        TextView tv_text1 = (TextView) v.findViewById(R.id.tv_call_setting_content);
        TextView safetype_call_tv = (TextView) v.findViewById(R.id.safetype_call_tv);

        // Each label is HTML with two font colours, a dark main text and an orange suffix, which
        // Html.fromHtml turns into styled text.
        tv_text1.setText(Html.fromHtml("<font color='#212121'>智能拨打</font><font color='#fe5a18'> (省钱)</font>"));
        safetype_call_tv.setText(Html.fromHtml("<font color='#212121'>加密电话</font><font color='#fe5a18'> (推荐)</font>"));

        rbCallBack = (ImageView) v.findViewById(R.id.rb_call_back);
        rbCallSoft = (ImageView) v.findViewById(R.id.rb_call_soft);
        rbCallCan = (ImageView) v.findViewById(R.id.rb_call_can);
        rbCallHand = (ImageView) v.findViewById(R.id.rb_call_hand);
        rbCallSafe = (ImageView) v.findViewById(R.id.rb_call_safe);
        rbCallBackLayout = (LinearLayout) v.findViewById(R.id.rb_call_back_layout);
        rbCallSoftLayout = (LinearLayout) v.findViewById(R.id.rb_call_soft_layout);
        rbCallCanLayout = (LinearLayout) v.findViewById(R.id.rb_call_can_layout);
        rbCallHandLayout = (LinearLayout) v.findViewById(R.id.rb_call_hand_layout);
        rbSafebackLayout = (LinearLayout) v.findViewById(R.id.rb_call_safe_layout);
        rbCallBackLayout.setOnClickListener(this);
        rbCallSoftLayout.setOnClickListener(this);
        rbCallCanLayout.setOnClickListener(this);
        rbCallHandLayout.setOnClickListener(this);
        rbSafebackLayout.setOnClickListener(this);

        // When the flag is off the row is GONE, yet a stored code "4" still reaches
        // checkView(R.id.rb_call_safe_layout) below.
        if (DfineAction.isSafeCall){
            rbSafebackLayout.setVisibility(View.VISIBLE);
            rbCallSafe.setVisibility(View.VISIBLE);
        }else{
            rbSafebackLayout.setVisibility(View.GONE);
            rbCallSafe.setVisibility(View.GONE);
        }

        String dialType = CzUserConfig.getDataString(mContext,
                CzUserConfig.JKEY_CALLBACK_TYPE, DfineAction.CALL_DEFAULT_TYPE);
        // The event here records the mode in use when the dialog opens; checkView then logs its
        // own Rec_DialSet event, saves the same code again and posts it to mHandler.
        if("0".equals(dialType)){
            MobclickAgent.onEvent(mContext,"Dail_callType_callback");
            checkView(R.id.rb_call_back_layout);
        }else if("1".equals(dialType)){
            MobclickAgent.onEvent(mContext,"Dail_callType_callsoft");
            checkView(R.id.rb_call_soft_layout);
        }else if("2".equals(dialType)){
            MobclickAgent.onEvent(mContext,"Dail_callType_callcan");
            checkView(R.id.rb_call_can_layout);
        }else if("3".equals(dialType)){
            MobclickAgent.onEvent(mContext,"Dail_callType_callhand");
            checkView(R.id.rb_call_hand_layout);
        }else if("4".equals(dialType)){
            MobclickAgent.onEvent(mContext,"Dail_callType_callsafe");
            checkView(R.id.rb_call_safe_layout);
        }

        setContentView(v);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // The window sits at the top, 45dp down and 250dp tall, converted with
        // GlobalVariables.density; at density 2.0 that is y = 90 and height = 500 pixels, with the
        // full GlobalVariables.width across.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        lp.x = 0;
        lp.y = (int) (45* GlobalVariables.density); // 新位置Y坐标
        lp.width = GlobalVariables.width; // 宽度
        lp.height = (int) (250* GlobalVariables.density); // 高度

        lp.alpha = 1.0f; // 透明度
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // The id is one of the five row layouts, since only they register this listener.
        checkView(v.getId());
    }

    /**
     * Single path for marking a mode, used both at setup and on each tap, so storage, analytics
     * and the message stay in step.
     */
    private void checkView(int id){
        // Every check image is reset first so that afterwards only one row shows the tinted
        // checked drawable.
        rbCallBack.setImageResource(R.drawable.dial_set_check);
        rbCallSoft.setImageResource(R.drawable.dial_set_check);
        rbCallCan.setImageResource(R.drawable.dial_set_check);
        rbCallHand.setImageResource(R.drawable.dial_set_check);
        rbCallSafe.setImageResource(R.drawable.dial_set_check);

        // Stays empty if id matches no case; the message is still sent and the dialog still
        // cancelled.
        String msgStr = "";
        switch (id) {
            case R.id.rb_call_safe_layout:
                rbCallSafe.setImageDrawable(CzUtil.getTintDrawable(mContext, R.drawable.dial_set_checked, R.color.theme_color));
                MobclickAgent.onEvent(mContext,"Rec_DialSet_Safe");
                msgStr = DfineAction.RES.getString(R.string.call_dial_safe);
                CzUserConfig.setData(mContext, CzUserConfig.JKEY_CALLBACK_TYPE,"4");
                break;
            case R.id.rb_call_back_layout:
                rbCallBack.setImageDrawable(CzUtil.getTintDrawable(mContext, R.drawable.dial_set_checked, R.color.theme_color));
                MobclickAgent.onEvent(mContext,"Rec_DialSet_Back");
                CzUserConfig.setData(mContext, CzUserConfig.JKEY_CALLBACK_TYPE,"0");
                msgStr = DfineAction.RES.getString(R.string.manual_back);
                break;
            case R.id.rb_call_soft_layout:
                rbCallSoft.setImageDrawable(CzUtil.getTintDrawable(mContext, R.drawable.dial_set_checked, R.color.theme_color));
                MobclickAgent.onEvent(mContext,"Rec_DialSet_Direct");
                msgStr = DfineAction.RES.getString(R.string.manual_direct);
                CzUserConfig.setData(mContext, CzUserConfig.JKEY_CALLBACK_TYPE,"1");
                break;
            case R.id.rb_call_can_layout:
                rbCallCan.setImageDrawable(CzUtil.getTintDrawable(mContext, R.drawable.dial_set_checked, R.color.theme_color));
                MobclickAgent.onEvent(mContext,"Rec_DialSet_Intel");
                // This label is a literal, while the other cases read theirs from DfineAction.RES.
                msgStr = "智能";
                CzUserConfig.setData(mContext, CzUserConfig.JKEY_CALLBACK_TYPE,"2");
                break;
            case R.id.rb_call_hand_layout:
                rbCallHand.setImageDrawable(CzUtil.getTintDrawable(mContext, R.drawable.dial_set_checked, R.color.theme_color));
                MobclickAgent.onEvent(mContext,"Rec_DialSet_Manual");
                msgStr = DfineAction.RES.getString(R.string.call_dial_my);
                CzUserConfig.setData(mContext, CzUserConfig.JKEY_CALLBACK_TYPE,"3");
                break;

            default:
                break;
        }
        // The label travels in the Bundle under the key "msgStr", which the receiver must use to
        // read it.
        Message msg = new Message();
        Bundle bun = new Bundle();
        msg.what = CALL_TYPESET_FLAG;
        bun.putString("msgStr", msgStr);
        msg.setData(bun);
        mHandler.sendMessage(msg);
        // Closing right after each selection means one tap both saves the mode and dismisses the
        // dialog.
        cancel();
    }
}
