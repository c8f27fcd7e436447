package com.dorlevel.me;

import android.os.Bundle;
import android.widget.TextView;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

/** 关于页面：显示应用名称和版本号 */
public class CzAboutActivity extends CzBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_about_layout);
		mTitleTextView.setText(resource.getString(R.string.about_title));
		// The about_version string takes one format argument, the app's version name.
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		((TextView) findViewById(R.id.about_version)).setText(
				resource.getString(R.string.about_version, CzUtil.getAppVersionName(mContext)));
	}
}
