/*
 * Shows the list of rich-text messages and keeps it in step with the shared static list in
 * CzRichMessage. onCreate sets the title, finds the views and calls getRichMsg, which fills the
 * list through setMessage and then clears the stored unread count. When the shared list is empty,
 * setMessage asks CzRichMessage.selectContact to query, and the results come back as codes on
 * mBaseHandler that handleBaseMessage turns into a refresh, an empty view or a toast. The static
 * tamp is set true when the screen is left by the back key or the left button, and set false again
 * in onResume.
 */
package com.dorlevel.me;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlevel.adapter.CzInformationAdapter;
import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CustomLog;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.db.provider.CzRichMessage;
import com.dorlevel.item.CzRichMsgItem;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 
 * ClassName CzInformationActivity.java
 * Description 消息界面
 */
public class CzInformationActivity extends CzBaseActivity {
	public static final String TAG = "CzInformationActivity";
	private LinearLayout ll_information_null;// 空数据界面
	private ListView mListView;// 信息栏listview
	private CzInformationAdapter adapter;
	/**
	 * Passed as the page argument to every CzRichMessage.selectContact call in this class.
	 */
	public static int information_page = 1;
	public static int information_page_add = 1;
	private Resources resource;
	/**
	 * Set true just before finish() in onKeyDown and HandleLeftNavBtn, and reset to false in each
	 * onResume.
	 */
	public  static boolean tamp = false;
	private boolean flag = false;
	/**
	 * Copy owned by this activity and bound to the adapter; it is refilled from
	 * CzRichMessage.RICH_MSG_CONTENTLIST, so the adapter sees new data only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<ArrayList<Object>> RICH_MSG_CONTENTLIST = null;
	public static String title= "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_information);
		mContext = this;
		resource = getResources();		
		RICH_MSG_CONTENTLIST = new ArrayList<ArrayList<Object>>();
		initTitleNavBar();
		// 初始化布局
		title = getIntent().getStringExtra("title");
		if(title==null||"".equals(title)){
			mTitleTextView.setText(resource.getString(R.string.information_activity_title));
		}else{
			mTitleTextView.setText(title);
		}
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		// If either step throws, the empty layout is shown instead of the list.
		try {
			init();
			getRichMsg();
		} catch (Exception e) {
			e.printStackTrace();
			ll_information_null.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		bootLayout.setBackgroundColor(resource.getColor(R.color.cz_gray));
		ll_information_null = (LinearLayout) findViewById(R.id.ll_information_null);
		mListView = (ListView) findViewById(R.id.bytc_another_info);
	}

	/**
	 * 获取富文本消息
	 */
	private void getRichMsg() throws Exception {
		// The unread counter and the new-message flag are reset only when the stored count is
		// above zero.
		setMessage();
		if (CzUserConfig.getDataInt(mContext,"jkey_richmessage_list_no", 0)>0) {
			CustomLog.i(TAG, "走到了这里rn_list_num");
			CzUserConfig.setData(mContext,"jkey_richmessage_list_no", 0);// 清空消息条数
			CzUserConfig.setData(mContext,"kc_is_new_richmessage", false);
		}
	}

	/**
	 * 更新listview
	 */
	private void setMessage() {
		// 判断是否有数据 如果有就显示，没有就重新查询
		if ((CzRichMessage.RICH_MSG_CONTENTLIST.size()) > 0) {
			// The first fill prunes expired messages with setMsgList and creates the adapter;
			// later calls only recopy the shared list and notify, so pruning runs once per
			// adapter.
			if(adapter == null){
				RICH_MSG_CONTENTLIST.clear();
				RICH_MSG_CONTENTLIST.addAll(CzRichMessage.RICH_MSG_CONTENTLIST);
				setMsgList(RICH_MSG_CONTENTLIST);
				adapter = new CzInformationAdapter(mContext,RICH_MSG_CONTENTLIST,mBaseHandler);
				mListView.setAdapter(adapter);							
			}else{
				CustomLog.i(TAG, "删除后" + CzRichMessage.RICH_MSG_CONTENTLIST.size());
				try {
					RICH_MSG_CONTENTLIST.clear();
					RICH_MSG_CONTENTLIST.addAll(CzRichMessage.RICH_MSG_CONTENTLIST);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {				
					e.printStackTrace();
				}				
			}		
			ll_information_null.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			// 查询富文本消息list
			CzRichMessage.selectContact(mContext, mBaseHandler,
				CzRichMessage.RICH_MSG_CONTENTLIST == null?0:CzRichMessage.RICH_MSG_CONTENTLIST.size(),information_page);
		}
	}
	/**
	 * 找出有效时间已过的消息，并清理多余的过期消息
	 * @param list 消息列表
	 */
	private void setMsgList(ArrayList<ArrayList<Object>> list){
		// Collects items whose validity time fails CzUtil.isRight; element 0 of each item must be
		// a CzRichMsgItem or the cast throws.
		ArrayList<ArrayList<Object>> outDateMsgList = new ArrayList<ArrayList<Object>>();
		for(int i = 0 ;i < list.size() ; i++){
			ArrayList<Object> item = list.get(i);
			CzRichMsgItem richmsg = (CzRichMsgItem) list.get(i).get(0);
			if (!CzUtil.isRight(richmsg.getValidTime())){
				outDateMsgList.add(item);
			}
		}
		// 过期消息超过10条时，删除第10条之后的过期消息
		if (outDateMsgList.size() > 10) {
			for(int i = 10; i < outDateMsgList.size(); i ++) {
				ArrayList<Object> item = outDateMsgList.get(i);
				CzRichMsgItem richmsg = (CzRichMsgItem) item.get(0);
				CzRichMessage.deleteContact(richmsg.getMsgId()+"", mBaseHandler, mContext);
			}
		}
	}
	
	/**
	 * Codes: 100 loads when flag is false, 110 shows the empty view, 200 reloads after a delete,
	 * 210 shows a toast, and 10 queries the next page using the current size as the offset.
	 */
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case 100:// 表数据已经加载完了  先进handle
			if (!flag)
				setMessage();
			break;
		case 110:// 表数据无数据，得到数据为0，则显示空界面
			ll_information_null.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			break;
		case 200:// 删除成功！
			setMessage();
			break;
		case 210:// 删除失败
			Toast.makeText(mContext,
					getString(R.string.information_activity_delete_fail), Toast.LENGTH_SHORT).show();
			break;
		case 10:// 从表里查出数据添加到view页面
			int count = CzRichMessage.selectContact(mContext, mBaseHandler,
					CzRichMessage.RICH_MSG_CONTENTLIST == null?0:CzRichMessage.RICH_MSG_CONTENTLIST.size(),information_page);
			CustomLog.i(TAG, "count==================" + count);
			// Only a returned count of 2 or more triggers the recopy and refresh; 0 or 1 leaves
			// the list as it is.
			if (count > 1) {
				RICH_MSG_CONTENTLIST.clear();
				RICH_MSG_CONTENTLIST.addAll(CzRichMessage.RICH_MSG_CONTENTLIST);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		tamp = false;
		//友盟统计，消息栏打开
		MobclickAgent.onEvent(mContext, "Information_show");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Finishes directly and returns false, so the back key never reaches
				// super.onKeyDown.
				tamp = true;
				finish();
				CustomLog.i(TAG, "----------onStop1----------------");
				return false;			
			}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void HandleLeftNavBtn(){
		// Same exit path as the back key, so tamp is set the same way.
		tamp = true;
		finish();
	}
}
