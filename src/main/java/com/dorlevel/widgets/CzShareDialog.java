/*
 * Shows a share sheet pinned to the bottom quarter of the screen, whose four share targets forward
 * to a CzShareManager built from the same map that is passed to the constructor. Each click first
 * checks that map: when it is null, every button, the wait button included, only shows an error
 * toast. The dialog is also registered as a WeChat SDK event handler, ignoring requests and
 * toasting the error code of each response.
 */
package com.dorlevel.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.util.CzShareManager;
import com.quadalor.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

public class CzShareDialog extends Dialog implements
        android.view.View.OnClickListener, IWXAPIEventHandler {

    private Context mContext;
    private Animation mTranslateAnimation;
    private View v;
    private HashMap<String, String> shareMap;
    private CzShareManager shareManager;

    public CzShareDialog(final Context context,
            HashMap<String, String> shareMap) {
        super(context, R.style.CommonDialogStyle);
        // The view is inflated before initView runs so that its child click listeners are attached
        // before it becomes the content view.
        v = View.inflate(context,
                R.layout.invite_dlog, null);
        this.mContext = context;
        this.shareManager = new CzShareManager(context, shareMap);
        this.shareMap = shareMap;
        initView(context);
    }

    private void initView(Context context) {
        v.findViewById(R.id.tv_message).setOnClickListener(this);
        v.findViewById(R.id.tv_weixin).setOnClickListener(this);
        v.findViewById(R.id.tv_friends).setOnClickListener(this);
        v.findViewById(R.id.tv_qq).setOnClickListener(this);
        v.findViewById(R.id.btn_wait).setOnClickListener(this);

        setContentView(v);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window dialogWindow = this.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With TOP gravity, lp.y is an offset from the top of the screen: for a stored height of
        // 1600, y is 1600 - 400 = 1200 and the window is 400 tall, so it fills the last quarter.
        dialogWindow.setGravity(Gravity.TOP);
        lp.x = 0;
        lp.y = GlobalVariables.height - GlobalVariables.height / 4;
        lp.width = GlobalVariables.width;
        lp.height = GlobalVariables.height / 4;
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);

        mTranslateAnimation = new TranslateAnimation(0, 0,
                GlobalVariables.height, 0);
        mTranslateAnimation.setDuration(500);
    }

    @Override
    public void onClick(View v) {
        // This check runs before the switch, so a null map also blocks the wait button from
        // dismissing the dialog.
        if (shareMap == null) {
            Toast.makeText(mContext, DfineAction.RES.getString(R.string.share_errer_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
        case R.id.tv_message:
            shareManager.smsShare("");
            break;

        case R.id.tv_weixin:
            shareManager.wxShare();
            break;

        case R.id.tv_friends:
            shareManager.wxqShare();
            break;

        case R.id.tv_qq:
            shareManager.qqShare();
            break;

        // Only this case closes the dialog; the share cases leave it open after handing off to the
        // manager.
        case R.id.btn_wait:
            dismiss();
            break;
        default:
            break;
        }
    }

    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp resp) {
        
        // Runs for every response whatever its errCode, appending the numeric code to the failure
        // text.
        Toast.makeText(getContext(), "分享失败" + resp.errCode, Toast.LENGTH_LONG).show();
    }
}
