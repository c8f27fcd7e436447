/*
 * Shows a list of ad config items passed in by the launching intent and, when a stored config flag
 * allows it, a banner ad above the list. onCreate sets the layout and then calls initView, which
 * sets the title, back button and optional banner, and then initData, which binds the adapter to
 * the list. initBanner builds the banner and adds it to its container before initView loads it.
 * onDestroy releases the banner if one was created.
 */
package com.dorlevel.discover;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorlevel.adapter.CzDiscoverAdapter;
import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.item.CzAdConfigItem;
import com.quadalor.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

public class CzDiscoverActivity extends CzBaseActivity{
	private ListView myList;
	private CzDiscoverAdapter myAdapter;
	private ArrayList<CzAdConfigItem> adList;

	private BannerView bv;
    private ViewGroup bannerContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_discover_layout);
		initView();
		initData();
	}
	private void initView(){
		mTitleTextView.setText(resource.getText(R.string.me_discover));
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		bootLayout.setBackgroundColor(resource.getColor(R.color.cz_gray));
		myList = (ListView) findViewById(R.id.discover_list);
		String isAd = CzUserConfig.getDataString(mContext, "JKEY_IS_UNICON_DISCOVER_AD");
		// Only the exact string "yes" turns the banner on; any other value, null included, leaves
		// bv null, so onDestroy skips it.
		if("yes".equals(isAd)){
			// The container has to be found before initBanner runs, because initBanner adds the
			// banner view into it.
			bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
			this.initBanner();
			this.bv.loadAD();
		}
	}
	/**
	 * 创建Banner广告
	 */
	private void initBanner() {
		this.bv = new BannerView(this, ADSize.BANNER, DfineAction.RES.getString(R.string.gdt_appid), DfineAction.RES.getString(R.string.gdt_bannerid));
		// Asks the banner SDK to refresh the ad on its own, with an interval value of 30.
		this.bv.setRefresh(30);
		this.bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(AdError arg0) {

			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}
		});
		this.bannerContainer.addView(bv);

	}
	private void initData(){
		myAdapter = new CzDiscoverAdapter(mContext);
		// Reads the list from the intent's "adList" extra; it is null when the extra is absent,
		// and it goes to the adapter unchanged.
		adList =getIntent().getParcelableArrayListExtra("adList");
		myList.setAdapter(myAdapter);
		myAdapter.setData(adList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bv != null) {
			bv.destroy();
		}
	}
}
