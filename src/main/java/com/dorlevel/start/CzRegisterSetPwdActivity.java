package com.dorlevel.start;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CzMd5;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.quadalor.R;

import java.util.Hashtable;

/** 设置密码页面：注册(3012)或重置密码(3042)的最后一步，成功后即登录 */
public class CzRegisterSetPwdActivity extends CzBaseActivity implements View.OnClickListener {
	private EditText setPwdEt;
	private Button setPwdBtn;
	private String verifycode, phoneNum, password;
	private int pageType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_setpwd_layout);
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		verifycode = getIntent().getStringExtra("verifycode");
		phoneNum = getIntent().getStringExtra("phoneNum");
		pageType = getIntent().getIntExtra("regorsetpwd", 0);
		// Any type other than 3012, including the missing-extra default 0, shows the reset title.
		mTitleTextView.setText(resource.getString(pageType == 3012 ? R.string.cz_register : R.string.cz_reset_pwd));
		setPwdEt = (EditText) findViewById(R.id.setpwd_pwd);
		setPwdBtn = (Button) findViewById(R.id.setpwd_btn);
		setPwdBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		password = setPwdEt.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, resource.getString(R.string.input_pwd_error), Toast.LENGTH_SHORT).show();
			return;
		}
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		// The "" + prefix turns a missing extra into the text "null" instead of a null, which
		// Hashtable would reject.
		bizparams.put("code", "" + verifycode);
		bizparams.put("passwd", CzMd5.md5(password));
		// Types other than 3012 and 3042 send nothing at all.
		if (pageType == 3012) { // 注册设置密码
			bizparams.put("phone", "" + phoneNum);
			CzHttpControl.getInstance(mContext).regSetpwd(bizparams, mBaseHandler);
		} else if (pageType == 3042) { // 重置密码
			bizparams.put("account", "" + phoneNum);
			CzHttpControl.getInstance(mContext).resetpwd(bizparams, mBaseHandler);
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		Bundle bun = msg.getData();
		switch (msg.what) {
		case CzBaseLogic.SHOW_SUCCEED_MESSAGE:
			String flag = bun.getString("flag");
			// Reset does not log the user in, so a login with the same password follows. Its
			// success is handled by the next branch.
			if ("com.kc.logic.reset_pwd".equals(flag)) { // 重置成功，用新密码登录
				Toast.makeText(mContext, bun.getString("reason"), Toast.LENGTH_SHORT).show();
				Hashtable<String, String> bizparams = new Hashtable<String, String>();
				bizparams.put("account", "" + phoneNum);
				bizparams.put("passwd", CzMd5.md5(password));
				CzHttpControl.getInstance(mContext).getLogin(bizparams, mBaseHandler);
			} else if ("action.setregpwd".equals(flag) || "action.login".equals(flag)) { // 已登录(uid、手机号已保存)
				// Saved as the signing secret before leaving, just as CzLoginActivity does.
				CzUserConfig.setData(mContext, "jkey_user_password", CzMd5.md5(password));
				CzLoginActivity.goMain(mContext);
				finish();
			}
			break;
		case CzBaseLogic.SHOW_FAIL_MESSAGE:
			Toast.makeText(mContext, bun.getString("reason"), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
