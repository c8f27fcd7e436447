/*
 * Recharge screen with two views: a list of charge packages parsed from a stored JSON string, and
 * a shop web page, with a two-button radio group switching between them. onCreate builds the
 * views, asks the server for goods, and fills the list at once if a cached "RechargeGoodsInfo"
 * string exists. When the goods request succeeds, handleBaseMessage re-reads that stored string
 * and shows the "more" toggle only for more than four packages. The web page can receive a phone
 * number picked from the contacts app through a JavaScript callback, delivered in onActivityResult
 * for request code 1.
 */
package com.dorlevel.recharge;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorlevel.adapter.CzRechargeAdapter;
import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.Resource;
import com.dorlevel.db.provider.CzPhoneCallHistory;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.item.ChargePackageItem;
import com.dorlevel.util.CzAdManager;
import com.dorlevel.util.CzUtil;
import com.dorlevel.util.SchemeUtil;
import com.dorlevel.widgets.RechargeWebView;
import com.quadalor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener serves the back icon, the right title area, the "more" button and the
 * card layout, and onClick tells them apart by view id.
 */
public class CzRechargeActivity extends CzBaseActivity implements View.OnClickListener{
	/** 充值套餐数据 */
	private ArrayList<ChargePackageItem> allData = null;
	/** 话费包列表 */
	private ListView mChargePackageListview = null;
	/** 话费Adapter */
	private CzRechargeAdapter adapter = null;
	
	
	public RechargeWebView mWebView;
	/**
	 * Static, so each instance that runs initView reassigns it to its own view.
	 */
	public  static  TextView tv_content;
	public ScrollView recharge_scrollview;

	private RadioGroup topRechargRg;
	private RadioButton liftRechargRb,rightRechargRb;
	private LinearLayout kccardLayout;
	private ImageView rechargeLeftIcon,rechargeRightIcon;
	private TextView rechargeRightTv;
	private TextView rechargeMoreTv;

	private  RelativeLayout rechargeRightRl;
	private TextView rechargeTopInfo,rechargeTopInfo2;
	private LinearLayout btnRechargeMoreLl;

