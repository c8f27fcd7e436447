/*
 * Opens a web page through CzWebViewActivity. Before calling super.onCreate, it builds the
 * "AboutBusiness" extra: the title, "false", and the Intent's "url" (or an empty string when
 * absent) passed through CzUtil.getUrlParams.
 */
package com.dorlevel.netPhone;

import android.os.Bundle;

import com.dorlevel.html.CzWebViewActivity;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

/** 提现页面：打开 "take_cash" 配置的网页(Intent 参数 "url")，带上用户参数 */
public class EnchashmentActivity extends CzWebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String url = getIntent().getStringExtra("url");
		String[] aboutBusiness = { getString(R.string.enchashment_title), "false", CzUtil.getUrlParams(url == null ? "" : url, this) };
		getIntent().putExtra("AboutBusiness", aboutBusiness);
		super.onCreate(savedInstanceState);
	}
}
