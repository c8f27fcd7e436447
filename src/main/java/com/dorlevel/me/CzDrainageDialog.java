/*
 * Activity shown as a dialog after sign-in. Its text, button label and button target all come from
 * the CzUserConfig keys "sign_btnresult", "sign_btntext" and "sign_btntarget". Both the main
 * button and the close view end in finish. Only the main button with a non-empty target navigates
 * first.
 */
package com.dorlevel.me;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.util.SchemeUtil;
import com.quadalor.R;

/** 签到成功后的引流弹框：显示签到结果，按钮跳到服务器配置的目标(签到接口的 btn_txt / btn_target) */
public class CzDrainageDialog extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_drainage_dialog);
		((TextView) findViewById(R.id.drainage_msg)).setText(CzUserConfig.getDataString(this, "sign_btnresult"));
		Button drainageBtn = (Button) findViewById(R.id.drainage_btn);
		drainageBtn.setText(CzUserConfig.getDataString(this, "sign_btntext"));
		drainageBtn.setOnClickListener(this);
		findViewById(R.id.drainage_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read at click time rather than in onCreate, so the value stored at that moment is used.
		String target = CzUserConfig.getDataString(this, "sign_btntarget");
		if (v.getId() == R.id.drainage_btn && !TextUtils.isEmpty(target)) {
			SchemeUtil.skipForTarget(target, this, 0, null);
		}
		finish();
	}
}
