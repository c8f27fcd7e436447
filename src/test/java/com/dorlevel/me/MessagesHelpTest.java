package com.dorlevel.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorlevel.AppHost;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.db.provider.CzRichMessage;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.jpush.JPushActivity;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.util.CzUtil;
import com.dorlevel.widgets.BulletinDialog;
import com.quadalor.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesHelpTest {
	/**
	 * Every rich message built here points its button at CONTACT_US, and the tests expect it to
	 * open CzContactUsActivity.
	 */
	private static final String PHONE = "13800000111", CONTACT_US = "threegadspace://inline?param={\"page\":\"3018\"}";
	private AppHost host;

	@Before
	public void open() throws Exception {
		// The list is static, so without clearing it a message from an earlier test would still be
		// held in memory.
		CzRichMessage.RICH_MSG_CONTENTLIST.clear(); // 新进程
		host = new AppHost();
		host.server.setAppConfig("show_msg_dialog", "-1");
	}

	@After
	public void close() {
		host.close();
	}

	/** 图文消息（style 3），按钮经 scheme 打开“联系我们” */
	private static JSONObject richMessage(String title, String validTime) throws Exception {
		// Summary, image and jump_type are empty; only the title, the button text and the url
		// carry data the tests check.
		JSONObject item = new JSONObject().put("title", title).put("summary", "").put("img", "").put("jump_type", "")
				.put("jump_btn_title", "去看看").put("url", CONTACT_US);
		// effect_time is fixed in the past, so validTime alone decides whether the message is
		// live: 2099 keeps it current, 2020-06-01 makes it expired.
		return new JSONObject().put("rn_type_name", "活动").put("rn_style", 3).put("effect_time", "2020-05-01 00:00:00")
				.put("valid_time", validTime).put("list", new JSONArray().put(item));
	}

	/** J11：系统通知的优惠信息；新消息的红点；重启后的公告（有效期），按钮经 SchemeUtil 打开页面；消息盒子（收到的日期） */
	@Test
	public void richMessageShowsRedDotBulletinAndMessageBox() throws Exception {
		host.login(PHONE, "pw1111");
		host.services();
		host.server.publishSysMsg("系统维护", "今晚系统维护", "充100送20");
		host.server.publishRichMessage(richMessage("五一充值送话费", "2099-01-01 00:00:00"));

		CzMainActivity main = (CzMainActivity) host.launch();
		// The third argument of publishSysMsg is the text the app stores as favourable info.
		assertEquals("充100送20", CzUserConfig.getFavourableInfo(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.me_red_img).getVisibility());

		CzRichMessage.RICH_MSG_CONTENTLIST.clear(); // 重启：从数据库读出消息
		// On this second launch the message is read from the database and the bulletin dialog
		// appears.
		main = (CzMainActivity) host.launch();
		Dialog bulletin = ShadowDialog.getLatestDialog();
		assertTrue(bulletin instanceof BulletinDialog && bulletin.isShowing());
		assertEquals("五一充值送话费", ((TextView) bulletin.findViewById(R.id.tv_bulletin_title3)).getText().toString());
		// Both ends of the period use yyyy年MM月dd日, so 2020-05-01 00:00:00 becomes 2020年05月01日.
		assertEquals("2020年05月01日至2099年01月01日", ((TextView) bulletin.findViewById(R.id.tv_bulletin_time_now3)).getText().toString());
		Thread.sleep(500); // 异常上报也记 isFastDoubleClick 的时间
		bulletin.findViewById(R.id.tv_bulletinbtn_title3).performClick();
		// Without the pause above, the button click would fall inside the 0.5 second double-click
		// window and be ignored.
		assertTrue(host.follow() instanceof CzContactUsActivity);

		main = (CzMainActivity) host.launch();
		main.findViewById(R.id.cz_tp_me).performClick();
		main.findViewById(R.id.me_msg_ll).performClick();
		Activity box = host.follow();
		assertTrue(box instanceof CzInformationActivity && AppHost.texts(box).contains("五一充值送话费"));
		// The box shows the date the message was received, which is today, not its effect time.
		assertTrue(AppHost.texts(box).contains(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date())));
		// Default true, so a missing key also fails the check. Opening the box must store false.
		assertFalse(CzUserConfig.getDataBoolean(box, "jkey_show_message_me", true));
	}

	/** 公告的生效时间只有日期：按原样显示，公告照常弹出 */
	@Test
	public void bulletinShowsADateWithoutTimeAsGiven() throws Exception {
		host.login(PHONE, "pw1111");
		host.services();
		// Only effect_time loses its time part. valid_time is still reformatted, as the expected
		// text shows.
		host.server.publishRichMessage(richMessage("端午活动", "2099-01-01 00:00:00").put("effect_time", "2020-06-25"));
		host.launch();
		CzRichMessage.RICH_MSG_CONTENTLIST.clear();
		host.launch();
		Dialog bulletin = ShadowDialog.getLatestDialog();
		assertTrue(bulletin instanceof BulletinDialog && bulletin.isShowing());
		assertEquals("2020-06-25至2099年01月01日", ((TextView) bulletin.findViewById(R.id.tv_bulletin_time_now3)).getText().toString());
	}

	/** J11：推送带链接时经 SchemeUtil 打开页面，不带时进推送页 */
	@Test
	public void pushOpensLinkOrShowsPushPage() throws Exception {
		host.login(PHONE, "pw1111");
		// The same intent is started twice, first with jpushUrl and then without it.
		Intent push = new Intent(host.app, CzMainActivity.class).putExtra(JPushInterface.EXTRA_ALERT, "话费到账")
				.putExtra("jpushUrl", CONTACT_US);
		assertTrue(host.start(push) instanceof CzContactUsActivity);

		push.removeExtra("jpushUrl");
		Activity page = host.start(push);
		assertTrue(page instanceof JPushActivity && AppHost.texts(page).contains("话费到账"));
	}

	/** 条数为未下发的条数，打开消息盒子清掉；过期的不弹公告，列表里标为结束，点了只提示 */
	@Test
	public void messageCountReadStateAndExpiry() throws Exception {
		host.login(PHONE, "pw1111");
		host.services();
		host.server.publishRichMessage(richMessage("新活动", "2099-01-01 00:00:00"));
		host.server.publishRichMessage(richMessage("过期活动", "2020-06-01 00:00:00"));
		// The count is fetched directly rather than through a screen. settle() lets the reply
		// arrive before the stored count is read.
		CzHttpControl.getInstance(host.app).getRicMsgNum();
		host.settle();
		// The expired message is counted too.
		assertEquals(2, CzUserConfig.getDataInt(host.app, "jkey_richmessage_list_no"));

		host.launch();
		CzRichMessage.RICH_MSG_CONTENTLIST.clear();
		Activity main = host.launch();
		assertFalse(ShadowDialog.getLatestDialog() instanceof BulletinDialog);
		main.findViewById(R.id.me_msg_ll).performClick();
		Activity box = host.follow();
		// Opening the box resets the count to 0 and clears the new-message flag. The default true
		// makes a missing flag fail.
		assertEquals(0, CzUserConfig.getDataInt(box, "jkey_richmessage_list_no"));
		assertFalse(CzUserConfig.getDataBoolean(box, "kc_is_new_richmessage", true));
		ListView list = (ListView) box.findViewById(R.id.bytc_another_info);
		View expired = list.getAdapter().getView(0, null, list); // 最新的一条
		assertEquals(View.VISIBLE, expired.findViewById(R.id.information_image_out).getVisibility());
		// Keeps this click out of the double-click window of the click that opened the box.
		Thread.sleep(500);
		expired.findViewById(R.id.tv_jumpbtn_title3).performClick();
		assertEquals("活动已结束，赶快去参加其他活动吧", ShadowToast.getTextOfLatestToast());
	}

	/** 文字链接（style 2）点条目、多图文（style 4）点小图：按有效期（而非早已过去的生效时间）跳转 */
	@Test
	public void textLinkAndMultiImageItemsJump() throws Exception {
		host.login(PHONE, "pw1111");
		host.services();
		JSONObject multi = richMessage("多图活动", "2099-01-01 00:00:00").put("rn_style", 4);
		// Adds the same item again so the style 4 message has two images. The first image view is
		// clicked below.
		multi.getJSONArray("list").put(multi.getJSONArray("list").get(0));
		host.server.publishRichMessage(richMessage("文字活动", "2099-01-01 00:00:00").put("rn_style", 2));
		host.server.publishRichMessage(multi);
		host.launch().findViewById(R.id.me_msg_ll).performClick();
		Activity box = host.follow();
		ListView list = (ListView) box.findViewById(R.id.bytc_another_info);
		Thread.sleep(500);
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_information_text).performClick();
		// settle() returns the intent the click started; only its target class is compared.
		assertEquals(CzContactUsActivity.class.getName(), host.settle().getComponent().getClassName());
		Thread.sleep(500);
		((android.view.ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.ll_information_icons4)).getChildAt(0).performClick();
		assertEquals(CzContactUsActivity.class.getName(), host.settle().getComponent().getClassName());
	}

	/** J17：帮助页与反馈；联系我们的 QQ、微信；关于的版本；关注微信的菜单 */
	@Test
	public void helpContactAboutAndWeChat() throws Exception {
		host.server.setAppConfig("url_help", "http://help.example/faq");
		host.server.setAppConfig("service_qq", "12345678");
		host.server.setAppConfig("wx_public_code", "kcwangluo");
		host.login(PHONE, "pw1111");
		host.services();
		Activity main = host.launch();
		main.findViewById(R.id.me_help_layout).performClick();
		Activity help = host.follow();
		assertTrue(AppHost.texts(help).containsAll(Arrays.asList("帮助与反馈", "反馈")));
		assertEquals("http://help.example/faq", shadowOf((WebView) help.findViewById(R.id.help_web)).getLastLoadedUrl());
		help.findViewById(R.id.btn_nav_right).performClick(); // 反馈 SDK（替身没有反馈页）
		// follow() returns the help page itself, so no new screen was opened.
		assertEquals(help, host.follow());
		CzUtil.startActivity(main, "3019", null); // 链接打开常见问题：地址带账号，不带密码
		assertEquals("http://help.example/faq?userDto.account=" + CzUserConfig.getDataString(main, "jkey_user_id"),
				host.settle().getStringArrayExtra("AboutBusiness")[2]);

		Activity contact = host.start(new Intent(main, CzContactUsActivity.class));
		assertTrue(AppHost.texts(contact).containsAll(Arrays.asList("12345678", "关注微信公众号")));
		// The clipboard is shared, so each copy below overwrites the previous one and the click
		// order decides the expected text.
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		contact.findViewById(R.id.weixin_code_rl).performClick();
		assertEquals("kcwangluo", clip.getText().toString());
		contact.findViewById(R.id.kf_qq_rl).performClick();
		assertEquals("12345678", clip.getText().toString());

		main.findViewById(R.id.me_set_layout).performClick();
		host.follow().findViewById(R.id.me_about_layout).performClick();
		assertTrue(AppHost.texts(host.follow()).contains("版本：8.4.5"));

		Activity wx = host.start(new Intent(main, CzFocusWeChatIDActivity.class));
		wx.findViewById(R.id.btn_nav_right).performClick();
		// The menu is a popup window, not a dialog, so it is reached through the application's
		// latest popup.
		ListView items = (ListView) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview);
		// Item 1 copies the public account id and then starts another app, checked by its package
		// name.
		items.getAdapter().getView(1, null, items).findViewById(R.id.pop_item_layout).performClick();
		assertEquals("kcwangluo", clip.getText().toString());
		assertEquals("com.tencent.mm", shadowOf(host.app).getNextStartedActivity().getComponent().getPackageName());
	}
}