	private ImageView btn_recharge_more;
	private AnimationDrawable animationDrawable;
	/**
	 * Any checked id other than the right button counts as the left side and shows the package
	 * list.
	 */
	private RadioGroup.OnCheckedChangeListener rechargeCheckedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId == rightRechargRb.getId()){
				checked(false);	
			}else{
				checked(true);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_recharge_layout);
		// initView and initAdapter must follow setContentView because both look up views, and
		// initAdapter must run before initRegInfoData, which calls adapter.setData.
		initView();
		initAdapter();
		CzHttpControl.getInstance(mContext).getGoods(mBaseHandler);

		String regInfo = CzUserConfig.getDataString(mContext, "RechargeGoodsInfo");
		// With no cached string the list stays empty until the server success message arrives,
		// instead of showing the default packages.
		if (!TextUtils.isEmpty(regInfo)) {
			initRegInfoData();
		}
	}
	
	private void initView(){
		initTitleNavBar();
		mTitleTextView.setText(R.string.title_bar_recharge);
		showLeftNavaBtn(R.drawable.cz_back_selecter);

		kccardLayout = (LinearLayout)findViewById(R.id.uu_card_layout);
		topRechargRg = (RadioGroup)findViewById(R.id.top_recharg_rg);
		liftRechargRb = (RadioButton)findViewById(R.id.lift_recharg_rb);
		rightRechargRb = (RadioButton)findViewById(R.id.right_recharg_rb);
		tv_content = (TextView)findViewById(R.id.tv_content);
		btn_recharge_more = (ImageView) findViewById(R.id.btn_recharge_more);
		recharge_scrollview = (ScrollView)findViewById(R.id.recharge_scrollview);
		mWebView = (RechargeWebView)findViewById(R.id.rechage_webview);
		
		rechargeLeftIcon = (ImageView)findViewById(R.id.recharge_left_icon);
		rechargeRightIcon = (ImageView)findViewById(R.id.recharge_right_icon);
		rechargeRightRl = (RelativeLayout)findViewById(R.id.recharge_right_rl);
		rechargeRightTv = (TextView)findViewById(R.id.recharge_right_tv);
		rechargeMoreTv = (TextView)findViewById(R.id.recharge_more_tv);
		btnRechargeMoreLl = (LinearLayout) findViewById(R.id.btn_recharge_more_ll);
		
		rechargeTopInfo = (TextView) findViewById(R.id.recharge_top_info);
		rechargeTopInfo2 = (TextView) findViewById(R.id.recharge_top_info2);
		// These two calls need the views found above, so they run last.
		initRechargeInfo();
		init();
	}

	/**
	 * Reads a JSON config and shows both info lines only when its "show" field equals "yes",
	 * rendering "content" and "promt" as HTML; malformed JSON only prints a stack trace and leaves
	 * both lines hidden.
	 */
	private void initRechargeInfo(){
		String infoConfig =CzUserConfig.getDataString(mContext, "JKEY_RECHARGE_INFO");
		rechargeTopInfo.setVisibility(View.GONE);
		rechargeTopInfo2.setVisibility(View.GONE);
		if(TextUtils.isEmpty(infoConfig)){
			return;
		}
		try {
			JSONObject json = new JSONObject(infoConfig);
			if(json != null){
				String isShow=CzJsonTool.GetStringFromJSON(json, "show");
				if("yes".equals(isShow)){
					rechargeTopInfo.setVisibility(View.VISIBLE);
					rechargeTopInfo2.setVisibility(View.VISIBLE);
					String htmlStr = CzJsonTool.GetStringFromJSON(json, "content");
					String htmlStr2 = CzJsonTool.GetStringFromJSON(json, "promt");
					Log.e("CzRechargeActivity","htmlStr=========================="+htmlStr);
					Log.e("CzRechargeActivity","htmlStr2=========================="+htmlStr2);

					rechargeTopInfo.setText(Html.fromHtml(htmlStr));
					rechargeTopInfo2.setText(Html.fromHtml(htmlStr2));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public WebView getWebView(){
		return mWebView;
	}
	
	
	private void init(){
		
		String mallUrl = CzUserConfig.getDataString(mContext, "recharge_shop_url");
		String rightContent = CzUserConfig.getDataString(mContext, "JKEY_RECHARGE_SHOP_RIGHTCONTENT");
		String shopTitle =CzUserConfig.getDataString(mContext, "recharge_shop_title");
		// The spacer at the top of the title is shown only on API level 21 and above.
		if(Build.VERSION.SDK_INT>=21){
			findViewById(R.id.recharge_title_top_v).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.recharge_title_top_v).setVisibility(View.GONE);
		}

		// A URL longer than five characters counts as configured: it gets parameters added through
		// CzUtil.getUrlParams and is loaded, and the shop title bar replaces the plain title;
		// otherwise the plain title shows and no page loads.
		if(mallUrl.length()>5) {
			mallUrl = CzUtil.getUrlParams(mallUrl,mContext);
			mWebView.loadUrl(mallUrl);
			findViewById(R.id.title).setVisibility(View.GONE);
			findViewById(R.id.recharge_title_rl).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.recharge_title_rl).setVisibility(View.GONE);
			findViewById(R.id.title).setVisibility(View.VISIBLE);
		}
		rightRechargRb.setText(shopTitle);
		// Content starting with "http" is loaded as an image into the right icon; anything else is
		// shown as plain text.
		if (rightContent.startsWith("http")) {
			rechargeRightIcon.setVisibility(View.VISIBLE);
			rechargeRightTv.setVisibility(View.GONE);
			CzAdManager.getInstance().initImageView(mContext, rechargeRightIcon, rightContent);
		} else {
			rechargeRightTv.setText(rightContent);
			rechargeRightIcon.setVisibility(View.GONE);
			rechargeRightTv.setVisibility(View.VISIBLE);
		}
		CzUserConfig.getDataString(mContext, Resource.PREFS_SUB_TITLE);
		
		// The stored favourable info replaces the default text only when it is not purely digits,
		// so a value such as "50" is ignored.
		if(!TextUtils.isDigitsOnly(CzUserConfig.getFavourableInfo(mContext))){
			tv_content.setText(CzUserConfig.getFavourableInfo(mContext));
		}
	
		// Initial styling is applied before the listener is attached, so this first call does not
		// go through the listener.
		checked(true);
		topRechargRg.setOnCheckedChangeListener(rechargeCheckedListener);
		kccardLayout.setVisibility(View.GONE);
		rechargeLeftIcon.setOnClickListener(this);
		rechargeRightRl.setOnClickListener(this);
		btn_recharge_more.setOnClickListener(this);
		kccardLayout.setOnClickListener(this);
		// The "more" button starts with an animated drawable; the cast requires up_loading to be
		// an animation resource.
		btn_recharge_more.setImageResource(R.drawable.up_loading);
		animationDrawable = (AnimationDrawable) btn_recharge_more.getDrawable();
		animationDrawable.start();

	}

	/**
	 * 切换套餐列表和商城网页
	 * @param left
	 * true:显示套餐列表，false：显示商城网页
	 */
	private void checked(boolean left){
		// The selected side gets theme-colored text on a transparent background, the other side
		// white text on its drawable, and only the matching content view stays visible.
		if(left){
			rightRechargRb.setTextColor(DfineAction.RES.getColor(R.color.white));
			rightRechargRb.setBackgroundResource(R.drawable.cz_recharge_right_rb_bg);
			liftRechargRb.setTextColor(DfineAction.RES.getColor(R.color.theme_color));
			liftRechargRb.setBackgroundColor(DfineAction.RES.getColor(R.color.lucency));
			recharge_scrollview.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}else{
			rightRechargRb.setTextColor(DfineAction.RES.getColor(R.color.theme_color));
			rightRechargRb.setBackgroundColor(DfineAction.RES.getColor(R.color.lucency));
			liftRechargRb.setTextColor(DfineAction.RES.getColor(R.color.white));
			liftRechargRb.setBackgroundResource(R.drawable.cz_recharge_left_rb_bg);
			recharge_scrollview.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
			case CzBaseLogic.SHOW_SUCCEED_MESSAGE:
				Bundle b = msg.getData();
				String flag = b.getString("flag");
				// Only the goods-config success is handled; other success flags fall through
				// untouched.
				if ("action.goodsconfig".equals(flag)) {
					initRegInfoData();
					if (allData == null) {
						return;
					} else if (allData.size() > 4) {
						btnRechargeMoreLl.setVisibility(View.VISIBLE);
					} else {
						btnRechargeMoreLl.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
		}
	}


	/**
	 * 初始化充值套餐数据，解析不到数据时使用默认套餐
	 */
	private void initRegInfoData() {
		// Parses each array entry into a ChargePackageItem. A non-object entry fails the cast, the
		// generic catch stops the loop there, and items parsed before it stay in the list.
		String regInfo = CzUserConfig.getDataString(mContext, "RechargeGoodsInfo");
		allData = new ArrayList<ChargePackageItem>();
		CustomLog.i("FavourableInfo ===", "regInfo===" + regInfo);
		try {
			// Unparseable or empty input lands in the silent JSONException catch, and the finally
			// block then fills in the default packages.
			JSONArray jsonArray = new JSONArray(regInfo);
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject jobj = (JSONObject) jsonArray.get(i);
				if (jobj != null) {
					String recommend_flag = CzJsonTool.GetStringFromJSON(jobj, "recommend_flag");

					ChargePackageItem recData = new ChargePackageItem(

							CzJsonTool.GetIntegerFromJSON(jobj, "sort_id"),
							CzJsonTool.GetStringFromJSON(jobj, "bid"),
							CzJsonTool.GetStringFromJSON(jobj, "goods_id"),
							recommend_flag,
							CzJsonTool.GetStringFromJSON(jobj, "name"),
							CzJsonTool.GetStringFromJSON(jobj, "des"),
							CzJsonTool.GetStringFromJSON(jobj, "price"),
							CzJsonTool.GetStringFromJSON(jobj, "buy_limit"),
							CzJsonTool.GetStringFromJSON(jobj, "goods_type"),
							CzJsonTool.GetStringFromJSON(jobj, "total_flag"),
							CzJsonTool.GetStringFromJSON(jobj, "convert_price"),
							CzJsonTool.GetStringFromJSON(jobj, "pure_name"),
							CzJsonTool.GetStringFromJSON(jobj, "present"));
					allData.add(recData);
				}

			}
		} catch (JSONException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Default rows come from DfineAction.defaultPackage, each supplying twelve string
			// columns, with sort id 0.
			if (allData == null || allData.size() == 0) {
				int length = DfineAction.defaultPackage.length;
				for (int i = 0; i < length; i++) {
					allData.add(new ChargePackageItem(0,

							DfineAction.defaultPackage[i][0],
							DfineAction.defaultPackage[i][1],
							DfineAction.defaultPackage[i][2],
							DfineAction.defaultPackage[i][3],
							DfineAction.defaultPackage[i][4],
							DfineAction.defaultPackage[i][5],
							DfineAction.defaultPackage[i][6],
							DfineAction.defaultPackage[i][7],
							DfineAction.defaultPackage[i][8],
							DfineAction.defaultPackage[i][9],
							DfineAction.defaultPackage[i][10],
							DfineAction.defaultPackage[i][11]));
				}
			} else {
				Collections.sort(allData, new Comparator<ChargePackageItem>() {
					@Override
					public int compare(ChargePackageItem date1, ChargePackageItem date2) {
						// Sorts in descending order of sort_id: comparing 3 with 7 returns 7 - 3 =
						// 4, so the item with 7 comes first.
						return date2.getSort_id() - date1.getSort_id();
					}
				});
			}
			// Runs on every path, so the adapter always receives the new list, including the
			// defaults.
			adapter.setData(allData);
			adapter.notifyDataSetChanged();
		}
	}



	public void initAdapter() {
		// Called from onCreate while allData is still null; the list gets its data later from
		// initRegInfoData.
		mChargePackageListview = (ListView) findViewById(R.id.charge_package_listview);
		adapter = new CzRechargeAdapter(mContext);
		adapter.setData(allData);
		mChargePackageListview.setAdapter(adapter);
		mChargePackageListview.setDivider(null);
	}

	@Override
	public void onResume() {

		super.onResume();
		CustomLog.i("GDK", "recharge onresume");
		// On every resume the package scroll view is moved to a vertical offset of 20 pixels.
		recharge_scrollview.smoothScrollTo(0, 20);


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.recharge_left_icon:
				finish();
				break;
			case R.id.recharge_right_rl:
				String rightUrl = CzUserConfig.getDataString(mContext, "JKEY_RECHARGE_SHOP_RIGHTURL");
				// A value starting with "http" opens as a web page through SchemeUtil; any other
				// value is passed to CzUtil.startActivity.
				if(rightUrl.startsWith("http")){
					SchemeUtil.schemeToWap(rightUrl, "", mContext, null);
				}else{
					CzUtil.startActivity(mContext, rightUrl, null);
				}
				break;
			case R.id.uu_card_layout:
				// The fast-double-click check keeps a quick second tap from opening the card
				// screen twice.
				if (!CzUtil.isFastDoubleClick()) {
					Intent it = new Intent(mContext, CzRechargeKcCardActivity.class);
					mContext.startActivity(it);
				}
				break;
			case R.id.btn_recharge_more:
				if (!CzUtil.isFastDoubleClick()) {
					// ismore is a static flag on the adapter, shared by all its instances; the
					// adapter redraws from it on notifyDataSetChanged. Collapsing restarts a fresh
					// loading animation, while expanding shows a static up icon and a "收起" label.
					if(CzRechargeAdapter.ismore){
						CzRechargeAdapter.ismore = false;
						animationDrawable  =null;
						adapter.notifyDataSetChanged();
						rechargeMoreTv.setText("更多优惠");
						btn_recharge_more.setImageResource(R.drawable.up_loading);
						animationDrawable = (AnimationDrawable) btn_recharge_more.getDrawable();
						animationDrawable.start();
					}else{
						CzRechargeAdapter.ismore = true;
						adapter.notifyDataSetChanged();
						rechargeMoreTv.setText("收起");
						btn_recharge_more.setImageResource(R.drawable.recharge_up_icon);
					}
				}


				break;
		}
	}


	/**
	 * 网页回调的JS方法名
	 */
	public String CallBackName = "CallBackName";


	/**
	 * 从系统通讯录选择返回选中的手机号。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, the contact pick, is handled; other codes are ignored.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					Uri contactData = data.getData();
					Cursor cursor = managedQuery(contactData, null, null, null, null);
					cursor.moveToFirst();
					String num = "";
					// If reading the contact fails, num stays an empty string and the page
					// callback still runs with it.
					try {
						num = getContactPhone(cursor);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The two replaceAll calls drop dashes and spaces, so "138-0013 8000" becomes
					// "13800138000".
					String phoneNum = CzPhoneCallHistory.removePrefix(num).replaceAll("-", "").replaceAll(" ", "");
					CustomLog.i(getClass().getName(), "所选手机号为：" + phoneNum);
					//回调网页，传入选中手机号（转义后放进JS字符串）
					String jsPhoneNum = phoneNum.replace("\\", "\\\\").replace("'", "\\'");
					mWebView.loadUrl("javascript:" + CallBackName + "('" + jsPhoneNum + "')");
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Returns an empty string when the contact has no phone number. Otherwise each phone row
	 * overwrites the result, so the last number wins unless a mobile-type number appears, which
	 * ends the loop at once.
	 */
	private String getContactPhone(Cursor cursor) throws Exception {
		int phoneColumn = cursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String result = "";
		if (phoneNum > 0) {
			int idColumn = cursor
					.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);

			// Selects the contact's phone rows by appending the contact id from the picked row to
			// the selection text.
			Cursor phone = getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=" + contactId, null, null);
			if (phone.moveToFirst()) {
				numbers: for (; !phone.isAfterLast(); phone.moveToNext()) {
					int index = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phone.getInt(typeindex);
					String phoneNumber = phone.getString(index);
					result = phoneNumber;
					switch (phone_type) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: {
							result = phoneNumber;
							break numbers;
						}
					}
				}
			}
			// Closes the phone cursor this method opened; the contact cursor passed in is left
			// open for the caller.
			if (!phone.isClosed()) {
				phone.close();
			}
		}
		return result;
	}

}
