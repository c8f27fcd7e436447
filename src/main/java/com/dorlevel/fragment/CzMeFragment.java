/*
 * Builds the "me" tab: its rows, the red dots on some rows and the dot on the host activity's tab
 * indicator, all driven by flags and URLs kept in CzUserConfig. onActivityCreated finds the views,
 * then initShow decides which rows and dots to show; onHiddenChanged and onResume refresh parts of
 * that state. initData asks CzHttpControl for rich messages and passes myHandler; on success the
 * handler starts RicMsgAsyTask, which reads the shared CzRichMessage.RICH_MSG_CONTENTLIST, updates
 * the badge flags, and then either opens a message dialog through the host or starts an update
 * check. The host activity must be a CzMainActivity, because it is cast to one and its mIndicator
 * and mHandler are used.
 */
package com.dorlevel.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.db.provider.CzRichMessage;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.item.CzRichMsgContentItem;
import com.dorlevel.item.CzRichMsgItem;
import com.dorlevel.me.CzAboutActivity;
import com.dorlevel.me.CzBalanceActivity;
import com.dorlevel.me.CzDisplayPhonoActivity;
import com.dorlevel.me.CzHelpFeedActivity;
import com.dorlevel.me.CzUserDataActivity;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.netPhone.EnchashmentActivity;
import com.dorlevel.util.CzUtil;
import com.dorlevel.util.ImageUtils;
import com.dorlevel.util.JsonParserUtil;
import com.dorlevel.util.SchemeUtil;
import com.dorlevel.util.ViewUtil;
import com.dorlevel.widgets.RoundCornersImageView;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The fragment is its own click listener: every row registered in initView is handled in onClick
 * by view id.
 */
