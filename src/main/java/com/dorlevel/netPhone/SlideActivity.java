/*
 * Guide pager with one page per entry in pageTexts; the button on the last page leaves the guide.
 * Pages are inflated on demand in instantiateItem and removed in destroyItem, and the inflated
 * View itself is the page key, which is why isViewFromObject compares by identity. start chooses
 * the main screen when CzUtil.checkHasAccount reports an account, otherwise the login screen, then
 * finishes the guide so Back does not return to it.
 */
package com.dorlevel.netPhone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.start.CzLoginActivity;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

/** 第一次启动的引导页，最后一页进入登录或首页 */
public class SlideActivity extends Activity {
	private final int[] pageTexts = { R.string.slide_page1, R.string.slide_page2, R.string.slide_page3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_slide_layout);
		ViewPager pager = (ViewPager) findViewById(R.id.slide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageTexts.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = View.inflate(SlideActivity.this, R.layout.cz_slide_page, null);
				((TextView) page.findViewById(R.id.slide_page_text)).setText(pageTexts[position]);
				View startBtn = page.findViewById(R.id.slide_start_btn);
				// 最后一页显示“立即体验”
				startBtn.setVisibility(position == pageTexts.length - 1 ? View.VISIBLE : View.GONE);
				startBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						start();
					}
				});
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** 已登录进首页，否则进登录页 */
	private void start() {
		Intent intent = new Intent(this, CzUtil.checkHasAccount(this) ? CzMainActivity.class : CzLoginActivity.class);
		startActivity(intent);
		finish();
	}
}
