/*
 * Builds a centered modal prompt from the cz_recharge_dialog layout, sized from the screen
 * dimensions kept in GlobalVariables, showing a title, body text, an image and two action buttons.
 * The constructor inflates and sizes the window before it looks up the child views, so
 * setListener, setText and setIamge act on the views found then. The close icon always dismisses
 * the dialog, while the two buttons do nothing until setListener supplies their handlers.
 */
package com.dorlevel.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.dataprovider.GlobalVariables;
import com.quadalor.R;

public class CzRechargeDialog extends Dialog {

    private Context mContext;
    private Button noRechargeBtn, immediatelyRechargeBtn;
    private TextView dialogTitleTv, dialogStr;
    private ImageView rechargeDialogClose,rechargeDialogImg;

    /**
     * The context must be an Activity, because init casts it to reach the window manager, and any
     * other Context type makes that cast throw ClassCastException.
     */
    public CzRechargeDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        this.mContext = context;
        init();
    }

    private void init() {
        View v = View.inflate(mContext, R.layout.cz_recharge_dialog,
                null);
        setContentView(v);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window dialogWindow = getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Width is the full stored screen width and height is 70% of the stored height, truncated
        // to int; a stored height of 1920 gives 1344 pixels.
        lp.width = GlobalVariables.width;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.height = (int) (GlobalVariables.height * 0.7);
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);

        initView();
    }

    /**
     * These lookups search the content view set in init, so initView has to run after
     * setContentView or every lookup returns null.
     */
    private void initView() {
        noRechargeBtn = (Button) findViewById(R.id.no_recharge_btn);
        immediatelyRechargeBtn = (Button) findViewById(R.id.immediately_recharge_btn);

        dialogTitleTv = (TextView) findViewById(R.id.dialog_title_tv);
        dialogStr = (TextView) findViewById(R.id.dialog_str);
        rechargeDialogClose = (ImageView) findViewById(R.id.recharge_dialog_close);
        rechargeDialogImg = (ImageView) findViewById(R.id.recharge_dialog_img);
        
        rechargeDialogClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * okLis goes to the recharge-now button and noLis to the decline button; neither path
     * dismisses the dialog by itself.
     */
    public void setListener(View.OnClickListener okLis, View.OnClickListener noLis
            ) {
        immediatelyRechargeBtn.setOnClickListener(okLis);
        noRechargeBtn.setOnClickListener(noLis);
    }
    /**
     * 设置文字
     * @param title 表头
     * @param str 内容
     */
    public void setText (String title, String str){
        dialogTitleTv.setText(title);
        dialogStr.setText(str);
    }
    /**
     * 设置图片
     * @param resId 资源Id
     */
    public void setIamge (int resId) {
        rechargeDialogImg.setImageResource(resId);
    }
}
