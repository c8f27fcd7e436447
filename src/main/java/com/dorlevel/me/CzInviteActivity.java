/*
 * Shows the invite screen. It reads the current consecutive-invite count and the previously saved
 * count, then saves the current count as the new old value, so on the next visit only badges added
 * since then animate. A share dialog is built once from the share text, with the link cut out of
 * it, and is shown by the invite button. startAnimation colours the first new_number numbered
 * badges and plays a scale animation on the new ones.
 */
package com.dorlevel.me;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.dorlevel.application.CzApplication;
import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.util.CzShareManager;
import com.dorlevel.util.CzUtil;
import com.dorlevel.widgets.CzShareDialog;
import com.quadalor.R;

import java.util.HashMap;

public class CzInviteActivity extends CzBaseActivity implements View.OnClickListener{
	private Button btn_invite;//邀请按钮
	private CzShareDialog shareDialog;
	private int new_number;//得到连续邀请的次数
	private int old_number;//已经保存的连续邀请次数
	private Animation mScaleAnimation;//放大动画
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.kc_invite_activity);		
		
		//初始化标题栏
		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(R.string.my_tv2));
		showLeftNavaBtn(R.drawable.cz_back_selecter);//设置标题栏左上角按钮样式	
		
		//连续邀请的次数
		new_number = CzUserConfig.getDataInt(mContext,"jkey_invite_number",0);
		//已经保存的连续邀请次数
		old_number = CzUserConfig.getDataInt(mContext, "jkey_invite_old_number",0);
		//保存最新的连续邀请次数
		CzUserConfig.setData(mContext, "jkey_invite_old_number", new_number);
		HashMap<String, String> datalist = new HashMap<String, String>();
		String shareInfo =CzShareManager.shareContent();//获取分享内容
		//链接地址
		if(shareInfo.contains("http://")){
			String shareUrl=shareInfo.substring(shareInfo.indexOf("http://"));
			datalist.put("urlShare", shareUrl);
		}		
		datalist.put("titleShare", DfineAction.product);//分享标题
		datalist.put("contentShare", shareInfo);//分享内容
		// Built once here and reused on every button press.
		shareDialog =  new CzShareDialog(mContext, datalist);
		
		// Must run after shareDialog is assigned, because the click handler shows it.
		init();
		
		// Registers this activity in the application's activity stack.
		CzApplication.getInstance().addActivity(this);//添加到栈
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 初始化
	 */
	public void init(){	
			btn_invite=(Button) findViewById(R.id.btn_invite);	
			btn_invite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// The fast double-click check stops repeated taps from reopening the
							// dialog.
							if(!CzUtil.isFastDoubleClick()){
								//弹出邀请对话框
								shareDialog.show();	
							}						
					}
			});	
			startAnimation();		
	}	
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		
	}
	
	@SuppressLint("NewApi") 
	private void startAnimation() {
		try {
			for(int i=0;i<new_number;i++){
				// Badges are found by resource name tv_invite_number1, tv_invite_number2, and so
				// on; index i maps to badge i+1. If a name has no matching view, getIdentifier
				// returns 0, findViewById returns null, and the resulting exception is caught
				// below, ending the loop.
				TextView text = (TextView) findViewById(getResources().getIdentifier("tv_invite_number"+(i+1), "id", mContext.getPackageName()));
				//蓝色背景
				text.setBackground(CzUtil
						.getTintDrawable(mContext, R.drawable.invite_number_blue_bg,R.color.theme_color));
				//白色字
				text.setTextColor(Color.WHITE);
				//不小于 old_number 才显示动画效果
				if(i >= old_number){
					//动画效果
					mScaleAnimation = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					// Only badges at index old_number or above animate; with old 2 and new 4,
					// badges 3 and 4 do. Each shrinks from 1.4x to 1.0x around its centre over
					// (i+1)*300/2 ms in integer math, so 450 ms for i=2 and 600 ms for i=3.
					mScaleAnimation.setDuration((i+1)*300/2);
					text.startAnimation(mScaleAnimation);					
					if(i == new_number-1){
						//动画监听
						mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							
							}				
							@Override
							public void onAnimationRepeat(Animation animation) {
			
							}				
							@Override
							public void onAnimationEnd(Animation animation) {

							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
