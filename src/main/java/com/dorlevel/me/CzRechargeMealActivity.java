/*
 * Lists recharge package details passed in the launching Intent's "mInfoData" extra, a list of
 * string maps. init shows either the list or a "no package" text, and builds the adapter only when
 * the data is non-empty. Each row shows a package's name, content and saving fields, plus a button
 * that opens its love_url page when that URL looks usable. Analytics sessions are reported on
 * resume and pause.
 */
package com.dorlevel.me;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.util.SchemeUtil;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * ClassName CzRechargeMealActivity.java
 * Description 充值套餐详情查询界面
 */
public class CzRechargeMealActivity extends CzBaseActivity {

	private ListView mBytcOtherInfoListview;// 信息栏listview
	private RechargeMealAdapter adapter;
	private TextView rechargeMealText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.vs_charge_meal);
		initTitleNavBar();
		mTitleTextView.setText(resource.getString(R.string.hours_package));
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("unchecked")
	private void init() {
		ArrayList<HashMap<String, String>> mInfoData = (ArrayList<HashMap<String, String>>)getIntent().getSerializableExtra("mInfoData");
		mBytcOtherInfoListview = (ListView) findViewById(R.id.charge_meal_info);//套餐数据展示listview
		rechargeMealText = (TextView) findViewById(R.id.recharge_meal_text);//没有套餐展示
		// Null and empty data both show the placeholder text, so the adapter is never created
		// without rows.
		if(null == mInfoData || mInfoData.size() ==0){
			mBytcOtherInfoListview.setVisibility(View.GONE);
			rechargeMealText.setVisibility(View.VISIBLE);
		}else{
			mBytcOtherInfoListview.setVisibility(View.VISIBLE);
			rechargeMealText.setVisibility(View.GONE);
			adapter = new RechargeMealAdapter(mContext);
			adapter.setData(mInfoData);
			mBytcOtherInfoListview.setAdapter(adapter);
		}
	}
	
	/**
	 * Caches a row's views so findViewById runs once per inflated row instead of on every bind.
	 */
	private class MealViewHolder {
		private TextView mNameTv;
		private TextView mInfoTv;
		private TextView mMealTv;
		private Button loveBtn;
	}
	
	private class RechargeMealAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, String>> dataList = null;
		/**
		 * 构造函数
		 * 
		 * @param ctx
		 */
		public RechargeMealAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		public void setData(ArrayList<HashMap<String, String>> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			// Returns a count of zero before setData is called.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList == null ? null : dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MealViewHolder holder;
			// A null convertView means there is no recycled row, so a new one is inflated and its
			// holder stored in the tag.
			if (convertView == null) {
				holder = new MealViewHolder();
				convertView = mInflater.inflate(R.layout.vs_charge_meal_item, null);

				holder.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
				holder.mInfoTv = (TextView) convertView.findViewById(R.id.info_tv);
				holder.mMealTv = (TextView) convertView.findViewById(R.id.meal_tv);
				holder.loveBtn = (Button) convertView.findViewById(R.id.love_btn);
				
				convertView.setTag(holder);
			} else {
				holder = (MealViewHolder) convertView.getTag();
			}
			// Reads dataList without a null check; this holds because the adapter only exists
			// after setData was given a non-empty list.
			holder.mNameTv.setText(dataList.get(position).get("packagename"));
			holder.mInfoTv.setText(dataList.get(position).get("content"));
			holder.mMealTv.setText(dataList.get(position).get("save"));
			
			final String love_url=dataList.get(position).get("love_url");
			// Visibility is set in both branches because a recycled row may carry the previous
			// row's state. A URL shorter than 5 characters, such as "abc", counts as absent.
			if(TextUtils.isEmpty(love_url)||love_url.length()<5){
				holder.loveBtn.setVisibility(View.GONE);
			}else{
				holder.loveBtn.setVisibility(View.VISIBLE);
			}
			// The listener is reassigned on every bind so it captures this row's love_url and not
			// that of the row the view was recycled from.
			holder.loveBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					SchemeUtil.schemeToWap(love_url, "填写心上人 ", mContext, null);
				}
			});
			return convertView;
		}
	}
}
