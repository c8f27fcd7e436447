/*
 * Activity that shows who a callback call comes from. It uses the stored "call_back_name", or the
 * product name plus a fixed suffix when none is stored. Its only button just closes it.
 */
package com.dorlevel.softphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.quadalor.R;

/** 回拨来电提示框：回拨的来电到达时由 CzCoreService 打开，提示接听回拨专线 */
public class AnswerCallDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_answer_call_dialog);
		((TextView) findViewById(R.id.answer_call_name)).setText(
				CzUserConfig.getDataString(this, "call_back_name", DfineAction.product + "专线"));
		findViewById(R.id.answer_call_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
