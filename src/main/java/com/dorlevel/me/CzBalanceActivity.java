package com.dorlevel.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.quadalor.R;

import java.util.ArrayList;
import java.util.HashMap;

/** 我的余额：账户余额、有效期、套餐(/user/wallet)和本月通话时长(/user/month_calltime)；套餐详情进 CzRechargeMealActivity */
public class CzBalanceActivity extends CzBaseActivity {
	private TextView balanceTv, validDateTv, packageTv, callTimeTv;
	/** 套餐详情页的数据：packagename, content, save, love_url */
	private ArrayList<HashMap<String, String>> mInfoData = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_balance_layout);
		mTitleTextView.setText(resource.getString(R.string.balance_title));
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		balanceTv = (TextView) findViewById(R.id.balance_tv);
		validDateTv = (TextView) findViewById(R.id.balance_valid_date);
		packageTv = (TextView) findViewById(R.id.balance_package);
		callTimeTv = (TextView) findViewById(R.id.balance_calltime);
		findViewById(R.id.balance_meal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is passed as a Serializable extra. It stays empty until the wallet
				// reply arrives.
				startActivity(new Intent(mContext, CzRechargeMealActivity.class).putExtra("mInfoData", mInfoData));
			}
		});
		// These are two independent requests whose replies may come in either order. They are told
		// apart by the "flag" value.
		CzHttpControl.getInstance(mContext).getBalance(mBaseHandler);
		CzHttpControl.getInstance(mContext).getCallTime(mBaseHandler);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		Bundle bun = msg.getData();
		switch (msg.what) {
		case CzBaseLogic.SHOW_SUCCEED_MESSAGE:
			String flag = bun.getString("flag");
			if ("action_search_balance".equals(flag)) { // 余额
				balanceTv.setText(resource.getString(R.string.balance_total, bun.getString("balance")));
				validDateTv.setText(resource.getString(R.string.balance_valid_date, bun.getString("valid_date")));
				StringBuilder packages = new StringBuilder();
				// Cleared so that a repeated wallet reply replaces the package list instead of
				// appending to it.
				mInfoData.clear();
				// Packages arrive as indexed keys packagename0, exp_time0 and so on. A missing
				// packageNumber reads as 0 and lists nothing.
				for (int i = 0; i < bun.getInt("packageNumber"); i++) {
					packages.append(resource.getString(R.string.balance_package_item, bun.getString("packagename" + i),
							bun.getString("exp_time" + i))).append('\n');
					HashMap<String, String> meal = new HashMap<String, String>();
					meal.put("packagename", bun.getString("packagename" + i));
					meal.put("content", resource.getString(R.string.balance_package_content, bun.getString("eff_time" + i),
							bun.getString("exp_time" + i)));
					meal.put("save", bun.getString("save" + i));
					meal.put("love_url", bun.getString("love_url" + i));
					mInfoData.add(meal);
				}
				// trim drops the newline added after the last item.
				packageTv.setText(packages.toString().trim());
			} else if ("action_search_calltime".equals(flag)) { // 本月通话时长
				callTimeTv.setText(resource.getString(R.string.balance_month_calltime, bun.getString("minutes")));
			}
			break;
		case CzBaseLogic.SHOW_FAIL_MESSAGE:
			// A failure of either request only shows a toast. The text fields keep what they had.
			Toast.makeText(mContext, bun.getString("reason"), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
