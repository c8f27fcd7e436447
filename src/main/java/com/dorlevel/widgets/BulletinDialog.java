package com.dorlevel.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.item.CzRichMsgContentItem;
import com.dorlevel.item.CzRichMsgItem;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Dialog that shows one bulletin. It builds its whole view in the constructor, and clicks on the
 * image, the jump button and the close area all go to onClick.
 */
public class BulletinDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private TextView tv_bulletin_content3,tv_bulletin_title3,tv_bulletin_time_now3;
    private Button tv_bulletinbtn3;
    private RoundCornersImageView tv_bulletin_image3;
    private CzRichMsgContentItem kc;
    private ViewGroup closeGroup;
    private CzRichMsgItem richmsg;

    /**
     * init runs here, so both items must be non-null. context is cast to Activity in init and in
     * onClick, so callers must pass an Activity. kc supplies the title, summary, image URL and
     * jump target, and richmsg supplies the validity period.
     */
    public BulletinDialog(Context context, CzRichMsgContentItem kc, CzRichMsgItem richmsg) {
        super(context, R.style.CommonDialogStyle);
        this.kc = kc;
        this.richmsg = richmsg;
        this.context = context;
        init();

    }

    private void init() {
        View v = View.inflate(context, R.layout.bulletin_dialog, null);
        initView(v);
        setContentView(v);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;

        // Window size is taken from the stored screen size in GlobalVariables. For example, 1080
        // by 1920 gives a centered window of 864 by 1152 pixels.
        lp.width = (int) (GlobalVariables.width * 0.8);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.height = (int) (GlobalVariables.height*0.6);
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
    }

    private void initView(View v) {
        tv_bulletin_content3 = (TextView) v.findViewById(R.id.tv_bulletin_content3);
        tv_bulletin_title3 = (TextView) v.findViewById(R.id.tv_bulletin_title3);
        tv_bulletin_time_now3 = (TextView) v.findViewById(R.id.tv_bulletin_time_now3);
        tv_bulletinbtn3 = (Button) v.findViewById(R.id.tv_bulletinbtn_title3);
        tv_bulletin_image3 = (RoundCornersImageView) v.findViewById(R.id.tv_bulletin_image3);
        closeGroup = (ViewGroup) v.findViewById(R.id.close_dialog_rl);

        // The cast requires the image's parent in bulletin_dialog to be a LinearLayout. The image
        // keeps a 2.2 to 1 ratio: with width 1080 it becomes 864 wide and (int)(864 / 2.2) = 392
        // high.
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) tv_bulletin_image3.getLayoutParams();
        para.width = (int) (GlobalVariables.width * 0.8);
        para.height = (int) (para.width / 2.2);
        tv_bulletin_image3.setLayoutParams(para);

        closeGroup.setOnClickListener(this);
        tv_bulletin_image3.setOnClickListener(this);
        tv_bulletinbtn3.setOnClickListener(this);

        String jumpBtnTitle3 = kc.getJumpBtnTitle();
        // Both times pass through CzUtil.getDateFormat and are joined by 至 to show the validity
        // range.
        String timeStr = CzUtil.getDateFormat(richmsg.getEffectTime()) + "至"  + CzUtil.getDateFormat(richmsg.getValidTime());
        tv_bulletin_time_now3.setText(timeStr);//设置时间
        tv_bulletin_title3.setText(kc.getMsgTitle());//设置公告标题
        tv_bulletin_content3.setText(kc.getSummary());//设置公告内容

        String url = kc.getImgUrl();
        // Glide shows scan_mask while the URL loads. With an empty URL the same drawable is set
        // directly, so the image never stays blank.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.scan_mask)
                    .into(tv_bulletin_image3);
        }else {
            tv_bulletin_image3.setImageResource(R.drawable.scan_mask);
        }

        // With no jump title the button is removed from the layout, which leaves the image as the
        // only jump trigger.
        if(!TextUtils.isEmpty(jumpBtnTitle3)){
            tv_bulletinbtn3.setText(jumpBtnTitle3);
        }else{
            tv_bulletinbtn3.setVisibility(View.GONE);
        }

    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The button and the image share one path.
            case R.id.tv_bulletinbtn_title3:
            case R.id.tv_bulletin_image3:
                // When CzUtil.isFastDoubleClick returns true the tap is ignored. Otherwise the
                // dialog jumps via CzUtil.jumpTo, logs the activity_jumpTo analytics event and
                // closes.
                if (!CzUtil.isFastDoubleClick()) {
                    CzUtil.jumpTo(kc, (Activity)context);
                    MobclickAgent.onEvent(context, "activity_jumpTo");
                    this.dismiss();
                }
                break;
            // The close area only dismisses, with no jump and no event.
            case R.id.close_dialog_rl:
                this.dismiss();
                break;
        }
    }
}
