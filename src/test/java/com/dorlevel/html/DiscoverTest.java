package com.dorlevel.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.discover.CzDiscoverActivity;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.util.CzAdManager;
import com.quadalor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	private AppHost host;

	@After
	public void close() {
		host.close();
	}

	private CzMainActivity start() throws Exception {
		host.login("13800000161", "pw1616");
		host.services();
		return (CzMainActivity) host.launch();
	}

	/** J16：发现、游戏页（底部游戏标签，带配置的名字）载入网页，下拉刷新，出错页；scheme 链接经 SchemeUtil 打开带标题的网页或游戏平台 */
	@Test
	public void foundAndGamePagesLoadRefreshAndRouteLinks() throws Exception {
		host = new AppHost();
		host.server.setAppConfig("found_url", "http://found.example/index.html");
		host.server.setAppConfig("game_config",
				new JSONObject().put("url", "http://game.example/list").put("show", "true").put("name", "玩游戏").toString());
		CzMainActivity main = start();
		// Index 2 holds the found page and index 5 the game page, as the URLs asserted below show.
		CzFoundFragment found = (CzFoundFragment) main.mFragments[2];
		View page = found.getView();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.cz_webview));
		// Only the configured address is fixed. The app appends a query string to it, so only the
		// prefix up to "?" is compared.
		assertTrue(web.getLastLoadedUrl().startsWith("http://found.example/index.html?"));
		WebView game = (WebView) main.mFragments[5].getView().findViewById(R.id.cz_webview);
		assertTrue(shadowOf(game).getLastLoadedUrl().startsWith("http://game.example/list?"));
		View gameTab = main.findViewById(R.id.cz_tp_game);
		assertEquals("玩游戏", ((TextView) gameTab.findViewById(R.id.vs_game_tv)).getText().toString());
		gameTab.performClick();
		host.settle();
		assertTrue(main.mFragments[5].isVisible() && !main.mFragments[0].isVisible());
		main.findViewById(R.id.cz_tp_me).performClick();
		host.settle();
		assertTrue(main.mFragments[3].isVisible() && main.mFragments[5].isHidden());

		// Reloads are counted from the current value, so reloads made while the page first loaded
		// don't affect the +1 and +2 checks.
		int reloads = web.getReloadInvocations();
		found.onRefresh(); // 下拉
		assertEquals(reloads + 1, web.getReloadInvocations());
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. Any received error must swap the web view for the
		// error layout.
		web.getWebViewClient().onReceivedError(null, -2, "net::ERR_NAME_NOT_RESOLVED", web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.load_error_ayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.cz_webview).getVisibility());
		// Without this wait, the click below counts as a fast double click and is dropped, so the
		// second reload never happens.
		Thread.sleep(500); // 异常上报也记 isFastDoubleClick 的时间（真实时间）
		page.findViewById(R.id.load_error_ayout).performClick();
		assertEquals(reloads + 2, web.getReloadInvocations());

		// True means the app handled the custom scheme itself instead of letting the web view load
		// it.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null,
				"threegadspace://wap?param={\"url\":\"http://found.example/act\",\"title\":\"五一活动\"}"));
		Activity act = host.follow();
		assertTrue(act instanceof CzWebViewActivity && AppHost.texts(act).contains("五一活动"));

		// This link goes through the game page's own client. Its result is read from the
		// started-activity queue.
		shadowOf(game).getWebViewClient().shouldOverrideUrlLoading(game, "threegadspace://inline?param={\"page\":\"5001\"}");
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
	}

	/** 没配游戏网址时显示出错页，点了只提示；发现列表列出发现广告，点开其网页 */
	@Test
	public void missingGamePageAndDiscoverList() throws Exception {
		host = new AppHost();
		host.server.publishAd("ad_discover", new JSONObject().put("name", "天天抽奖").put("img", "").put("adtype", "wap")
				.put("url", "http://found.example/lottery"));
		CzMainActivity main = start();
		View game = main.mFragments[5].getView();
		// No game_config was published, so the game page has no address and shows the error layout
		// from the start.
		assertEquals(View.VISIBLE, game.findViewById(R.id.load_error_ayout).getVisibility());
		Thread.sleep(500);
		game.findViewById(R.id.load_error_ayout).performClick();
		assertEquals("请求地址不正确", ShadowToast.getTextOfLatestToast());

		// The list comes from the ad data cached under jkey_addata_discover, which login and start
		// filled from the published ad.
		Intent intent = new Intent(main, CzDiscoverActivity.class).putParcelableArrayListExtra("adList",
				CzAdManager.getInstance().getAdData(CzUserConfig.getDataString(main, "jkey_addata_discover")));
		Activity discover = host.start(intent);
		assertTrue(AppHost.texts(discover).containsAll(java.util.Arrays.asList("发现", "天天抽奖")));
		android.widget.ListView list = (android.widget.ListView) discover.findViewById(R.id.discover_list);
		// The row is built outside any layout pass. Clicking it must open the ad's page with the
		// ad name as title.
		list.getAdapter().getView(0, null, list).performClick();
		Activity web = host.follow();
		assertTrue(web instanceof CzWebViewActivity && AppHost.texts(web).contains("天天抽奖"));
	}
}
