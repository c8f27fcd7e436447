/*
 * Shows a static page with a right navigation button that opens a MyPopuhWindow built from the two
 * entries that getdata returns. Each entry is a map with a display name under "item_Name" and a
 * View.OnClickListener under "item_onclick", the keys the popup is given to read. The popup is
 * created in onCreate, so HandleRightNavBtn relies on onCreate having already run. Messages
 * handled by handleBaseMessage can show a toast.
 */
package com.dorlevel.me;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.widgets.MyPopuhWindow;
import com.quadalor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CzFocusWeChatIDActivity extends CzBaseActivity{
	private MyPopuhWindow pop;
	
	String ALBUM_PATH=Environment.getExternalStorageDirectory()
			+ File.separator + "DCIM" + File.separator
			+ "Camera" + File.separator;
	private static final char IMG_SAVE_END = 'e';

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_focus_wechat);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		showRightNavaBtn(R.drawable.balance_right_selector);
		bootLayout.setBackgroundColor(resource.getColor(R.color.cz_gray));
		mTitleTextView.setText(resource.getString(R.string.wechat_id_title));
		
		pop = new MyPopuhWindow(mContext,getdata());
	}

	private ArrayList<HashMap<String, Object>> getdata(){
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("item_Name", resource.getString(R.string.save_to_phone));
		map1.put("item_onclick", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		list.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("item_Name", resource.getString(R.string.open_weichat));
		// The stored public code goes to the clipboard before the launch is attempted. It stays
		// there even when the app is missing and the toast appears.
		map2.put("item_onclick", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开微信
				android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(CzUserConfig.getDataString(mContext, "jkey_wx_public_code"));
				try{
					Intent intent = new Intent();  
			        ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");  
			        intent.setAction(Intent.ACTION_MAIN);  
			        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			  
			        intent.setComponent(cmp);  
			        startActivityForResult(intent, 0);
			    }catch(Exception e){
			    	Toast.makeText(mContext, "您的微信没装哦！", Toast.LENGTH_LONG).show();
				}
			}
		});
		list.add(map2);
		return list;
	}

	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		// Anchors the popup to small_title, a view inherited from CzBaseActivity.
		pop.moreTap(small_title);
	}
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		Bundle bun = msg.getData();
		switch (msg.what) {
		case 101:
			Toast.makeText(mContext, bun.getString("msg"), Toast.LENGTH_LONG).show();
			break;
		}
	}
}
