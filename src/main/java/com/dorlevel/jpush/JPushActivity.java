/*
 * Shows a tapped push notification. It displays the title, or a default string when the title is
 * empty, and the alert text taken from the launching Intent's extras. A button appears only when
 * the extras carry a "jpushUrl" link. Tapping it routes the link by its prefix: app scheme, web
 * page, or anything else handed to CzUtil.startActivity.
 */
package com.dorlevel.jpush;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.util.CzUtil;
import com.dorlevel.util.SchemeUtil;
import com.quadalor.R;

/** 推送消息页面：显示推送的标题和内容，有链接时可打开 */
public class JPushActivity extends CzBaseActivity implements View.OnClickListener {
	private String title, url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_jpush_layout);
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		Bundle bun = getIntent().getExtras();
		title = bun.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		url = bun.getString("jpushUrl");
		mTitleTextView.setText(TextUtils.isEmpty(title) ? resource.getString(R.string.jpush_title) : title);
		((TextView) findViewById(R.id.jpush_content)).setText(bun.getString(JPushInterface.EXTRA_ALERT));
		Button jpushBtn = (Button) findViewById(R.id.jpush_btn);
		jpushBtn.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
		jpushBtn.setOnClickListener(this);
	}

	/** 打开推送的链接：scheme 路由、网页或页面编号 */
	@Override
	public void onClick(View v) {
		// onClick is reachable only through jpushBtn, which is GONE when url is empty, so url is
		// non-empty here.
		if (url.startsWith(DfineAction.scheme_head)) {
			SchemeUtil.skipForScheme(url, mContext, null);
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			SchemeUtil.schemeToWap(url, title == null ? "" : title, mContext, null);
		} else {
			CzUtil.startActivity(mContext, url, null);
		}
	}
}