public class CzMeFragment extends CzBaseFragment  implements View.OnClickListener {
	private RelativeLayout meInformationLayout,meBalanceLayout,
	meHelpFeedLayout,meSetLayout,openShowLayout
	,meRechagelayout,meLoveLayout,meGameLayout,meTrafficLayout;
	private RelativeLayout meSigninLayout,
	meIntegralLayout,meMsgLl;
	private TextView trafficInfo;
	private ImageView meRedhat,meSigninRedhat;//显示红点
	private ImageView meUserGoto;
	private RoundCornersImageView userImage;
	/**
	 * Holds the "MESSAGE_PATTERN_BOX" mode read in onActivityCreated; setShowSysemDialog reads it
	 * as "0", "1", "-1", or any other value meaning count mode.
	 */
	private String show_msg_dialog;//判断是否开启弹窗
	private TextView meUesrName,meGameTitle;
	/**
	 * Set in onActivityCreated; initShow, onClick, onResume and the task use activity.mIndicator,
	 * so they rely on this being assigned first.
	 */
	private CzMainActivity activity;//tabhost的主要activity
	private RelativeLayout me_enchashment;
	private ImageView me_enchashment_icon;
	private TextView me_enchashment_name;
	/**
	 * The JSON string stored under "take_cash"; initShow reads "content" and "image_url" from it
	 * and onClick reads "extension_url".
	 */
	private String enchashment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout_ attributes on the XML root are not
		// applied against the container.
		View view=inflater.inflate(R.layout.cz_me_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Android 5.0及以上显示顶部视图
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// The top view is shown only on API 21 (Lollipop) and above.
			getView().findViewById(R.id.me_top_v).setVisibility(View.VISIBLE);
		}else{
			getView().findViewById(R.id.me_top_v).setVisibility(View.GONE);
		}
		show_msg_dialog = CzUserConfig.getDataString(mContext, "MESSAGE_PATTERN_BOX");
		activity = (CzMainActivity) getActivity();
		// initView must run before initShow, because initShow changes the visibility of fields
		// that initView assigns.
		initView();
		initShow();
	}
	private void initShow(){
		boolean isSignRed = CzUserConfig.getDataBoolean(getActivity(), "JKEY_BOTTOM_SIGN", false);
		boolean isMsgRed =false;
		// The message dot needs both the stored flag and a non-empty shared message list.
		if(CzUserConfig.getDataBoolean(getActivity(), "jkey_show_message_me",false)&&CzRichMessage.RICH_MSG_CONTENTLIST.size()>0){
			isMsgRed=true;
		}
		if(isMsgRed==true){//我 里面是否显示红点
			meRedhat.setVisibility(View.VISIBLE);
		}else{
			meRedhat.setVisibility(View.GONE);
		}
		if(isSignRed==true){//我 里面是否显示红点
			meSigninRedhat.setVisibility(View.VISIBLE);
		}else{
			meSigninRedhat.setVisibility(View.GONE);
		}
		String signinUrl = CzUserConfig.getDataString(mContext, "JKEY_SIGNIN_URL");
		String gameUrl = CzUserConfig.getDataString(mContext, "game_center_url");
		String integralUrl = CzUserConfig.getDataString(mContext, "JKEY_INTEGRAL_PARADISE");
		// A stored URL shorter than 5 characters counts as absent. For example "" or "abc" hides
		// the sign-in row and also clears JKEY_BOTTOM_SIGN.
		if(signinUrl.length()<5){
			CzUserConfig.setData(mContext, "JKEY_BOTTOM_SIGN", false);
			meSigninLayout.setVisibility(View.GONE);
		}else{
			meSigninLayout.setVisibility(View.VISIBLE);
		}
		if(gameUrl.length()<5){
			meGameLayout.setVisibility(View.GONE);
		}else{
			meGameLayout.setVisibility(View.VISIBLE);
		}
		if(integralUrl.length()<5){
			meIntegralLayout.setVisibility(View.GONE);
		}else{
			meIntegralLayout.setVisibility(View.VISIBLE);
		}
		// Read again after the possible clearing above, so a hidden sign-in row cannot light the
		// tab dot with the sign text.
		boolean isShowSign = CzUserConfig.getDataBoolean(mContext, "JKEY_BOTTOM_SIGN", false);
		String signStr = CzUserConfig.getDataString(mContext, "JKEY_SIGNIN_FLAG_TEXT");
		boolean signFlag = CzUserConfig.getDataBoolean(mContext, "JKEY_SIGNIN_FLAG", false);
		// The tab dot shows the sign text only when both sign flags are true; otherwise it follows
		// the message dot, with empty text.
		if(isShowSign && signFlag){//显示我的上面的红点
			activity.mIndicator.isShowMeRedHot(isShowSign, signStr);
		}else{
			activity.mIndicator.isShowMeRedHot(isMsgRed, "");
		}

		try{
			enchashment=  CzUserConfig.getDataString(mContext, "take_cash", "");

			// The row is hidden only when "take_cash" is empty; if it holds JSON without
			// "content", its visibility is left unchanged.
			if(enchashment!=null&&!"".equals(enchashment)){
				String name=JsonParserUtil.getInstance().getStrByKey(enchashment, "content");
				if(!TextUtils.isEmpty(name)){
					me_enchashment.setVisibility(View.VISIBLE);
					me_enchashment_name.setText(name);
					String icon= JsonParserUtil.getInstance().getStrByKey(enchashment, "image_url");
					// Glide shows the bundled enchashment drawable if the icon URL fails to load.
					Glide.with(getActivity()).load(icon).error(R.drawable.enchashment).into(me_enchashment_icon);
				}

			}else{
				me_enchashment.setVisibility(View.GONE);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}



	private void initView(){
		meInformationLayout=(RelativeLayout) getView().findViewById(R.id.me_information_layout);
		meBalanceLayout=(RelativeLayout) getView().findViewById(R.id.me_balance_layout);
		me_enchashment=(RelativeLayout) getView().findViewById(R.id.me_enchashment);
		meHelpFeedLayout=(RelativeLayout) getView().findViewById(R.id.me_help_layout);
		meSetLayout=(RelativeLayout) getView().findViewById(R.id.me_set_layout);
		meUesrName=(TextView) getView().findViewById(R.id.me_uesr_name);
		openShowLayout=(RelativeLayout) getView().findViewById(R.id.me_open_toshow);
		userImage=(RoundCornersImageView) getView().findViewById(R.id.me_user_img);
		meRechagelayout=(RelativeLayout) getView().findViewById(R.id.me_rechage_layout);
		meLoveLayout=(RelativeLayout) getView().findViewById(R.id.me_love_layout);
		meGameLayout=(RelativeLayout) getView().findViewById(R.id.me_game_layout);
		meTrafficLayout=(RelativeLayout) getView().findViewById(R.id.me_traffic_layout);
		meSigninLayout=(RelativeLayout) getView().findViewById(R.id.me_signin_ll);
		meSigninRedhat=(ImageView) getView().findViewById(R.id.me_signin_redhat);

		meIntegralLayout=(RelativeLayout) getView().findViewById(R.id.me_integral_layout);
		meGameTitle=(TextView) getView().findViewById(R.id.me_game_title);
		meRedhat=(ImageView) getView().findViewById(R.id.me_redhat);
		meMsgLl=(RelativeLayout) getView().findViewById(R.id.me_msg_ll);
		meUserGoto = (ImageView) getView().findViewById(R.id.me_user_goto);
		// The arrow image is tinted white.
		meUserGoto.setImageDrawable(CzUtil.getTintDrawable(mContext,R.drawable.go_to_img,R.color.white));
		me_enchashment_icon=(ImageView)getView().findViewById(R.id.me_enchashment_icon);
		me_enchashment_name=(TextView) getView().findViewById(R.id.me_enchashment_name);

		meInformationLayout.setOnClickListener(this);
		meBalanceLayout.setOnClickListener(this);
		meHelpFeedLayout.setOnClickListener(this);
		openShowLayout.setOnClickListener(this);
		meRechagelayout.setOnClickListener(this);
		me_enchashment.setOnClickListener(this);
		meLoveLayout.setOnClickListener(this);
		meGameLayout.setOnClickListener(this);
		meSetLayout.setOnClickListener(this);
		meMsgLl.setOnClickListener(this);
		meTrafficLayout.setOnClickListener(this);
		meSigninLayout.setOnClickListener(this);
		meIntegralLayout.setOnClickListener(this);
		getView().findViewById(R.id.me_test_layout).setOnClickListener(this);
	}
	public void initData(){
		// The result comes back on myHandler as SHOW_SUCCEED_MESSAGE, with a "flag" string in its
		// data.
		CzHttpControl.getInstance(mContext).getRicMsg(myHandler);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);//爱心公益
		String loveUrl = CzUserConfig.getDataString(mContext, "JKEY_LOVE_URL");
		// This check uses 10 characters, while initShow uses 5. A 7-character game URL is
		// therefore shown by initShow but hidden here.
		if(loveUrl.length()<10){
			meLoveLayout.setVisibility(View.GONE);
		}else{
			meLoveLayout.setVisibility(View.VISIBLE);
		}
		String gameUrlTo = CzUserConfig.getDataString(mContext, "game_center_url");
		if(gameUrlTo.length()<10){
			meGameLayout.setVisibility(View.GONE);
		}else{
			//解析标题
			String gameJson = gameUrlTo.replace("wap?param=","");
			try {
				String game = CzJsonTool.GetStringFromJSON(new JSONObject(gameJson),"title");
				meGameTitle.setText(game);
			} catch (Exception e) {
				e.printStackTrace();
			}
			meGameLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setTraffic(boolean isOpen){
		// Looked up lazily on first use, so the fragment's view must already exist.
		if(trafficInfo==null){
			trafficInfo=(TextView) getView().findViewById(R.id.traffic_info);
		}
		if(isOpen){
			trafficInfo.setText("已开通");
		}else{
			trafficInfo.setText("未开通");
		}
	}
	@Override
	public void onClick(View v) {
		// One Intent is shared by the branches that start an activity by class.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.me_information_layout://跳转用户信息
				intent.setClass(getActivity(), CzUserDataActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.me_msg_ll://消息盒子
				MobclickAgent.onEvent(mContext, "Czme_Message");
				CzUserConfig.setData(getActivity(), "jkey_show_message_me", false);//去掉盒子图标红点
				meRedhat.setVisibility(View.GONE);//隐藏红点
				CzUtil.startActivity(mContext, "4002", null);
				// With the message dot cleared, the tab dot now follows only the sign flag.
				boolean isSignRed = CzUserConfig.getDataBoolean(getActivity(), "JKEY_BOTTOM_SIGN", false);
				activity.mIndicator.isShowMeRedHot(isSignRed, "");
				break;
			case R.id.me_signin_ll://签到
				MobclickAgent.onEvent(mContext, "Czme_Signin");
				// The stored path is prefixed with DfineAction.scheme_head, and SchemeUtil routes
				// the resulting URL.
				String signinUrl = DfineAction.scheme_head+CzUserConfig.getDataString(mContext, "JKEY_SIGNIN_URL");
				SchemeUtil.skipForTarget(signinUrl, mContext, 0, null);
				meSigninRedhat.setVisibility(View.GONE);
				// Cleared after navigating; the tab dot then follows only the message flag.
				CzUserConfig.setData(getActivity(), "JKEY_BOTTOM_SIGN", false);
				boolean isMessageRed = CzUserConfig.getDataBoolean(getActivity(), "jkey_show_message_me", false);
				activity.mIndicator.isShowMeRedHot(isMessageRed, "");
				break;
			case R.id.me_game_layout://游戏中心
				MobclickAgent.onEvent(mContext, "Czme_game");
				String gameUrlTo = DfineAction.scheme_head+CzUserConfig.getDataString(mContext, "game_center_url");
				SchemeUtil.skipForTarget(gameUrlTo, mContext, 0, null);
				break;
			case R.id.me_rechage_layout://充值
				CzUtil.startActivity(mContext, "2000", null);
				break;
			case R.id.me_balance_layout://余额
				MobclickAgent.onEvent(mContext, "Acc_Balance");
				intent.setClass(getActivity(), CzBalanceActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.me_integral_layout://积分乐园
				MobclickAgent.onEvent(mContext, "Czme_Integral");
				String integralUrl = DfineAction.scheme_head+CzUserConfig.getDataString(mContext, "JKEY_INTEGRAL_PARADISE");
				SchemeUtil.skipForTarget(integralUrl, mContext, 0, null);
				break;
			case R.id.me_enchashment:
				// Reads the field filled in by initShow; the local Intent declared on the next
				// line shadows that field for the rest of this case.
				String url=JsonParserUtil.getInstance().getStrByKey(enchashment, "extension_url");
				Intent enchashment=new Intent(getActivity(), EnchashmentActivity.class);
				enchashment.putExtra("url",url);
				startActivity(enchashment);
				break;
			case R.id.me_traffic_layout://流量银行
				MobclickAgent.onEvent(mContext, "Czme_traffic");
				String trafficUrlTo = DfineAction.scheme_head+CzUserConfig.getDataString(mContext, "JKEY_TRAFFIC_INFO");
				SchemeUtil.skipForTarget(trafficUrlTo, mContext, 0, null);
				break;
			case R.id.me_love_layout://爱心公益
				MobclickAgent.onEvent(mContext, "Czme_love");
				String urlTo = DfineAction.scheme_head+CzUserConfig.getDataString(mContext, "JKEY_LOVE_URL");
				SchemeUtil.skipForTarget(urlTo, mContext, 0, null);
				break;
			case R.id.me_open_toshow://展示设置
				MobclickAgent.onEvent(mContext, "Me_ToShow");
				intent.setClass(getActivity(), CzDisplayPhonoActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.me_help_layout://帮助与反馈
				MobclickAgent.onEvent(mContext, "Me_HelpFeed");
				intent.setClass(getActivity(), CzHelpFeedActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.me_set_layout://通用设置
				CzUtil.startActivity(mContext, "3011", null);
				break;
				case R.id.me_test_layout:
					SchemeUtil.schemeToWap("https://promo.example/activity/gd_mobile/index.html?a=YOUR_ACTIVITY_ID","测试",activity,null);
					break;
			case R.id.me_about_layout://关于
				MobclickAgent.onEvent(mContext, "Me_About");
				intent.setClass(getActivity(), CzAboutActivity.class);
				getActivity().startActivity(intent);
				break;
			default:
				break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads the avatar through ImageUtils. If this throws or returns null, the default
		// background image is used instead.
		Bitmap bitmap = null;
		try {
			bitmap=ImageUtils.drawableToBitmap(mContext,ImageUtils.getSd(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(bitmap!=null){
			// The 30 dp corner radius is converted to pixels for the current screen density.
			float imgR=ViewUtil.dip2px(mContext, 30.0F);
			userImage.setRadius(imgR, imgR);
			userImage.setImageBitmap(bitmap);
		}else{
			userImage.setBackgroundResource(R.drawable.call_user_img);
		}
		String userName = CzUserConfig.getDataString(mContext, "JKEY_USER_NAME");
		this.meUesrName.setText(TextUtils.isEmpty(userName)?DfineAction.RES.getString(R.string.user_no_tv) : userName);
		boolean isSignRed = CzUserConfig.getDataBoolean(getActivity(), "JKEY_BOTTOM_SIGN", false);
		boolean isMsgRed = CzUserConfig.getDataBoolean(getActivity(), "jkey_show_message_me", false);
		// While the sign dot is showing, the tab dot is left as it is; otherwise it follows the
		// message flag.
		if(isSignRed==true){//我 里面是否显示红点
			meSigninRedhat.setVisibility(View.VISIBLE);
		}else{
			activity.mIndicator.isShowMeRedHot(isMsgRed, "");
			meSigninRedhat.setVisibility(View.GONE);
		}
	}
	/**
	 *  处理富媒体消息列表的查询结果
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment is destroyed are ignored.
			if(!isDestoryed){
				switch (msg.what) {
					case CzBaseLogic.SHOW_SUCCEED_MESSAGE:
						String flag = msg.getData().getString("flag");
						// Only the rich-message query flag starts the task; a
						// "/action/traffic_status" result does nothing here.
						if("com.kc.logic.query_richmsg_list".equals(flag)){
							try {
								new RicMsgAsyTask().execute();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}else if("/action/traffic_status".equals(flag)){
						}
						break;
					default:
						break;
				}
			}
		};
	};

	/**
	 * 读取富媒体消息,更新红点并判断是否弹窗
	 */
	class RicMsgAsyTask extends AsyncTask<Void, Void, ArrayList<ArrayList<Object>>>{
		/**
		 * Read when the task object is created on the UI thread, before doInBackground runs.
		 */
		boolean bool =  CzUserConfig.getDataBoolean(mContext, "kc_is_new_richmessage", false);
		@Override
		protected ArrayList<ArrayList<Object>> doInBackground(Void... params) {
			ArrayList<ArrayList<Object>> msglist =null;
			// Loads only when the shared list is empty. If the list already holds entries, msglist
			// stays null, so isShowMsgDialog returns false and the update check runs. A null entry
			// after loading also returns null.
			if(CzRichMessage.RICH_MSG_CONTENTLIST.size()==0){
				CzRichMessage.selectContact(mContext, myHandler,
						CzRichMessage.RICH_MSG_CONTENTLIST!=null?CzRichMessage.RICH_MSG_CONTENTLIST.size():0,1);
				msglist=CzRichMessage.RICH_MSG_CONTENTLIST;
				if(msglist.size()>0){
					for(int i=0;i<msglist.size();i++){
						ArrayList<Object> objList=msglist.get(i);
						if(objList==null){
							return null;
						}
					}
				}
			}
			return msglist;
		}
		@Override
		protected void onPostExecute(ArrayList<ArrayList<Object>> result) {
			super.onPostExecute(result);
			try {
				// The dot needs both the new-message flag and a non-empty list. The "bounced" flag
				// set here is what "1" mode in setShowSysemDialog reads.
				if(bool && CzRichMessage.RICH_MSG_CONTENTLIST.size()>0){//显示红点
					CzUserConfig.setData(getActivity(), "Jkey_Show_message_bounced", true);
					CzUserConfig.setData(getActivity(), "jkey_show_message_me", true);
					meRedhat.setVisibility(View.VISIBLE);//右上角红点
					boolean isSignRed = CzUserConfig.getDataBoolean(getActivity(), "JKEY_BOTTOM_SIGN", false);
					if(!isSignRed){
						activity.mIndicator.isShowMeRedHot(true, "");
					}
				}else{//隐藏红点
					CzUserConfig.setData(getActivity(), "Jkey_Show_message_bounced", false);
					CzUserConfig.setData(getActivity(), "jkey_show_message_me", false);
					meRedhat.setVisibility(View.GONE);//右上角红点
					boolean isSignRed = CzUserConfig.getDataBoolean(getActivity(), "JKEY_BOTTOM_SIGN", false);
					if(!isSignRed){
						activity.mIndicator.isShowMeRedHot(false, "");
					}
				}
				// The update check starts only when no message dialog was shown.
				if(!isShowMsgDialog(result,bool)){//开始检查更新
					CzHttpControl.getInstance(mContext).getUpDate(activity.mHandler);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 初始化消息弹框
	 * @return 是否弹出了消息框
	 * @throws Exception 
	 */
	private boolean isShowMsgDialog(ArrayList<ArrayList<Object>> msglist,boolean bool) throws Exception{
		// Each entry is read as [CzRichMsgItem, list of CzRichMsgContentItem]. The method returns
		// false for a null or empty list, a null first entry, a null header, or an empty content
		// list.
		boolean isMessage=false;
		if(msglist==null||msglist.size()==0){//空数据
			return isMessage=false;
		}
		CzMainActivity activity = (CzMainActivity) getActivity();
		ArrayList<Object> item = msglist.get(0);
		if(item==null){
			return isMessage=false;
		}
		CzRichMsgItem RichMsgItem = (CzRichMsgItem)item.get(0);//取第一个beanitem
		if(RichMsgItem==null){
			return isMessage=false;
		}
		ArrayList<Object> kclist=(ArrayList<Object>) item.get(1);
		if(kclist.size()==0){
			return isMessage=false;
		}
		CzRichMsgContentItem msgContentItem =(CzRichMsgContentItem) kclist.get(0);
		// Sets the bounced flag again so that "1" mode can allow one dialog for the new message.
		if(bool){//有新的没看过的富媒体
			CzUserConfig.setData(getActivity(), "Jkey_Show_message_bounced", true);
		}
		if(RichMsgItem==null || msgContentItem==null){
			return isMessage=false;
		}
		boolean isRight = CzUtil.isRight(RichMsgItem.getValidTime());
		// setShowSysemDialog runs first and always, so its counter or flag is used up even when
		// isRight is false.
		if(setShowSysemDialog()&&isRight){
			activity.showSystemDialog(msgContentItem, RichMsgItem);//富媒体弹窗类型
			return isMessage=true;
		}else{
			return isMessage=false;
		}
	}
	/**
	 * 返回是否显示系统自带弹窗
	 */
	private boolean setShowSysemDialog(){
		boolean isShow=true;
		// "0" never shows. "1" shows while the bounced flag is true (default true) and then clears
		// it. "-1" always shows. Any other value shows while the stored count is above zero,
		// lowering it by one each time, so 3 becomes 2, and 0 shows nothing.
		if("0".equals(show_msg_dialog)){//关闭
			isShow=false;
		}else if("1".equals(show_msg_dialog)){ //一次
			isShow = CzUserConfig.getDataBoolean(getActivity(), "Jkey_Show_message_bounced" , true);
			CzUserConfig.setData(getActivity(), "Jkey_Show_message_bounced", false);
		}else if("-1".equals(show_msg_dialog)){ //每次
			isShow=true;
		}else{  //次数
			int i = CzUserConfig.getDataInt(mContext, "SHOW_MSG_DIALOG_NUM");//显示次数
			if(i>0){
				CzUserConfig.setData(mContext, "SHOW_MSG_DIALOG_NUM", i-1);
			}else{
				isShow=false;
			}
		}
		return isShow;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
