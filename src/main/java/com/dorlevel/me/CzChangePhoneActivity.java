/*
 * Runs a two-step change of the account's bound phone number. Tapping the code button checks the
 * new number and requests a verification code. The submit button then sends that code with the
 * number to bind it. Both requests report back through mBaseHandler, and the "flag" in a success
 * bundle tells which step finished. The first step starts a one-second countdown that keeps the
 * code button disabled, and the second stores the new number in CzUserConfig and opens another
 * screen.
 */
package com.dorlevel.me;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

import java.util.Hashtable;

public class CzChangePhoneActivity extends CzBaseActivity implements View.OnClickListener {
	private TextView oldPhoneTv;
	private EditText newPhoneEd;
	private EditText codeEd;
	private Button getCodeBtn;
	private Button czRegiserBtn;
	private String newPhoneStr;
	/**
	 * Length of the resend countdown in seconds, since each GETCODE_FLAG tick is posted 1000 ms
	 * after the previous one.
	 */
	private final int MaxNum=30;
	/**
	 * Seconds left on the countdown; it goes back to MaxNum when the countdown ends, ready for the
	 * next request.
	 */
	private int codeNum=MaxNum;
	/**
	 * Message code for the self-posted countdown ticks, handled alongside the success and failure
	 * codes from CzBaseLogic.
	 */
	private final int GETCODE_FLAG=1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_register_setpwd_layout);
		mTitleTextView.setText(resource.getString(R.string.change_phone));
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		initView();
	}
	private void initView() {
		oldPhoneTv=(TextView) findViewById(R.id.cz_setpwd_info);
		newPhoneEd=(EditText) findViewById(R.id.reg_phonenum);
		newPhoneEd.setHint(resource.getString(R.string.bind_phone_hint));
		codeEd=(EditText) findViewById(R.id.reg_code);
		getCodeBtn=(Button) findViewById(R.id.get_code);
		czRegiserBtn=(Button) findViewById(R.id.cz_regiser_btn);
		findViewById(R.id.cz_chagephone_promt).setVisibility(View.VISIBLE);
		czRegiserBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		oldPhoneTv.setVisibility(View.VISIBLE);
		// Shows the currently bound number stored under the same key that a successful bind later
		// overwrites.
		oldPhoneTv.setText(resource.getString(R.string.binded_phone) + CzUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER"));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.get_code://获取验证码
			getCode();
			break;
		case R.id.cz_regiser_btn:
			bindPhone();
			break;
		}
	}

	private void bindPhone() {
		String code=codeEd.getText().toString();
		// The number checked here is the one saved by getCode, not the field's current text, so
		// editing the field after requesting a code does not change what is bound; if no code was
		// requested it is null and this error shows.
		if(TextUtils.isEmpty(code) || TextUtils.isEmpty(newPhoneStr)){
			CzDialogManager.getInstance().showMessageDialog(this, R.string.prompt,resource.getString(R.string.bind_phone_error1));
		}else if(code.length()<4){
			CzDialogManager.getInstance().showMessageDialog(this, R.string.prompt,resource.getString(R.string.bind_phone_error2));
		}else if(!CzUtil.checkMobilePhone(newPhoneStr)){
			CzDialogManager.getInstance().showMessageDialog(this, R.string.prompt,resource.getString(R.string.intput_phone_errer2));
		}else{
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			bizparams.put("code", code);
			bizparams.put("phone", newPhoneStr);
			CzHttpControl.getInstance(mContext).BindPhone(bizparams, mBaseHandler);
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case CzBaseLogic.SHOW_SUCCEED_MESSAGE:
			requstHttp(msg.getData());
			break;
		case CzBaseLogic.SHOW_FAIL_MESSAGE:
			CzDialogManager.getInstance().showMessageDialog(this, R.string.prompt,msg.getData().getString("reason"));
			break;
		// Each tick lowers codeNum and reposts itself: starting from 30 the button reads 29s, 28s
		// ... 1s, and the tick after 1s re-enables the button and resets the count, about 30
		// seconds in all.
		case GETCODE_FLAG:
			if(codeNum>1){
				codeNum--;
				getCodeBtn.setText(codeNum+"s");
				mBaseHandler.sendEmptyMessageDelayed(GETCODE_FLAG, 1000);
			}else{
				getCodeBtn.setClickable(true);
				getCodeBtn.setBackgroundResource(R.drawable.cz_btn_selecter);
				getCodeBtn.setText(resource.getString(R.string.get_code));
				codeNum=MaxNum;
			}
			break;
		default:
			break;
		}
	}

	private void requstHttp(Bundle data) {
		String flag=data.getString("flag");
		// First-step success: disable the code button and show the starting count (30s) before the
		// first tick is posted.
		if("com.vs.change_pohne".equals(flag)){
			getCodeBtn.setClickable(false);
			getCodeBtn.setText(codeNum+"s");
			getCodeBtn.setBackgroundResource(R.drawable.btn_shape_noclick_bg_select);
			mBaseHandler.sendEmptyMessageDelayed(GETCODE_FLAG, 1000);
			Toast.makeText(mContext, data.getString("reason"),Toast.LENGTH_SHORT).show();
		}else if("com.vs.change_pohne_two".equals(flag)){
			CzUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", newPhoneStr);
			Toast.makeText(mContext, data.getString("reason"),Toast.LENGTH_SHORT).show();
			CzUtil.startActivity(mContext, "0000", null);
		}
	}

	private void getCode() {//获取验证码
		newPhoneStr=newPhoneEd.getText().toString();
		if(TextUtils.isEmpty(newPhoneStr) || !CzUtil.checkMobilePhone(newPhoneStr)){
			CzDialogManager.getInstance().showMessageDialog(this, R.string.prompt,resource.getString(R.string.intput_phone_errer2));
		}else{
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			// The stored password value is sent along with the new number when requesting the
			// code.
			String pswmd5=CzUserConfig.getDataString(mContext, "jkey_user_password");
			bizparams.put("passwd",pswmd5);
			bizparams.put("new_phone", newPhoneStr);
			CzHttpControl.getInstance(mContext).getBindCode(bizparams, mBaseHandler);
		}
	}
	
}
