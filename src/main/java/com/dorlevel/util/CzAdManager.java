/*
 * Turns a JSON array of ad entries into CzAdConfigItem objects and binds them to image views.
 * Images load through Glide, and taps are routed by the entry's adtype to an activity, an in-app
 * web view or an external page. One shared instance is reached through getInstance; the
 * one-argument form also sets a static label that setAdClickJump reads to pick an analytics event.
 * Most helpers use only the first parsed entry, while getAdData(Context, String) builds a view for
 * each entry.
 */
package com.dorlevel.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorlevel.common.CzJsonTool;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.html.CzWebViewActivity;
import com.dorlevel.item.CzAdConfigItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CzAdManager {

	/**
	 * Static and shared by all callers: the last getInstance(String) call wins, so set it just
	 * before setAdClickJump.
	 */
	private static String target="";
	
	/**用于统计注册界面的广告点击量 或者充值界面的广告点击量**/
	public static CzAdManager getInstance(String str){
		target=str;
		return Hold.czAdManager;
	}
	
	public static CzAdManager getInstance(){
		return Hold.czAdManager;
	}
	
	/**
	 * Holder idiom: the instance is created when Hold is first used, and class initialization
	 * makes it a single instance across threads.
	 */
	private static final class Hold {
		public static final CzAdManager czAdManager = new CzAdManager();
	}
	
	/** 解析广告数据 */
	public ArrayList<CzAdConfigItem> getAdData(String ad_conf_str) {
		ArrayList<CzAdConfigItem> adlist = new ArrayList<CzAdConfigItem>();
		try {
			// An empty string gives an empty list, and a null one throws inside the try, which
			// also gives an empty list. A parse failure partway through returns the entries added
			// before it.
			if (ad_conf_str.length() > 0) {
				JSONArray ad_conf_json = new JSONArray(ad_conf_str);
				JSONObject jObj = null;
				CzAdConfigItem adConfigItem = null;
				int len = ad_conf_json.length();
				adlist = new ArrayList<CzAdConfigItem>(len);
				for (int i = 0; i < len; i++) {
					jObj = (JSONObject) ad_conf_json.get(i);
					// Parsing stops at the first null entry and drops the rest.
					if (jObj == null)
						break;
					adConfigItem = new CzAdConfigItem();
					adConfigItem.name = CzJsonTool.GetStringFromJSON(jObj, "name");
					adConfigItem.img = CzJsonTool.GetStringFromJSON(jObj, "img");
					adConfigItem.url = CzJsonTool.GetStringFromJSON(jObj, "url");
					adConfigItem.target = CzJsonTool.GetStringFromJSON(jObj, "target");
					adConfigItem.adtype = CzJsonTool.GetStringFromJSON(jObj, "adtype");
					adConfigItem.flag = CzJsonTool.GetStringFromJSON(jObj, "flag");
					adConfigItem.start_time = CzJsonTool.GetStringFromJSON(jObj, "start_time");
					adConfigItem.end_time = CzJsonTool.GetStringFromJSON(jObj, "end_time");
					adConfigItem.des = CzJsonTool.GetStringFromJSON(jObj, "des");
					adConfigItem.stamp = CzJsonTool.GetStringFromJSON(jObj, "stamp");
					adConfigItem.adlevel = CzJsonTool.GetIntegerFromJSON(jObj, "adlevel");
					adConfigItem.adprovider = CzJsonTool.GetStringFromJSON(jObj, "adprovider");
					adConfigItem.adShowTime = CzJsonTool.GetIntegerFromJSON(jObj, "ad_show_time");
					adConfigItem.adId = CzJsonTool.GetStringFromJSON(jObj, "ad_id");
					adlist.add(adConfigItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adlist;
	}
	
	/**启动界面显示广告***/
	public boolean getAdSplash(Context context,ImageView image){
		boolean isSuccess=false;
		// Reads the stored config under "jkey_splash_addata"; only the first entry is shown.
		String adconfstr = CzUserConfig.getDataString(context,"jkey_splash_addata");
		Log.e("initImageView", "adconfstr====="+adconfstr);
		ArrayList<CzAdConfigItem> list= getAdData(adconfstr);
		if(list!=null&&list.size()>0){
			String url = list.get(0).img;
			Log.e("initImageView", "url====="+url);
			// Only absolute http or https URLs are loaded; a true result means a load was started,
			// not that it finished.
			if(url.contains("http://")||url.contains("https://")){
				initImageView(context, image, url);
				isSuccess=true;
			}
		}
		return isSuccess;
	}
	
	/***点击广告跳转**/
	public void setAdClickJump(final Context context,View view,final CzAdConfigItem adItem){
		if(adItem!=null){
			// The label is copied when the listener is set, so later getInstance(String) calls do
			// not change the event that this view reports.
			final String label = target;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if("REGISTER".equals(label)){
						MobclickAgent.onEvent(context, "adJump_register");
					}else if("RECHARGE".equals(label)){
						MobclickAgent.onEvent(context,"adJump_recharge");
					}
					adTojump(adItem,context);
				}
			});
		}
	}
	
	/** 根据type广告类型选择跳转相应的地址 */
	public void adTojump(CzAdConfigItem item,Context mContext) {
		if (item != null) {
			// "in" hands the target to CzUtil.startActivity; any adtype other than the three shown
			// does nothing.
			if ("in".equals(item.adtype)) {	// 本地程序入口地址跳转
				CzUtil.startActivity(mContext,item.target,item);
			} else if ("wap".equals(item.adtype)) { // 内部页面
				Intent intent = new Intent();
				String urlTo = CzUtil.getUrlParams(item.url, mContext);
				// Passed under "AboutBusiness" as the name, an empty second slot, and the URL
				// after CzUtil.getUrlParams.
				String[] aboutBusiness = { item.name, "", urlTo };
				intent.putExtra("AboutBusiness", aboutBusiness);
				intent.setClass(mContext, CzWebViewActivity.class);
				mContext.startActivity(intent);
			} else if ("web".equals(item.adtype)) { // 外部网页跳转
				try {
					SchemeUtil.schemeToWeb(item.url, mContext);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "打开失败！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public CzAdConfigItem getAdImage(Context context,ImageView image,String adconfstr){
		ArrayList<CzAdConfigItem> list = getAdData(adconfstr);
		CzAdConfigItem item = null;
		if (list != null && list.size() > 0) {
			// The item is returned even when image is null, so callers still get the entry.
			item = list.get(0);
			final CzAdConfigItem adItem = list.get(0);
			if (image != null) {
				initImageView(context, image, list.get(0).img);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adTojump(adItem,context);
					}
				});
			}
		}
		return item;
	}
	
	/** 设置广告数据  */
	public ArrayList<ImageView> getAdData(Context context, String adconfstr) {
		final ArrayList<ImageView> imagelist = new ArrayList<ImageView>();
		ArrayList<CzAdConfigItem> list = getAdData(adconfstr);
		// One ImageView per entry; each listener captures its own item.
		for (final CzAdConfigItem adItem : list) {
			ImageView image = new ImageView(context);
			initImageView(context,image, adItem.img);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adTojump(adItem, context);
				}
			});
			imagelist.add(image);
		}
		return imagelist;
	}
	
	/** 初始化ImageView，加载广告图片 */
	public void initImageView(Context mContext,ImageView mAdImage,String imageUrl) {
		// GIF URLs load as animations. Other URLs load only when non-empty with a view given, and
		// then get CENTER_CROP.
		if(imageUrl.endsWith(".gif")||imageUrl.endsWith(".GIF")){
			Glide.with(mContext).load(imageUrl).asGif().into(mAdImage);
		}else if(!TextUtils.isEmpty(imageUrl)&&mAdImage!=null) {
			Glide.with(mContext).load(imageUrl).into(mAdImage);
			mAdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}
	
}
