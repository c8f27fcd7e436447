/*
 * Runs a recharge-card payment screen: it reads a card number and password from two fields, checks
 * them, and sends an order through the HTTP control, whose reply comes back as a message. When the
 * launching intent has no pay type, only the password field is shown and a request with built-in
 * values is sent; otherwise the number field and face value are shown and the intent's values
 * shape the request. Two text watchers count each field's characters and group them by spaces. The
 * button stays disabled from sending until resume or any reply.
 */
package com.dorlevel.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

import java.util.Hashtable;

public class CzRechargeKcCardActivity extends CzBaseActivity implements View.OnClickListener{
	
	private EditText kccard_pwd,kccard_number;
	private Button kccard_btn;
	private LinearLayout recharge_mobilecard_top;
	private TextView recharge_mobilecard_money,kccard_pwd_number,kccard_number_tv;
	
	private String goodsid;//商品ID
	private String mPrice;//价格，单位为分
	private String mPayType;//支付类型
	private String mPayKind;//卡类型
	private String mPayTypeDesc;//卡类型的中文描述
	private String operparam;//可选

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_regcharge_kccard);		
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		initView();
		initData(getIntent());
	}
	
	private void initView(){
		kccard_pwd = (EditText) findViewById(R.id.kccard_pwd);//充值卡密码
		kccard_number = (EditText) findViewById(R.id.kccard_number);//充值卡卡号
		kccard_btn = (Button)findViewById(R.id.kccard_btn);//充值按钮
		
		kccard_pwd_number = (TextView) findViewById(R.id.kccard_pwd_number);//充值卡密码文本
		kccard_number_tv = (TextView) findViewById(R.id.kccard_number_tv);//充值卡卡号文本
		recharge_mobilecard_top = (LinearLayout) findViewById(R.id.recharge_mobilecard_top);//面值布局
		recharge_mobilecard_money = (TextView) findViewById(R.id.recharge_mobilecard_money);//面值
		// The password field is ellipsized at its end on every phone model except the one named
		// here.
		if(!"ST15i".equals(GlobalVariables.PHONE_MODEL)){
			kccard_pwd.setEllipsize(TextUtils.TruncateAt.END);
		}
		kccard_btn.setOnClickListener(this);
		
		//监听输入，显示长度并自动插入空格分组
		kccard_pwd.addTextChangedListener(new KcTextWatcherPwd());
		kccard_number.addTextChangedListener(new KcTextWatcherNum());
	}
	private void initData(Intent intent){
		goodsid = intent.getStringExtra("goodsid");
		mPrice = intent.getStringExtra("mPrice");
		mPayType = intent.getStringExtra("mPayType");
		mPayKind = intent.getStringExtra("mPayKind");
		mPayTypeDesc = intent.getStringExtra("mPayTypeDesc");
		operparam = intent.getStringExtra("operparam");
		// The pay type picks the mode. The price arrives in fen and is shown in yuan by integer
		// division, so "5000" shows 50 and "150" shows 1; an absent or blank price shows 0.
		if(!TextUtils.isEmpty(mPayType)){
			mTitleTextView.setText(mPayTypeDesc);
			int mm = 0;
			if(mPrice != null && !TextUtils.isEmpty(mPrice.trim())){
				mm = Integer.parseInt(mPrice.trim());
			}
			recharge_mobilecard_money.setText((mm / 100) + resource.getString(R.string.yuan));
		}else{
			mTitleTextView.setText(getResources().getString(R.string.card_recharge));
			kccard_number.setVisibility(View.GONE);//充值卡卡号
			kccard_number_tv.setVisibility(View.GONE);//充值卡卡号文本  
			findViewById(R.id.kccard_number_line).setVisibility(View.GONE);//充值卡卡号底部分割线 
			recharge_mobilecard_top.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enabling here lets the user submit again after returning to the screen while a
		// request had left the button disabled.
		kccard_btn.setEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		// Taps judged too close together by the utility are ignored, so one press cannot send two
		// orders.
		if (!CzUtil.isFastDoubleClick()) {
			if(TextUtils.isEmpty(mPayType)){
				clickRechage(true);
			}else{
				clickRechage(false);
			}
		}
	}
	
	private void clickRechage(boolean isRechageWithKCBCard){
		if(isRechageWithKCBCard){
			String kcCardpwd = kccard_pwd.getText().toString().replaceAll(" ", "");
			// Spaces inserted by the watcher are stripped first, so the password needs at least 12
			// real characters to be sent.
			if(kcCardpwd != null && !"".equals(kcCardpwd) && kcCardpwd.length() > 11){
				recharge(kcCardpwd);
				// Disabling after sending blocks a second order until handleBaseMessage or
				// onResume enables the button again.
				kccard_btn.setEnabled(false);
				return;
			}else{
				Toast.makeText(mContext, resource.getString(R.string.card_recharge_promt),Toast.LENGTH_SHORT).show();
			}
		}else{
			String kcNumber = kccard_number.getText().toString().replaceAll(" ", "");
			String kcCardpwd = kccard_pwd.getText().toString().replaceAll(" ", "");
			if(TextUtils.isEmpty(kcNumber) || TextUtils.isEmpty(kcCardpwd)){
				Toast.makeText(mContext, resource.getString(R.string.card_recharge_promt2),Toast.LENGTH_SHORT).show();
			}else{
				recharge(kcNumber,kcCardpwd);
				kccard_btn.setEnabled(false);
			}
		}
	}
	
	private void recharge(String gCardpwd){
		// In this mode only the password is entered, so the card number and the pay type and goods
		// values are fixed.
		String gCardno = "123456";
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("paytype", "5");
		bizparams.put("goodsid", "40010");		
		bizparams.put("src", "55");
		// The order number is the current time in milliseconds followed by a rounded random number
		// from 1000 to 10000.
		bizparams.put("ordersn",System.currentTimeMillis()+""
		+ (Math.round(Math.random()* 9000 + 1000)));//商家生成的订单号
		bizparams.put("wmlflag","n");//可选，值为y或n
		bizparams.put("cardno",gCardno);//充值卡卡号
		bizparams.put("cardpwd",gCardpwd);//充值卡密码
		bizparams.put("subbank","");//可选
		bizparams.put("syncflag","y");//是否同步请求，y为同步请求，n为异步请求
		CzHttpControl.getInstance(mContext).orderPay(bizparams, mBaseHandler, "action_rechargemobile");
	}

	private void recharge(String gCardno,String gCardpwd){
		// Pay kind "708" takes the same fixed card number, pay type and goods values as the
		// password-only form; any other kind takes the entered number and the intent's pay type
		// and goods ID.
		if(mPayKind.equals("708"))
			gCardno = "123456";
    	Hashtable<String, String> bizparams = new Hashtable<String, String>();
    	if(mPayKind.equals("708")){
    		bizparams.put("paytype", "5");
        	bizparams.put("goodsid", "40010");		
    	}else{
    		bizparams.put("paytype", mPayType);
        	bizparams.put("goodsid", goodsid);	
    	}
		bizparams.put("src", "55");
		bizparams.put("ordersn",System.currentTimeMillis()+""
		+ (Math.round(Math.random()* 9000 + 1000)));//商家生成的订单号
		bizparams.put("wmlflag","n");//可选，值为y或n
		bizparams.put("cardno",gCardno);//充值卡卡号
		bizparams.put("cardpwd",gCardpwd);//充值卡密码
		bizparams.put("subbank","");//可选
		bizparams.put("syncflag","y");//是否同步请求，y为同步请求，n为异步请求
		// The optional parameter is added only when the intent supplied it.
		if(operparam != null)
			bizparams.put("operparam", operparam);
		CzHttpControl.getInstance(mContext).orderPay(bizparams, mBaseHandler, "action_rechargemobile");
	}
	
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		kccard_number.setText("");
		kccard_pwd.setText("");
		kccard_btn.setEnabled(true);
		switch (msg.what) {
		case 1234:
			CzUtil.startActivity(mContext, "3010", null);
			break;
		case 2345:
			Toast.makeText(mContext, msg.getData().getString("reason"),Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	//EditText密码输入内容变化监听器
	class KcTextWatcherPwd implements TextWatcher {
		/**
		 * Length after the last change; a smaller current length means a deletion.
		 */
		private int prevLength = 0;
		@Override
		public void afterTextChanged(Editable s) {
			String textNum = kccard_pwd.getText().toString().replaceAll(" ", "");
			kccard_pwd_number.setText(Html.fromHtml(resource.getString(R.string.recharge_card_pwd) +
							"(<font color=#41B2F7>"+ textNum.length() + "</font>)"));
			// On deletion no space is added, so backspacing over an inserted space is not undone
			// at once.
			if (prevLength > kccard_pwd.getText().length()){
				prevLength = kccard_pwd.getText().length();
				return;
			}else{
				// The watcher detaches during setText so its own edit does not call it again.
				// Example: the fourth digit makes length 4, the text becomes "1234 " with the
				// cursor at the end, and the ninth character adds the next space.
				kccard_pwd.removeTextChangedListener(this);
				for( int i = 0; i < pwdCharSequence.length; i++)
				{
					if(kccard_pwd.getText().length() == pwdCharSequence[i])
					{
						kccard_pwd.setText(s + " ");
						kccard_pwd.setSelection(kccard_pwd.length());
					}
				}
				prevLength = kccard_pwd.getText().length();
				kccard_pwd.addTextChangedListener(this);		
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

		}
	}
	//EditText卡号输入内容变化监听器
	class KcTextWatcherNum implements TextWatcher {
		private int prevLength = 0;
		@Override
		public void afterTextChanged(Editable s) {
			String textNum = kccard_number.getText().toString().replaceAll(" ", "");
			kccard_number_tv.setText(Html.fromHtml(resource.getString(R.string.recharge_card_number) +
							"(<font color=#41B2F7>"+ textNum.length() + "</font>)"));
			if (prevLength > kccard_number.getText().length()){
				prevLength = kccard_number.getText().length();
				return;
			}else{
				kccard_number.removeTextChangedListener(this);
				for( int i = 0; i < pwdCharSequence.length; i++)
				{
					if(kccard_number.getText().length() == pwdCharSequence[i])
					{
						kccard_number.setText(s + " ");
						kccard_number.setSelection(kccard_number.length());
					}
				}
				prevLength = kccard_number.getText().length();
				kccard_number.addTextChangedListener(this);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

		}
	}
	/**
	 * The lengths include spaces already inserted, so each is five past the one before, giving
	 * groups of four characters.
	 */
	public int[] pwdCharSequence = {//在这些长度处插入空格
			4,9,14,19,24
	};
}
