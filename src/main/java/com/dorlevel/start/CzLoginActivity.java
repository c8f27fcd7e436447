package com.dorlevel.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CzMd5;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.netPhone.CzMainActivity;
import com.quadalor.R;

import java.util.Hashtable;

/** 登录页面 */
public class CzLoginActivity extends CzBaseActivity implements View.OnClickListener {
	private EditText loginPhoneEt, loginPwdEt;
	private Button loginBtn;
	private TextView loginRegisterTv, loginForgetPwdTv;
	/**
	 * Held until the reply so the hash of the submitted password can be stored afterwards.
	 */
	private String password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_login_layout);
		mTitleTextView.setText(resource.getString(R.string.cz_login));
		initView();
	}

	private void initView() {
		loginPhoneEt = (EditText) findViewById(R.id.login_phone);
		loginPwdEt = (EditText) findViewById(R.id.login_pwd);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginRegisterTv = (TextView) findViewById(R.id.login_register);
		loginForgetPwdTv = (TextView) findViewById(R.id.login_forget_pwd);
		// 上次登录的号码
		loginPhoneEt.setText(CzUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER"));
		loginBtn.setOnClickListener(this);
		loginRegisterTv.setOnClickListener(this);
		loginForgetPwdTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn: // 登录
			login();
			break;
		case R.id.login_register: // 注册：获取验证码
			// 3012 means register and 3042 means reset password. The value travels on as
			// "regorsetpwd", and CzRegisterSetPwdActivity branches on the same two numbers.
			goSmsCode(3012);
			break;
		case R.id.login_forget_pwd: // 忘记密码：获取验证码后重置
			goSmsCode(3042);
			break;
		default:
			break;
		}
	}

	private void goSmsCode(int type) {
		Intent intent = new Intent(mContext, CzSmsCodeActivity.class);
		intent.putExtra("regorsetpwd", type);
		startActivity(intent);
	}

	private void login() {
		// The phone number is trimmed but the password is not, so spaces count as part of the
		// password.
		String phoneNum = loginPhoneEt.getText().toString().trim();
		password = loginPwdEt.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(mContext, resource.getString(R.string.intput_phone_errer1), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, resource.getString(R.string.input_pwd_error), Toast.LENGTH_SHORT).show();
		} else {
			// Dismissed only on a success or fail message.
			loadProgressDialog();
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			bizparams.put("account", phoneNum);
			bizparams.put("passwd", CzMd5.md5(password));
			CzHttpControl.getInstance(mContext).getLogin(bizparams, mBaseHandler);
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case CzBaseLogic.SHOW_SUCCEED_MESSAGE: // 登录成功，CzLoginLogic 已保存 uid 和手机号
			dismissProgressDialog();
			// Stored only after success. HttpUtil then uses it as the secret for "uid"-signed
			// requests.
			CzUserConfig.setData(mContext, "jkey_user_password", CzMd5.md5(password));
			goMain(mContext);
			finish();
			break;
		case CzBaseLogic.SHOW_FAIL_MESSAGE: // 登录失败，显示服务器返回的原因
			dismissProgressDialog();
			Toast.makeText(mContext, msg.getData().getString("reason"), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/** 进入首页，并关掉登录、注册相关页面 */
	static void goMain(Context context) {
		Intent intent = new Intent(context, CzMainActivity.class);
		// CLEAR_TASK needs NEW_TASK. Together they drop every activity in the task, so Back from
		// the main page cannot return to login or registration. NEW_TASK also allows a
		// non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
