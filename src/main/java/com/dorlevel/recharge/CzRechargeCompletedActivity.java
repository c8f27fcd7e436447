/*
 * Shows the screen after a phone-credit recharge succeeds: onCreate sets the layout, then initView
 * binds the views and fills the message, then initData shows the ad strip. The order matters
 * because initData uses the views that initView looks up. Both read stored strings from
 * CzUserConfig: the recharge price for the message, and ad data that decides whether the ad area
 * is shown. The left nav button leads to the balance screen.
 */
package com.dorlevel.recharge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.item.CzAdConfigItem;
import com.dorlevel.me.CzBalanceActivity;
import com.dorlevel.util.CzAdManager;
import com.dorlevel.widgets.AdWidget;
import com.quadalor.R;

import java.util.List;

public class CzRechargeCompletedActivity extends CzBaseActivity{
	private TextView titleNameTv;
	private TextView registerInfoTv;
	private AdWidget rechargeAdwidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_register_completed);
		initView();
		initData();
	}
	
	
	private void initView(){
		setDisEnableLeftSliding();
		initTitleNavBar();
		showLeftTxtBtn("话费余额", R.drawable.cz_title_back);
		rechargeAdwidget = (AdWidget)findViewById(R.id.register_adwidget);
		titleNameTv =(TextView)findViewById(R.id.title_name);
		registerInfoTv = (TextView)findViewById(R.id.register_info);

		// An empty or missing price falls back to the message without an amount; otherwise the
		// price is prefixed, so "10" gives "10元…".
		String mPrice = CzUserConfig.getDataString(mContext, "RECHARGEPRICE");
		if(TextUtils.isEmpty(mPrice)){
			registerInfoTv.setText("话费充值成功，快去【话费余额】查看详情吧！");
		}else{
			registerInfoTv.setText(mPrice+"元话费充值成功，快去【话费余额】查看详情吧！");
		}

	}
	
	private void initData(){
		String regAdStr = CzUserConfig.getDataString(mContext, "jkey_addata_regchagepage");
		if(TextUtils.isEmpty(regAdStr)){
			findViewById(R.id.completed_adwidget_ll).setVisibility(View.GONE);
		}else {
			findViewById(R.id.completed_adwidget_ll).setVisibility(View.VISIBLE);
			titleNameTv.setText(getResources().getString(R.string.rechage_complete));
			List<CzAdConfigItem> ads = CzAdManager.getInstance("RECHARGE").getAdData(regAdStr);
			// Clears old ads and stops scrolling before adding new ones, so a repeat call does not
			// stack ads.
			if(rechargeAdwidget.getChildCount()>0){
				rechargeAdwidget.removeAllViews();
				rechargeAdwidget.stopAutoScroll();
			}
			rechargeAdwidget.addAdData(ads);
			rechargeAdwidget.isNeedPointBg(true);
			rechargeAdwidget.startAutoScroll();
			rechargeAdwidget.startAutoScroll(mBaseHandler);
		}
	}
	
	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		// Opens the balance screen and finishes this one, so this screen is not left behind it.
		goActivity(mContext, CzBalanceActivity.class);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
