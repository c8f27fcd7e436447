package com.dorlevel.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlevel.application.CzApplication;
import com.dorlevel.dataprovider.CzUserConfig;
import com.quadalor.R;

import java.util.HashMap;

/**
 * 分享：短信、微信好友、微信朋友圈、QQ（通过系统分享 Intent 交给对应的应用）
 * shareMap 的 key：titleShare 标题、contentShare 内容、urlShare 链接、imgUrl 图片地址
 */
public class CzShareManager {

	private Context mContext;
	private HashMap<String, String> shareMap;

	public CzShareManager(Context context, HashMap<String, String> shareMap) {
		this.mContext = context;
		this.shareMap = shareMap;
	}

	/**
	 * 默认分享内容（服务器模板配置的邀请短信，含下载链接）
	 */
	public static String shareContent() {
		// Uses the application context, so no instance is needed. It returns whatever is stored
		// under friend_invite.
		return CzUserConfig.getDataString(CzApplication.getContext(), "friend_invite");
	}

	/**
	 * 短信分享
	 *
	 * @param phone 收信人号码，可为空
	 */
	public void smsShare(String phone) {
		// A null or empty phone opens the SMS app with no recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
		intent.putExtra("sms_body", shareText());
		startShare(intent);
	}

	/**
	 * 微信好友
	 */
	public void wxShare() {
		// Targets a fixed activity class. If it is absent, startShare shows the not-installed
		// toast.
		startShare(sendIntent().setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
	}

	/**
	 * 微信朋友圈
	 */
	public void wxqShare() {
		Intent intent = sendIntent().setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		// The text is also put under "Kdescription", beside EXTRA_TEXT.
		intent.putExtra("Kdescription", shareText());
		startShare(intent);
	}

	/**
	 * QQ好友
	 */
	public void qqShare() {
		startShare(sendIntent().setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
	}

	/** 内容 + 链接（内容里没有链接时补上） */
	private String shareText() {
		// Missing content becomes "". The URL is appended only if absent: content "hi" with url
		// "u" gives "hi u", while "hi u" stays as it is.
		String content = shareMap.get("contentShare") == null ? "" : shareMap.get("contentShare");
		String url = shareMap.get("urlShare");
		if (!TextUtils.isEmpty(url) && !content.contains(url)) {
			content = content + " " + url;
		}
		return content;
	}

	private Intent sendIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareMap.get("titleShare"));
		intent.putExtra(Intent.EXTRA_TEXT, shareText());
		return intent;
	}

	private void startShare(Intent intent) {
		// Required when mContext is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 没装对应的应用
			Toast.makeText(mContext, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
		}
	}
}
