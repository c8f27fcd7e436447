/*
 * Drives a phone-number verification screen shared by two flows, chosen by the "regorsetpwd"
 * intent extra: 3012 (titled as registration) and 3042. The get_code button asks the server to
 * send an SMS code through checkCode, and the next-step button submits phone and code through
 * getCode. Both post their results to mBaseHandler, and handleBaseMessage routes them by message
 * type to dataLogic or to a toast. A successful send starts a once-a-second countdown on get_code,
 * and a successful check opens CzRegisterSetPwdActivity with the phone, the code and the same page
 * type. While the activity lives, a MySmsReceiver fills the code field from incoming SMS.
 */
package com.dorlevel.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.util.CzUtil;
import com.dorlevel.util.MySmsReceiver;
import com.quadalor.R;

import java.util.Hashtable;

/** 验证码页面 */
@SuppressLint("NewApi")
public class CzSmsCodeActivity extends CzBaseActivity implements
		android.view.View.OnClickListener {
	private Button get_code, cz_regiser_btn;
	private EditText reg_phonenum_et, reg_code_et;
	private LinearLayout ll_login;
	private String phoneNum;
	private String verifycode;
	private int pageType;
	/**
	 * Shared by every request; it is cleared before being filled, so keys from the other flow
	 * never reach a request.
	 */
	Hashtable<String, String> bizparams;
	private final int MaxNum = 30;
	/**
	 * Seconds left on the resend countdown; it starts at MaxNum and is put back to MaxNum when the
	 * countdown ends.
	 */
	private int codeNum = MaxNum;
	private final int GETCODE_FLAG = 1001;
	private MySmsReceiver smsReceiver;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentMyView(R.layout.cz_register_setpwd_layout);
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		initView();
	}

	private void initView() {
		bizparams = new Hashtable<String, String>();
		get_code = (Button) this.findViewById(R.id.get_code);
		cz_regiser_btn = (Button) this.findViewById(R.id.cz_regiser_btn);
		reg_phonenum_et = (EditText) this.findViewById(R.id.reg_phonenum);
		reg_code_et = (EditText) this.findViewById(R.id.reg_code);
		ll_login = (LinearLayout) this.findViewById(R.id.ll_login);
		get_code.setOnClickListener(this);
		cz_regiser_btn.setOnClickListener(this);
		ll_login.setOnClickListener(this);
		// 收到验证码短信时自动填入
		smsReceiver = new MySmsReceiver(reg_code_et);
		// Registered here and unregistered in onDestroy; keep the two in step, or the receiver
		// stays registered or unregisterReceiver fails.
		registerReceiver(smsReceiver, new IntentFilter(MySmsReceiver.SMS_RECEIVED_ACTION));
	}

	@Override
	public void onClick(View v) {
		// Read fresh on every click so requests use the current text; the field also keeps it for
		// dataLogic to pass to the next screen.
		phoneNum = reg_phonenum_et.getText().toString();
		switch (v.getId()) {
		case R.id.get_code: // 获取手机验证码
			if (checkPhone(phoneNum)) {
				// checkCode sends the request that asks for an SMS code (regGetCodeRegPwd or
				// setPwdGetCode).
				checkCode(pageType);
			}
			break;
		case R.id.cz_regiser_btn: // 下一步
			if (checkPhone(phoneNum)) {
				// getCode submits the typed code for validation.
				getCode(pageType);
			}
			break;
		case R.id.ll_login: // 跳转登录页面
			Intent intent = new Intent(mContext, CzLoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 检测手机号码 */
	public boolean checkPhone(String phoneNum) {
		boolean bool = false;
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(
					mContext,
					resource.getString(R.string.intput_phone_errer1),
					Toast.LENGTH_SHORT).show();
		} else if (!CzUtil.checkMobilePhone(phoneNum)) {
			Toast.makeText(
					mContext,
					resource.getString(R.string.intput_phone_errer2),
					Toast.LENGTH_SHORT).show();
		} else {
			bool = true;
		}
		return bool;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume; a missing extra gives 0, which matches no case in getCode or
		// checkCode, so neither button sends anything.
		pageType = getIntent().getIntExtra("regorsetpwd", 0);
		if (pageType == 3012) {
			mTitleTextView.setText(resource.getString(R.string.cz_register));
			// The login link appears only in the 3012 flow.
			ll_login.setVisibility(View.VISIBLE);
		} else {
			mTitleTextView.setText(resource.getString(R.string.cz_reset_pwd));
		}
	}

	/** 校验短信验证码 **/
	public void getCode(int type) {
		verifycode = reg_code_et.getText().toString();
		switch (type) {
		case 3012:
			bizparams.clear();
			bizparams.put("code", "" + verifycode);
			bizparams.put("phone", "" + phoneNum);
			CzHttpControl.getInstance(mContext).registerValidation(bizparams,
					mBaseHandler);
			break;
		case 3042:
			bizparams.clear();
			bizparams.put("account", "" + phoneNum);
			bizparams.put("code", "" + verifycode);
			CzHttpControl.getInstance(mContext).checkSetpwdCode(bizparams,
					mBaseHandler);
			break;
		default:
			break;
		}
	}

	public void checkCode(int type) {
		bizparams.clear();
		switch (type) {
		case 3012:
			bizparams.put("phone", phoneNum);
			bizparams.put("type", "0");
			CzHttpControl.getInstance(mContext).regGetCodeRegPwd(bizparams,
					mBaseHandler);
			break;
		case 3042:
			bizparams.put("account", phoneNum);
			CzHttpControl.getInstance(mContext).setPwdGetCode(bizparams,
					mBaseHandler);
			break;
		default:
			break;

		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		Bundle bun = msg.getData();
		switch (msg.what) {
		case GETCODE_FLAG:
			// Trace: the send shows 30; the ticks show 29 down to 1; the tick that finds codeNum
			// at 1 re-enables the button and resets to 30, about 30 seconds in all.
			if (codeNum > 1) {
				codeNum--;
				get_code.setText(Html.fromHtml(resource
						.getString(R.string.getting_code)
						+ "<font color=#FF6600>("
						+ codeNum
						+ "s)</font>"));
				// Each tick posts the next one 1000 ms later, which keeps the loop running.
				mBaseHandler.sendEmptyMessageDelayed(GETCODE_FLAG, 1000);
			} else {
				get_code.setClickable(true);
				get_code.setText(resource.getString(R.string.get_code));
				codeNum = MaxNum;
			}
			break;
		case CzBaseLogic.SHOW_SUCCEED_MESSAGE:
			dataLogic(bun);
			break;
		case CzBaseLogic.SHOW_FAIL_MESSAGE:
			Toast.makeText(mContext, bun.getString("reason"),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	private void dataLogic(Bundle bun) {
		String flag = bun.getString("flag");
		// The flag tells which request this success answers; only this flag disables get_code and
		// starts the countdown.
		if (flag.equals("com.kc.logic.reset_pwd_apply")) { // 获取验证码
			Toast.makeText(mContext, bun.getString("reason"),
					Toast.LENGTH_SHORT).show();
			get_code.setClickable(false);
			get_code.setText(Html.fromHtml(resource
					.getString(R.string.getting_code)
					+ "<font color=#FF6600>("
					+ codeNum
					+ "s)</font>"));
			mBaseHandler.sendEmptyMessageDelayed(GETCODE_FLAG, 1000);
		} else if (flag.equals("action.RegisterValidation")) { // 下一步（跳转到注册）
			Intent intent = new Intent(mContext,
					CzRegisterSetPwdActivity.class);
			// verifycode is the value captured when getCode ran, not the field's current text.
			intent.putExtra("verifycode", verifycode);
			intent.putExtra("phoneNum", phoneNum);
			intent.putExtra("regorsetpwd", 3012);
			startActivity(intent);
		} else if (flag.equals("com.kc.logic.reset_pwd_check")) { // 下一步（跳转到重置密码）
			Intent intent = new Intent(mContext,
					CzRegisterSetPwdActivity.class);
			intent.putExtra("verifycode", verifycode);
			intent.putExtra("phoneNum", phoneNum);
			intent.putExtra("regorsetpwd", 3042);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}
}
