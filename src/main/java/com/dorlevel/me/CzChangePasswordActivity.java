package com.dorlevel.me;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.common.CzMd5;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.quadalor.R;

import java.util.Hashtable;

/** 修改登录密码：原密码 + 新密码 */
public class CzChangePasswordActivity extends CzBaseActivity implements View.OnClickListener {
	private EditText oldPwdEt, newPwdEt;
	private Button changePwdBtn;
	/**
	 * Kept so the success handler can store the hash of the password that was actually sent.
	 */
	private String newPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_change_password_layout);
		mTitleTextView.setText(resource.getString(R.string.change_pwd_title));
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		oldPwdEt = (EditText) findViewById(R.id.old_pwd);
		newPwdEt = (EditText) findViewById(R.id.new_pwd);
		changePwdBtn = (Button) findViewById(R.id.change_pwd_btn);
		changePwdBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String oldPwd = oldPwdEt.getText().toString();
		newPwd = newPwdEt.getText().toString();
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
			CzDialogManager.getInstance().showMessageDialog(this, R.string.prompt, resource.getString(R.string.change_pwd_empty));
		} else {
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			// Both passwords are sent as md5 hashes.
			bizparams.put("old_passwd", CzMd5.md5(oldPwd));
			bizparams.put("new_passwd", CzMd5.md5(newPwd));
			CzHttpControl.getInstance(mContext).changePassword(bizparams, mBaseHandler);
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case CzBaseLogic.SHOW_SUCCEED_MESSAGE: // 修改成功，保存新密码
			// HttpUtil signs "uid" requests with this stored hash. It must follow the new
			// password, or later signatures would use the old secret.
			CzUserConfig.setData(mContext, "jkey_user_password", CzMd5.md5(newPwd));
			Toast.makeText(mContext, resource.getString(R.string.change_pwd_success), Toast.LENGTH_SHORT).show();
			finish();
			break;
		case CzBaseLogic.SHOW_FAIL_MESSAGE:
			CzDialogManager.getInstance().showMessageDialog(this, R.string.prompt, msg.getData().getString("reason"));
			break;
		default:
			break;
		}
	}
}
