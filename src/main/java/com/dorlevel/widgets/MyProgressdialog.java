/*
 * A loading dialog styled by loading_dialog that inflates my_progressdialog and shows the
 * constructor's message, hiding the message view when the message is null or empty. It is not
 * cancelable, but the back key still dismisses it while it is showing.
 */
package com.dorlevel.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadalor.R;

public class MyProgressdialog extends AlertDialog {

	//context
	private Context mContext;
	//display msg
	private String msg;
	//content view
	private View v;
	
	
	private TextView tipTextView;

	public MyProgressdialog(Context context,String msg) {
		super(context,R.style.loading_dialog);
		this.mContext=context;
		this.msg=msg;
		
	}
	
	/**
	 * Returns true for every key, so every key is consumed; only back has an effect, dismissing
	 * the dialog while it is showing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isShowing()) {
				dismiss();
			}
			break;
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// Window alpha 0.8 and the cancel flags are set before super.onCreate, and the content
		// view is set afterwards in initView.
		this.setCanceledOnTouchOutside(true);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();		
		lp.alpha = 0.8f;// 透明度
		dialogWindow.setAttributes(lp);
		this.setCancelable(false); 
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {		
		//得到加载view
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = layoutInflater.inflate(R.layout.my_progressdialog,null);
		this.setContentView(v);	
		tipTextView=(TextView) findViewById(R.id.tipTextView);
		// TextUtils.isEmpty treats both null and "" as empty, so in either case the tip view is
		// removed from the layout.
		if (TextUtils.isEmpty(msg)) {
			tipTextView.setVisibility(View.GONE);
		}else {
			tipTextView.setVisibility(View.VISIBLE);
			tipTextView.setText(msg);
		}
	}

}
