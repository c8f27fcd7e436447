/*
 * Shows a centred ad dialog described by a CzAdConfigItem. The ad is either a native express ad
 * from the GDT SDK or a plain image that CzAdManager opens. Setup sizes the window, picks the
 * close controls by adlevel and may start a countdown on myHandler that keeps dialog_close hidden
 * until adShowTime reaches zero. Taps and ad-click callbacks decide whether to dismiss. Dismissal
 * stops the countdown, calls the DialogColseLister and destroys any loaded ad view, so the
 * listener must be set before the dialog can be dismissed.
 */
package com.dorlevel.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.item.CzAdConfigItem;
import com.dorlevel.util.CzAdManager;
import com.quadalor.R;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class CzAdDialog extends Dialog implements NativeExpressAD.NativeExpressADListener, View.OnClickListener{
	
	/**
	 * The ad currently held in container; replaced on each load and destroyed on reload or
	 * dismissal.
	 */
	private NativeExpressADView nativeExpressADView;
	private NativeExpressAD nativeExpressAD;
	private ViewGroup container;
	private String nativeId;
	private Activity mContext;
	/**
	 * Seconds left before dialog_close appears; myHandler counts it down, and 0 means no wait.
	 */
	private int adShowTime = 0;
	public boolean isShow = true;
	private final int AD_SHOWTIME_FLAG = 100;
	private ImageView adImg;
	private TextView adShowtimeTv,adDes;
	private CzAdConfigItem aditem;
	private View dialogClose,dialogCloseBtn;
	protected AQuery $;
	private DialogColseLister dialogColseLister;

	/**
	 * An empty adId falls back to the default native slot id from resources. The myHandler field
	 * initializer has already run at this point, so init() can post to it.
	 */
	public CzAdDialog(Activity context, CzAdConfigItem aditem) {
		super(context, R.style.CommonDialogStyle);
		if(TextUtils.isEmpty(aditem.adId)) {
			nativeId = DfineAction.RES.getString(R.string.gdt_nativeid);
		}else {
			nativeId = aditem.adId;
		}
		this.aditem = aditem;
		mContext = context;
		adShowTime = aditem.adShowTime;
		init();
	}

	public void setDialogColseLister(DialogColseLister dialogColseLister){
		this.dialogColseLister = dialogColseLister;
	}

	private void init(){
		View v = View.inflate(mContext, R.layout.cz_gdt_dialog, null);
		setContentView(v);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = GlobalVariables.width; // 宽度
		mContext.getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
		lp.x = 0;
		// Width is 80% of the screen, and height is 40% for adlevel 2 and 50% otherwise; on a
		// 1080x1920 screen that gives 864 wide and 768 or 960 tall.
		lp.width = (int) (GlobalVariables.width * 0.8);
		mContext.getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
		if (aditem.adlevel == 2){
			lp.height = (int) (GlobalVariables.height*0.4);
		}else{
			lp.height = (int) (GlobalVariables.height*0.5);
		}

		lp.alpha = 1.0f; // 透明度
		dialogWindow.setAttributes(lp);
		
		initView();
		
		// Removing pending ticks keeps the countdown from touching views after the dialog is gone.
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				myHandler.removeMessages(AD_SHOWTIME_FLAG);
				dialogColseLister.closeCallBack();
				if (null != nativeExpressADView) {
					nativeExpressADView.destroy();
				}
			}
		});
	}

	private void initView() {
		container = (ViewGroup) findViewById(R.id.ad_container);
		dialogClose = findViewById(R.id.dialog_close);
		dialogCloseBtn = findViewById(R.id.dialog_close_btn);
		dialogClose.setOnClickListener(this);
		adImg = (ImageView) findViewById(R.id.ad_img);
		adShowtimeTv = (TextView) findViewById(R.id.ad_showtime_tv);
		adDes = (TextView) findViewById(R.id.ad_des);
		adDes.setText(aditem.des);//设置广告描述

		// Level 2 uses the dialog_close view and others use dialog_close_btn; the button's
		// visibility later decides whether an ad click dismisses.
		if (aditem.adlevel == 2){
			dialogClose.setVisibility(View.VISIBLE);
			dialogCloseBtn.setVisibility(View.GONE);
		}else{
			dialogClose.setVisibility(View.GONE);
			dialogCloseBtn.setVisibility(View.VISIBLE);
			dialogCloseBtn.setOnClickListener(this);
		}
		// Only the "gdt" provider loads an SDK ad into container; any other value shows aditem.img
		// in adImg, which handles its own taps.
		if("gdt".equals(aditem.adprovider)) {
			adImg.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
			loadAD();
		}else {
			container.setVisibility(View.GONE);
			adImg.setVisibility(View.VISIBLE);
			CzAdManager.getInstance().initImageView(mContext, adImg, aditem.img);
			adImg.setOnClickListener(this);
		}
		
		// With a wait, the first tick is due one second later and dialog_close stays hidden until
		// the countdown ends.
		if(adShowTime > 0) {
			adShowtimeTv.setVisibility(View.VISIBLE);
			myHandler.sendEmptyMessageDelayed(AD_SHOWTIME_FLAG, 1000);
			dialogClose.setVisibility(View.GONE);
		}else {
			adShowtimeTv.setVisibility(View.GONE);
		}
	}
	
	public void loadAD(){
		nativeExpressAD = new NativeExpressAD(mContext, getMyADSize(), DfineAction.RES.getString(R.string.gdt_appid), nativeId, this); // 这里的Context必须为Activity
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)     // auto play muted
                .build());

		// One ad is requested, so onADLoaded uses only the first list entry.
		nativeExpressAD.loadAD(1);
	}
	
	private ADSize getMyADSize() {
		int w = -1; // full width
		int h = -2; // auto height
        return new ADSize(w,h); // 消息流中用作模板渲染的视图
    }

	@Override
	public void onADClicked(NativeExpressADView adView) {
		// An SDK ad click dismisses only once the countdown is over and the close button is
		// hidden, which is the adlevel 2 layout.
		if (adShowTime == 0 && dialogCloseBtn.getVisibility() == View.GONE){
			dismiss();
		}
	}

	@Override
	public void onADCloseOverlay(NativeExpressADView arg0) {
		
	}

	@Override
	public void onADClosed(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	public void onADExposure(NativeExpressADView arg0) {
		
	}

	@Override
	public void onADLeftApplication(NativeExpressADView arg0) {
		
	}

	@Override
	public void onADLoaded(List<NativeExpressADView> adList) {
		// 释放前一个展示的NativeExpressADView的资源
		if (null != nativeExpressADView) {
			nativeExpressADView.destroy();
		}
		
        // A reload may land in a container that still holds an old view, so the container is made
        // visible and cleared before the new view is added and rendered.
        if (container.getVisibility() != View.VISIBLE) {
        	container.setVisibility(View.VISIBLE);
		}

        if (container.getChildCount() > 0) {
        	container.removeAllViews();
		}
		
        Log.i("GDT", String.format("onNoAD" + ",onADLoaded"));
        // 广告可见才会产生曝光，否则将无法产生收益。
        nativeExpressADView = adList.get(0);
        container.addView(nativeExpressADView);
        nativeExpressADView.render();
        
	}

	@Override
	public void onADOpenOverlay(NativeExpressADView arg0) {
		
	}

	@Override
	public void onNoAD(AdError error) {
		// Failure is only logged; the container stays visible and empty, and the close controls
		// keep working.
		Log.i("GDT", String.format("onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));
	}

	@Override
	public void onRenderFail(NativeExpressADView arg0) {
	}

	@Override
	public void onRenderSuccess(NativeExpressADView arg0) {
	}

	// Counts down the remaining show time once per second
	private Handler myHandler = new Handler() {
		// Example with adShowTime 3: the ticks at 1 s and 2 s show 2 and 1, and the tick at 3 s
		// hides the text and shows dialog_close, after which no tick is posted.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AD_SHOWTIME_FLAG:
				adShowTime --;
				if(adShowTime == 0) {
					adShowtimeTv.setVisibility(View.GONE);
					dialogClose.setVisibility(View.VISIBLE);
				}
				// The text is set even at zero, but by then the view is already GONE.
				adShowtimeTv.setText(adShowTime + "s后可关闭继续拨打");
				if (adShowTime > 0) {
					myHandler.sendEmptyMessageDelayed(AD_SHOWTIME_FLAG, 1000);
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Image taps open the ad target first; while the countdown runs the method returns and the
		// dialog stays open, otherwise it goes on to dismiss().
		case R.id.ad_img:
			CzAdManager.getInstance().adTojump(aditem, mContext);
			if (adShowTime == 0 && dialogCloseBtn.getVisibility() == View.GONE){
				dismiss();
			}
			if (adShowTime > 0) {
				return;
			}
			break;
			case R.id.dialog_close_btn:
				if (null != nativeExpressADView) {
					nativeExpressADView.destroy();
				}
				break;
		}
		// dialog_close has no case of its own, so its taps reach this dismiss() directly.
		dismiss();
	}

	/**
	 * Called from onDismiss, so the owner hears of every dismissal, whether from a tap, cancel or
	 * the back key.
	 */
	public interface DialogColseLister{
		public void closeCallBack();
	}
}
