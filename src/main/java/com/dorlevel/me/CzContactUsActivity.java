/*
 * Shows a contact screen with three tappable rows whose texts come from CzUserConfig values,
 * falling back to string resources, and sends every tap through onClick. initView must run after
 * setContentMyView, because it looks up the row views in that layout. It also stores the displayed
 * number in phone, which both call-option listeners read later. The code row and the QQ row copy
 * text to the clipboard, then show a confirmation dialog that can launch a fixed external app
 * component. The number row offers two ways to place a call.
 */
package com.dorlevel.me;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.util.CzCallUtil;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

public class CzContactUsActivity extends CzBaseActivity implements View.OnClickListener {
	private TextView kfPhoneTv;
	private TextView kfQQTv;
	private RelativeLayout weixinCodeRl;
	private RelativeLayout kfQQRl;
	private RelativeLayout kfPhoneRl;
	/**
	 * The number shown in kfPhoneTv. It is set once in initView and handed to both call paths, so
	 * the dialled number matches what the user saw.
	 */
	private String phone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_contact_us);
		mTitleTextView.setText(resource.getString(R.string.contact_us));
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		initView();
		
	}
	private void initView() {
		kfPhoneTv=(TextView) findViewById(R.id.kf_phone);
		kfQQTv=(TextView) findViewById(R.id.kf_qq_tv);
		weixinCodeRl=(RelativeLayout) findViewById(R.id.weixin_code_rl);
		kfQQRl=(RelativeLayout) findViewById(R.id.kf_qq_rl);
		kfPhoneRl=(RelativeLayout) findViewById(R.id.kf_phone_rl);
		
		// A static flag decides whether the code row is shown. When the row is GONE it cannot be
		// tapped, although its listener is still attached below.
		if(DfineAction.isShowContactWx){
			weixinCodeRl.setVisibility(View.VISIBLE);
		}else{
			weixinCodeRl.setVisibility(View.GONE);
		}
		
		kfPhoneRl.setOnClickListener(this);
		weixinCodeRl.setOnClickListener(this);
		kfQQRl.setOnClickListener(this);
		
		
		// An empty or missing stored number falls back to the bundled resource: with no
		// "service_phone" value, R.string.kf_phone is shown and dialled.
		String phoneStr =CzUserConfig.getDataString(mContext, "service_phone");
		if(TextUtils.isEmpty(phoneStr)){
			phoneStr = resource.getString(R.string.kf_phone);
		}
		phone = phoneStr;
		kfPhoneTv.setText(phone);

		String qq = CzUserConfig.getDataString(mContext, "service_qq");
		// The QQ row later copies this displayed text, not the stored value, so the resource
		// fallback is what gets copied when nothing is stored.
		kfQQTv.setText(TextUtils.isEmpty(qq)?resource.getString(R.string.kf_qq):""+qq);
	}

	/**
	 * Handler for the dialog's first action. It places the call through CzCallUtil, passing empty
	 * strings for every argument except the number and the context.
	 */
	DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {			
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(DialogInterface dialog, int which) {
			CzCallUtil.callNumber("", phone, "", mContext, "");
		}
	};
	/**
	 * Handler for the dialog's second action. Despite its name it dials phone through
	 * CzUtil.LocalCallNumber instead of only dismissing.
	 */
	DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			CzUtil.LocalCallNumber(mContext, phone);
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.weixin_code_rl:
			 // The copy happens before the prompt, so the code is on the clipboard whether the
			 // user confirms or dismisses.
			 android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			 clip.setText(CzUserConfig.getDataString(mContext, "jkey_wx_public_code"));
			 CzDialogManager.getInstance().showYesNoDialog(mContext, 
					 R.string.prompt,"打开微信后可直接粘贴微信号进行搜索",
					 new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The intent names an explicit launcher component. If that app is not
							// installed, the launch throws and the toast is shown instead. The
							// dialog is dismissed in both cases.
							try {
								Intent intent = new Intent();
								ComponentName cmp = new ComponentName("com.tencent.mm",
										"com.tencent.mm.ui.LauncherUI");
								intent.setAction(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setComponent(cmp);
								startActivityForResult(intent, 0);
							} catch (Exception e) {
								Toast.makeText(mContext, "您的微信没装哦！", Toast.LENGTH_LONG).show();
							}
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCanceledOnTouchOutside(true);
			break;
		case R.id.kf_phone_rl:
			// The two button labels are passed in the same order as okListener and cancel, so the
			// software-call label pairs with okListener and system_call with cancel.
			CzDialogManager.getInstance().showDialog(this, resource.getString(R.string.call_option),resource.getString(R.string.kf_phone_name)+":"+phone,
					resource.getString(R.string.product)+resource.getString(R.string.software_called)
					, resource.getString(R.string.system_call), 
					okListener, cancel).setCanceledOnTouchOutside(true);
			break;
		case R.id.kf_qq_rl:
			 // Copies the visible QQ text, which is either the stored "service_qq" value or the
			 // resource fallback.
			 android.text.ClipboardManager clip2 = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			 clip2.setText(kfQQTv.getText().toString());
			 CzDialogManager.getInstance().showYesNoDialog(mContext, 
					 R.string.prompt,"打开QQ后可直接粘贴QQ好进行好友搜索",
					 new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Unlike the code row, this uses startActivity with no result request.
							// A missing package throws and is reported by a toast, and the dialog
							// is dismissed either way.
							try{
							    ComponentName componet = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
							    Intent intent = new Intent();
							    intent.setComponent(componet); 
							    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							    startActivity(intent);
							}catch(Exception e){
								e.printStackTrace();
								Toast.makeText(mContext, "您没有安装QQ！", Toast.LENGTH_LONG).show();
							}
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCanceledOnTouchOutside(true);
			break;
		}
	}
}
