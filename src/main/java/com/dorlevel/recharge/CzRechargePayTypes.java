/*
 * Shows the payment methods available for one recharge package and starts the payment the user
 * picks. onCreate reads the package details from the launching intent. initRegInfoData builds the
 * payment-method table from stored JSON, or from DfineAction.defaultRegType if that fails.
 * initView then shows the price and fills the list, which is cut down to the methods named in the
 * "paytype" extra when action is "rob". A tapped row either hands a Bundle to RechargeUtil or
 * opens CzRechargeKcCardActivity. Returned results show a dialog and may set first-recharge flags,
 * and leaving the screen returns the callback extras.
 */
package com.dorlevel.recharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.application.CzApplication;
import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CustomLog;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.db.provider.CzAction;
import com.dorlevel.recharge.logic.RechargeUtil;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CzRechargePayTypes extends CzBaseActivity {
	/**
	 * Initialised at field-init time to the activity itself, so it is usable before onCreate runs.
	 */
	private Context mContext = CzRechargePayTypes.this;
	private static final String TAG = "CzRechargePayTypes";
	private TextView kc_recharge_phoneNumber;
	private TextView kc_recharge_packages_number;
	private TextView kc_recharge_packages_hint;
	private TextView kc_recharge_packages_give_hint1;
	private ListView charge_package_listview;
	/**
	 * pure_name, present and operparam are normalised from null to "" in onCreate, and action and
	 * indianaPayTypesStr default to "" when their extras are absent, so the later equals, setText
	 * and Html.fromHtml calls get a non-null string.
	 */
	private String recommend_flag, pure_name, present, operparam, callback, callbacktype, action,indianaPayTypesStr;
	private RelativeLayout kc_recharge_packages_number_layout;
	// 夺宝界面所需要的值
	private LinearLayout kc_recharge_indiana_layouyt;
	private TextView rechage_money_tv, indiana_currency_tv;
	RechargeAdapter adapter = null;
	/**
	 * Each row is {desc shown as the label, paytype sent onward as the payment type, paykind code
	 * that picks the icon and the click route}.
	 */
	private String payTypeString[][] = null;
	/**
	 * Holds the rows actually listed; it reuses payTypeString's row arrays rather than copies, and
	 * stays null if the "rob" filter fails before it is created.
	 */
	private ArrayList<String[]> rcpData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_recharge_paytypes);
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		mTitleTextView.setText(resource.getString(R.string.rechage_conter));
		Intent intent = this.getIntent();
		// Treated as hundredths of the displayed amount: initView divides it by 100, while
		// OnlineRecharge forwards it unchanged.
		mPrice = intent.getStringExtra("goodsvalue");
		goodsid = intent.getStringExtra("goodsid");
		mPakDesc = intent.getStringExtra("goodsname");
		mPromotion = intent.getStringExtra("goodsdes");
		recommend_flag = intent.getStringExtra("recommend_flag");
		pure_name = intent.getStringExtra("pure_name");
		present = intent.getStringExtra("present");
		operparam = intent.getStringExtra("operparam");
		callback = intent.getStringExtra("callback");
		callbacktype = intent.getStringExtra("callbacktype");
		mAcount = intent.getStringExtra("Accounts");
		action = intent.hasExtra("action") ? intent.getStringExtra("action") : "";
		// 夺宝充值界面需要判断的参数
		indianaPayTypesStr = intent.hasExtra("paytype")?intent.getStringExtra("paytype"):"";
		if (pure_name == null) {
			pure_name = "";
		}
		if (present == null) {
			present = "";
		}
		if (operparam == null) {
			operparam = "";
		}
		// Must run before initView, which reads payTypeString without a null check.
		initRegInfoData();
		initView();
		CzApplication.getInstance().addActivity(this);
	}

	@Override
	protected void HandleLeftNavBtn() {
		setResult();
		super.HandleLeftNavBtn();
	}

	/**
	 * Reads the JSON array stored under "RechargePayTypesInfo" into payTypeString. Any exception
	 * sets the table to null, whether from a null or malformed string, an element that is not a
	 * JSONObject, or a missing desc, paytype or paykind key. The finally block then swaps in the
	 * defaults, so callers always see a non-null table.
	 */
	private void initRegInfoData() {
		try {
			String regInfo = CzUserConfig.getDataString(mContext, "RechargePayTypesInfo");
			JSONArray arrayObj = new JSONArray(regInfo);
			int paySize = arrayObj.length();
			// One row per array element, with three columns matching the desc/paytype/paykind
			// order used everywhere else.
			payTypeString = new String[paySize][3];
			for (int i = 0; i < paySize; i++) {
				Object obj = arrayObj.get(i);
				if (obj != null) {
					JSONObject jobj = (JSONObject) obj;
					payTypeString[i][0] = jobj.getString("desc");
					payTypeString[i][1] = jobj.getString("paytype");
					payTypeString[i][2] = jobj.getString("paykind");
				} else {
					break;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			payTypeString = null;
		} finally {
			// 未取到配置时使用默认支付方式
			if (null == payTypeString || payTypeString.length == 0) {
				payTypeString = new String[DfineAction.defaultRegType.length][3];
				for (int i = 0, leg = DfineAction.defaultRegType.length; i < leg; i++) {
					payTypeString[i][0] = DfineAction.defaultRegType[i][0];
					payTypeString[i][1] = DfineAction.defaultRegType[i][1];
					payTypeString[i][2] = DfineAction.defaultRegType[i][2];
				}
			}
		}
	}

	private void initView() {
		kc_recharge_phoneNumber = (TextView) findViewById(R.id.kc_recharge_phoneNumber);
		kc_recharge_packages_number = (TextView) findViewById(R.id.kc_recharge_packages_number);
		kc_recharge_packages_hint = (TextView) findViewById(R.id.kc_recharge_packages_hint);
		kc_recharge_packages_give_hint1 = (TextView) findViewById(R.id.kc_recharge_packages_give_hint1);
		kc_recharge_packages_number_layout = (RelativeLayout) findViewById(R.id.kc_recharge_packages_number_layout);
		charge_package_listview = (ListView) findViewById(R.id.charge_package_listview);
		kc_recharge_phoneNumber.setText(CzUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER"));
		// 夺宝充值界面内容所需要的
		kc_recharge_indiana_layouyt = (LinearLayout) findViewById(R.id.kc_recharge_indiana_layouyt);
		rechage_money_tv = (TextView) findViewById(R.id.rechage_money_tv);
		indiana_currency_tv = (TextView) findViewById(R.id.indiana_currency_tv);
		// Starts at 100 so that an unparsable price, including a null extra, displays as 1.
		long price = 100;
		try {
			price = Math.abs(Long.parseLong(mPrice));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			price = 100;
		}
		// Whole amounts drop the fraction: "1000" gives 1000 % 100 == 0, so it shows and stores
		// "10". "150" takes the else branch, where 150f / 100 shows and stores "1.5". The value
		// saved under RECHARGEPRICE always matches what is displayed.
		if (price % 100 == 0) {
			kc_recharge_packages_number.setText((price / 100) + "");
			CzUserConfig.setData(mContext, "RECHARGEPRICE", "" + (price / 100));
		} else {
			float temp = Float.parseFloat(mPrice) / 100;
			kc_recharge_packages_number.setText(temp + "");
			CzUserConfig.setData(mContext, "RECHARGEPRICE", "" + temp);
		}
		// Falls back to the "goodsname" extra when no pure_name was supplied.
		if (TextUtils.isEmpty(pure_name)) {
			pure_name = mPakDesc;
		}
		kc_recharge_packages_hint.setText(pure_name);
		// present may carry HTML markup; an empty string renders as empty text.
		kc_recharge_packages_give_hint1.setText(Html.fromHtml(present));
		// Only the exact flag "y" gets the highlighted yellow background.
		if (recommend_flag != null && recommend_flag.equals("y")) {
			kc_recharge_packages_number_layout.setBackgroundResource(R.drawable.recharge_money_yellow_bg);
		} else {
			kc_recharge_packages_number_layout.setBackgroundResource(R.drawable.recharge_bg_color);
		}

		// Keeps, in the stored table's order, each row whose trimmed paytype equals some trimmed
		// string in the indianaPayTypesStr JSON array. For example, table paytypes 1,2,3 and extra
		// ["3","1"] list the rows for 1 then 3. Setting i to array.length() stops the inner scan
		// at the first match, so a code repeated in the extra still adds its row once. An empty or
		// invalid extra throws in the JSONArray constructor before rcpData is created, leaving
		// rcpData null and the list empty.
		if ("rob".equals(action)) {
			/*
			 * 夺宝逻辑：需要判断支付方式显示(条件为，分别从规定支付以及接口支持支付方式中求出交集，然后遍历所有支付方式，将对应的图标查询出来
			 * ) ，以及显示夺宝金额和游戏币
			 */
			kc_recharge_indiana_layouyt.setVisibility(View.VISIBLE);
			findViewById(R.id.kc_recharge_packages_layout).setVisibility(View.GONE);
			rechage_money_tv.setText(mPromotion);
			indiana_currency_tv.setText(mPakDesc);
			try {
				int len = payTypeString.length;
				String temp = "";
				JSONArray array = new JSONArray(indianaPayTypesStr);
				rcpData = new ArrayList<String[]>();
				for (int j = 0; j < len; j++) {
					temp = payTypeString[j][1].trim();
					for (int i = 0; i < array.length(); i++) {
						String data = array.getString(i).trim();
						if (data.equals(temp)) {
							rcpData.add(payTypeString[j]);
							i = array.length();
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 普通充值界面
			kc_recharge_indiana_layouyt.setVisibility(View.GONE);
			findViewById(R.id.kc_recharge_packages_layout).setVisibility(View.VISIBLE);
			// The normal screen lists every configured method in table order.
			int len = payTypeString.length;
			rcpData = new ArrayList<String[]>();
			for (int i = 0; i < len; i++) {
				rcpData.add(payTypeString[i]);
			}
		}
		charge_package_listview = (ListView) findViewById(R.id.charge_package_listview);
		// The adapter keeps this same list reference, so getCount reports 0 when rcpData is null.
		adapter = new RechargeAdapter(mContext, rcpData);
		charge_package_listview.setAdapter(adapter);
	}

	/**
	 * Forwards the raw price string (not divided by 100), goodsid, operparam and the chosen
	 * paytype. action tells RechargeUtil.rechargeUtil which channel to use.
	 */
	public void OnlineRecharge(String paytype, String action) {

		RechargeUtil rechargeUtil = new RechargeUtil();
		Bundle bun = new Bundle();
		bun.putString("paytype", paytype);
		bun.putString("money", mPrice);
		bun.putString("goodsid", goodsid);
		bun.putString("operparam", operparam);
		bun.putString("action", action);
		rechargeUtil.rechargeUtil(mContext, bun);

	}

	private class RechargeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<String[]> data = null;

		public RechargeAdapter(Context context, ArrayList<String[]> data) {
			this.mInflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return (data == null) ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return (data == null) ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			CustomLog.i("kcdebug", "getview---" + data.get(position)[0]);
			// Standard holder pattern: children are looked up once per inflated row and kept in
			// the view tag, and recycled rows reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cz_recharge_item, null);
				holder.charge_package_layout = (RelativeLayout) convertView.findViewById(R.id.charge_package_layout);
				holder.charge_package_name = (TextView) convertView.findViewById(R.id.charge_package_name);
				holder.charge_paytypes_img = (ImageView) convertView.findViewById(R.id.charge_paytypes_img);
				holder.charge_package_hint = (TextView) convertView.findViewById(R.id.charge_package_hint);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String[] cpName = data.get(position);

			holder.charge_package_name.setText(cpName[0]);
			holder.charge_paytypes_img.setVisibility(View.VISIBLE);
			// The paykind column picks the icon. Only 707 shows the extra hint line, 705 and 706
			// share the bank-card icon, and 704 and 707 share the Alipay icon.
			if ("701".equals(cpName[2])) {
				holder.charge_paytypes_img.setImageResource(R.drawable.kc_recharge_mobile);
				holder.charge_package_hint.setVisibility(View.GONE);
			} else if ("702".equals(cpName[2])) {
				holder.charge_paytypes_img.setImageResource(R.drawable.kc_recharge_unicom);
				holder.charge_package_hint.setVisibility(View.GONE);
			} else if ("704".equals(cpName[2])) {
				holder.charge_paytypes_img.setImageResource(R.drawable.kc_recharge_alipay);
				holder.charge_package_hint.setVisibility(View.GONE);
			} else if ("705".equals(cpName[2])) {
				holder.charge_package_hint.setVisibility(View.GONE);
				holder.charge_paytypes_img.setImageResource(R.drawable.kc_recharge_unionpay);
			} else if ("706".equals(cpName[2])) {
				holder.charge_package_hint.setVisibility(View.GONE);
				holder.charge_paytypes_img.setImageResource(R.drawable.kc_recharge_unionpay);
			} else if ("707".equals(cpName[2])) {
				holder.charge_package_hint.setVisibility(View.VISIBLE);
				holder.charge_package_hint.setText(R.string.recharge_paytype_hinit2);
				holder.charge_paytypes_img.setImageResource(R.drawable.kc_recharge_alipay);
			} else if ("800".equals(cpName[2])) {
				holder.charge_package_hint.setVisibility(View.GONE);
				holder.charge_paytypes_img.setImageResource(R.drawable.vs_recharge_alipay_weixin);
			}

			// A fresh listener is set on every bind and captures this position's cpName, so a
			// recycled row acts on the row it currently shows.
			holder.charge_package_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignores taps that CzUtil reports as too close to the previous one, which
					// stops one payment being started twice.
					if (!CzUtil.isFastDoubleClick()) {
						// 添加用户行为统计，动作编号为：005（点击进入充值类型界面）
						CzAction.insertAction(2000, "005", String.valueOf(System.currentTimeMillis() / 1000), "0", mContext);
						CustomLog.i("DGK", "mPayKind=" + cpName[2]);
						// Paykinds 704, 707, 705, 706 and 800 go through OnlineRecharge, and 705
						// and 706 both use action_rechargeonline. Every other paykind, including
						// 701 and 702, opens the card-entry screen with the whole row and the
						// package details.
						if ("704".equals(cpName[2])) {
							OnlineRecharge(cpName[1], "action_rechargealipay");
							MobclickAgent.onEvent(CzRechargePayTypes.this,"Rch_Chong_type_Alipay");
						} else if ("707".equals(cpName[2])) {
							OnlineRecharge(cpName[1], "action_rechargewapalipay");
							MobclickAgent.onEvent(CzRechargePayTypes.this,"Rch_Chong_type_WapAlipay");
						}else if ("705".equals(cpName[2])) {
							MobclickAgent.onEvent(CzRechargePayTypes.this,"foBankcardClick");
							OnlineRecharge(cpName[1], "action_rechargeonline");
						}else if ("706".equals(cpName[2])) {//信用卡
							MobclickAgent.onEvent(CzRechargePayTypes.this,"foCreditClick");
							OnlineRecharge(cpName[1], "action_rechargeonline");
						}else if ("800".equals(cpName[2])) {//微信
							MobclickAgent.onEvent(CzRechargePayTypes.this,"foWeiXinPayClick");
							OnlineRecharge(cpName[1], "action_recharge_wei_xin");
						} else {
							Intent intent = new Intent();
							intent.putExtra("mAcount", mAcount);
							intent.putExtra("goodsid", goodsid);
							intent.putExtra("mPakDesc", mPakDesc);
							intent.putExtra("mPromotion", mPromotion);
							intent.putExtra("mPrice", mPrice);
							intent.putExtra("mPayType", cpName[1]);
							intent.putExtra("mPayKind", cpName[2]);
							intent.putExtra("mPayTypeDesc", cpName[0]);
							// operparam was normalised to "" in onCreate, so it is always added
							// here.
							if (operparam != null) {
								intent.putExtra("operparam", operparam);
							}
							intent.setClass(mContext, CzRechargeKcCardActivity.class);
							mContext.startActivity(intent);
						}
					}
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		private RelativeLayout charge_package_layout;
		private TextView charge_package_name;
		private TextView charge_package_hint;
		private ImageView charge_paytypes_img;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends an analytics event on every resume, not only the first display.
		MobclickAgent.onEvent(mContext,"Rch_Chong_type");
	}

	/**
	 * The "" defaults only last until onCreate, which overwrites them with getStringExtra results
	 * that can be null.
	 */
	private String mAcount = "", goodsid = "", mPrice = "", mPakDesc = "", mPromotion = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK are ignored, and a null Intent returns before any dialog is
		// shown.
		if (resultCode == RESULT_OK) {
			CustomLog.i(TAG, "onActivityResult(), ...requestCode = " + requestCode + ", resultCode = " + resultCode + ", data is null ? " + (data == null));

			if (data == null) {
				return;
			}
			// The dialog is shown before the XML is examined, so it appears even when the XML step
			// fails.
			handlerAPKPayResult(data);

			// A missing "xml" extra makes the String constructor throw, and the outer catch
			// swallows it silently.
			byte[] xml = data.getByteArrayExtra("xml");
			try {
				String tInput = new String(xml, "utf-8");
				CustomLog.i(TAG, "onActivityResult(), "+tInput);
				ByteArrayInputStream tInputStringStream = null;

				if (tInput == null || tInput.trim().equals("")) {
				} else {
					tInputStringStream = new ByteArrayInputStream(tInput.getBytes());
				}
				XmlPullParser xmlParser = Xml.newPullParser();
				try {
					xmlParser.setInput(tInputStringStream, "UTF-8");

					// 获得事件类型
					int eventType = xmlParser.getEventType();
					// Walks the whole document; every respCode element equal to "0000" sets both
					// first-recharge flags, and other codes change nothing.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						String tag = null;
						switch (eventType) {
						case XmlPullParser.START_TAG:
							tag = xmlParser.getName();
							if (tag.equalsIgnoreCase("respCode")) {
								tag = xmlParser.nextText();
								if (tag.equals("0000")) {
									CzUserConfig.setData(mContext, "FirstRechargeState", true);
									CzUserConfig.setData(mContext, "FirstUpompRechargeState", true);
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						}
						eventType = xmlParser.next();
					}
					tInputStringStream.close();
				} catch (XmlPullParserException e2) {
					e2.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			} catch (Exception e) {
			}

		}
	}
	
	
	/**
	 * 处理apk支付返回结果
	 * @param data
	 */
	private void handlerAPKPayResult(Intent data){
		// The message comes from the "pay_result" extra, compared case-insensitively. A missing or
		// unrecognised value leaves msg empty, and the dialog is still shown with only its title.
		String title = "支付结果";
		String msg = "";

		// 获取并显示支付结果
		String str = data.getStringExtra("pay_result");
		if ("success".equalsIgnoreCase(str)) {
			msg = "支付成功！请稍后查看话费余额。";
		} else if ("fail".equalsIgnoreCase(str)) {
			msg = "支付失败！";
		} else if ("cancel".equalsIgnoreCase(str)) {
			msg = "用户取消了支付";
		}

		// Built on this activity, so the dialog belongs to this screen's window.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * operparam is never null after onCreate, so result code 1 is always set with callback and
	 * callbacktype, which may themselves be null extras.
	 */
	public void setResult() {
		if (operparam != null) {
			Intent intent = new Intent();
			intent.putExtra("callback", callback);
			intent.putExtra("callbacktype", callbacktype);
			CzRechargePayTypes.this.setResult(1, intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Records the result before super handles the key, so the result is in place before the
		// activity finishes; the return value still comes from super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
