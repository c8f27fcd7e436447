// Stand-in for the app's own back end (string uri_prefix, overridden by the setting DfineUriPrefixport), which cannot
// be had: a small working server on 127.0.0.1 only, keeping its state in memory (accounts, issued SMS codes, uid,
// balance, installs) and answering each path of http/bean from the request and that state, as the Cz*Logic classes
// read it. Requests: <prefix>/<uri_verson>/<brandid><target>, parameters and sign as in HttpUtil.
// A verification code that the real service would send by SMS is kept here (lastSms) and printed, as the phone gets it.
package standin;

import com.dorlevel.common.CzRc4;
import com.dorlevel.dataprovider.DfineAction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class KcServer {

	/** 账户 */
	static class Account {
		String phone, pwd, uid; // pwd: 密码的 md5，也是 "uid" 认证的签名密钥
		long balance; // 余额，单位分
		int invites; // 邀请到的人数
		JSONArray packages = new JSONArray(); // 已购套餐
		int richSeen; // 已下发给该账户的富媒体消息条数
		String validDate = ""; // 余额有效期（最后一次入账后一年）
		Map<String, Integer> callMinutes = new HashMap<String, Integer>(); // 月份(yyyy-MM) -> 通话分钟数
		String lastCheckIn = ""; // 最后签到日期
		int checkIns; // 累计签到天数
		int showNum; // 号码显示：0 未开通 1 已开通 2 已关闭
		String showNumTime = ""; // 号码显示开通日期
		String contacts; // 通讯录备份（Base64 的 vCard），null 为未备份
		String backupTime = "", renewTime = ""; // 上次备份、上次恢复的日期
	}

	private static final List<String> PATHS = Arrays.asList("/statistic/install", "/account/login", "/rnms/msg_list",
			"/config/update", "/action/gettoken", "/action/get_traffic_token", "/mifi/upgrade",
			"/user/show_num", "/user/bind_req", "/user/bind_phone", "/contacts/info", "/contacts/backup", "/contacts/down",
			"/account/check_and_code", "/account/cb_reg_check_code", "/account/cb_reg_set_pwd", "/user/reset_pwd_apply",
			"/user/reset_pwd_check", "/user/reset_pwd", "/user/change_pwd", "/config/app", "/config/tpl",
			"/config/sysmsg", "/inline/ad_config", "/bounty/count", "/user/wallet", "/rnms/msg_num",
			"/call", "/safety_call",
			"/user/month_calltime", "/config/goods", "/order/pay_new", "/check_in");
	// 需要已登录账户（带 uid）的路径
	private static final List<String> NEED_LOGIN = Arrays.asList("/user/change_pwd", "/config/tpl", "/bounty/count",
			"/rnms/msg_list", "/action/gettoken", "/action/get_traffic_token", "/mifi/upgrade",
			"/user/show_num", "/user/bind_req", "/user/bind_phone", "/contacts/info", "/contacts/backup", "/contacts/down",
			"/user/wallet", "/rnms/msg_num", "/call", "/safety_call",
			"/user/month_calltime", "/order/pay_new", "/check_in");

	private final HttpServer server;
	private final Random random = new Random();
	private final Map<String, Account> byPhone = new HashMap<String, Account>();
	private final Map<String, Account> byUid = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>(); // 手机号 -> 已下发的验证码
	private final Map<String, String> sms = new HashMap<String, String>(); // 手机号 -> 最后一条短信
	private final List<Map<String, String>> installs = new ArrayList<Map<String, String>>(); // 安装统计的请求参数
	private final Map<String, byte[]> firmwares = new HashMap<String, byte[]>(); // MiFi 固件：版本 -> 固件包（.tgz）
	private final Map<String, String> firmwareInfo = new HashMap<String, String>(); // MiFi 固件：版本 -> 更新说明
	private final List<String> calls = new ArrayList<String>(); // 受理的呼叫："主叫->被叫"（加密电话另带 " via 虚拟号"）
	private final Map<String, String> virtualNums = new HashMap<String, String>(); // uid -> 加密电话的虚拟号
	private JSONArray goods = new JSONArray(); // 充值商品（price 单位分）
	private int goodsVersion = 1; // 商品列表版本，即 /config/goods 的 flag
	private final Map<String, Order> orders = new HashMap<String, Order>(); // 订单号 -> 订单
	private final Map<String, Card> cards = new HashMap<String, Card>(); // 卡密 -> 充值卡
	private String checkInDay = ""; // 当天日期与当天签到人数
	private int checkInsOfDay;
	private static final long CHECK_IN_FEN = 10; // 每日签到奖励（分）
	private final JSONArray sysmsgs = new JSONArray(); // 系统通知
	private final JSONArray richMsgs = new JSONArray(); // 忙彩信（富媒体消息）
	private final JSONObject bootini = new JSONObject(); // 应用配置 defaultconfig.bootini
	private final JSONObject tplUrls = new JSONObject(); // 模板网址 wap_target_url：名称 -> {url}
	private String favourable = ""; // 随系统通知下发的优惠信息（充值页显示）
	private final Map<String, JSONArray> ads = new HashMap<String, JSONArray>(); // 广告位 -> 投放的广告
	private int adVersion = 1; // 广告配置版本，即 /inline/ad_config 的 flag
	private JSONObject release; // 发布的最新客户端版本（new_version 等），null 为未发布
	private byte[] releaseApk; // 其安装包
	private JSONObject extension = new JSONObject(); // 扩展配置（admin.config.example 下发的 data）
	private final Map<String, String> tokens = new HashMap<String, String>(); // "种类uid" -> 发给账户的令牌
	private final List<String> hits = new ArrayList<String>(); // 写死主机与下载的请求："主机/路径"
	private final List<Map<String, String>> errors = new ArrayList<Map<String, String>>(); // 收到的异常上报
	private final int configVersion = 1; // 配置版本，即各配置的 flag

	private KcServer(int port) throws IOException {
		try {
			bootini.put("call_default_type", "0");
			bootini.put("signin_url", "inline?param={\"page\":\"3002\"}"); // 我的 -> 签到：签到赚钱页
			goods.put(goods(3, "2001", 20, "n")).put(goods(2, "2002", 50, "y")).put(goods(1, "2003", 100, "n"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.createContext("/mifi/firmware/", this::firmware);
		for (String path : new String[] { "/" + DfineAction.brandid + "/agw.html", "/version",
				"/admin/packconfig/extension/info", "/apperror/info", "/update/", "/ad/" }) {
			server.createContext(path, this::hosts);
		}
		server.start();
	}

	/** 在 127.0.0.1:port 启动（0 = 任一空闲端口） */
	public static KcServer start(int port) throws IOException {
		return new KcServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** 应用配置 DfineUriPrefixport 的值 */
	public String prefix() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	/** 发往该手机号的最后一条短信（含 4 位验证码），没有则为 null */
	public synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	/** 收到的安装统计（每次请求的参数） */
	public synchronized List<Map<String, String>> installs() {
		return new ArrayList<Map<String, String>>(installs);
	}

	/** 受理的呼叫（"主叫->被叫"，加密电话另带 " via 虚拟号"） */
	public synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	/** 测试用：设账户余额（分），如同运营方调账 */
	public synchronized void setBalance(String phone, long fen) {
		byPhone.get(phone).balance = fen;
	}

	/** 测试用：运营方换上新的充值商品列表（版本加一） */
	public synchronized void setGoods(JSONArray list) {
		goods = list;
		goodsVersion++;
	}

	/** 测试用：发行一张充值卡（卡号、卡密、面值分） */
	public synchronized void addCard(String number, String password, long fen) {
		Card c = new Card();
		c.number = number;
		c.fen = fen;
		cards.put(password, c);
	}

	/** 测试用：支付平台通知订单已付款（真实服务由支付宝/微信回调），未付的订单入账一次；返回是否入账 */
	public synchronized boolean notifyPaid(String orderId) {
		Order o = orders.get(orderId);
		if (o == null || o.paid) {
			return false;
		}
		o.paid = true;
		credit(o.account, o.fen);
		return true;
	}

	/** 账户余额（分） */
	public synchronized long balance(String phone) {
		return byPhone.get(phone).balance;
	}

	/** 测试用：话务系统记下一次已结束通话的分钟数，计入本月 */
	public synchronized void addCallTime(String phone, int minutes) {
		byPhone.get(phone).callMinutes.merge(YearMonth.now().toString(), minutes, Integer::sum);
	}

	/** 测试用：有人经该用户的邀请链接（网页）注册，计入邀请人数 */
	public synchronized void addInvitee(String inviterPhone, String phone, String password) {
		newAccount(phone, md5(password));
		byPhone.get(inviterPhone).invites++;
	}

	/** 测试用：运营方发布一个 MiFi 固件（版本如 "V1.3.0"、更新说明、固件包），经 /mifi/upgrade 给出下载地址 */
	public synchronized void publishMifiFirmware(String version, String info, byte[] image) {
		firmwares.put(version, image);
		firmwareInfo.put(version, info);
	}

	/** 测试用：运营方改一项应用配置（/config/app 的 bootini，如 found_url、show_msg_dialog） */
	public synchronized void setAppConfig(String key, Object value) throws JSONException {
		bootini.put(key, value);
	}

	/** 测试用：运营方设一个模板网址（/config/tpl 的 wap_target_url，如 wap_game_url） */
	public synchronized void setTplUrl(String name, String url) throws JSONException {
		tplUrls.put(name, new JSONObject().put("url", url));
	}

	/** 测试用：运营方发一条系统通知，并换上随通知下发的优惠信息 */
	public synchronized void publishSysMsg(String title, String content, String favourableInfo) throws JSONException {
		sysmsgs.put(new JSONObject().put("id", sysmsgs.length() + 1).put("title", title).put("content", content)
				.put("subtitle", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		favourable = favourableInfo;
	}

	/** 测试用：运营方发一条富媒体消息（字段如 CzRicMsgLogic 所读），msg_id、sort_id 由服务器依次编号 */
	public synchronized void publishRichMessage(JSONObject msg) throws JSONException {
		richMsgs.put(msg.put("msg_id", richMsgs.length() + 1).put("sort_id", richMsgs.length() + 1));
	}

	/** 测试用：运营方在广告位（ad_splash、ad_dail、ad_before_call...）上投放一条广告 */
	public synchronized void publishAd(String slot, JSONObject ad) {
		ads.computeIfAbsent(slot, k -> new JSONArray()).put(ad);
		adVersion++;
	}

	/** 测试用：运营方发布新版本客户端（new_version、update_info、mandatory、tips_number、cancel_number）及安装包 */
	public synchronized void publishVersion(JSONObject info, byte[] apk) {
		release = info;
		releaseApk = apk;
	}

	/** 测试用：运营方设扩展配置（如 take_cash） */
	public synchronized void setExtension(JSONObject data) {
		extension = data;
	}

	/** 写死主机（经 http 代理到来）与下载的请求，依次为 "主机/路径"，直连的记为 "127.0.0.1/路径" */
	public synchronized List<String> hits() {
		return new ArrayList<String>(hits);
	}

	/** 收到的异常上报（每次的表单参数） */
	public synchronized List<Map<String, String>> errors() {
		return new ArrayList<Map<String, String>>(errors);
	}

	/** 测试用：开一个账户（如同已注册），返回 uid */
	public synchronized String addAccount(String phone, String password) {
		return newAccount(phone, md5(password)).uid;
	}

	private Account newAccount(String phone, String md5pwd) {
		Account a = new Account();
		a.phone = phone;
		a.pwd = md5pwd;
		a.uid = String.valueOf(10001 + byUid.size());
		byPhone.put(phone, a);
		byUid.put(a.uid, a);
		return a;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(Integer.parseInt(args[0])).prefix());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String path = ex.getRequestURI().getPath(), base = "/" + DfineAction.uri_verson + "/" + DfineAction.brandid;
		JSONObject answer;
		try {
			answer = path.startsWith(base) ? answer(path.substring(base.length()), p) : null;
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (answer == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		if (!PATHS.contains(path)) {
			return null;
		}
		Account me = byUid.get(p.get("uid"));
		if (p.containsKey("uid") && me == null) {
			return result(101, "用户不存在，请重新登录");
		}
		if (!sign(p, me != null ? me.pwd : DfineAction.passwad_key).equals(p.get("sign"))) {
			return result(101, "签名校验失败");
		}
		if (me == null && NEED_LOGIN.contains(path)) {
			return result(101, "请先登录");
		}
		String phone = p.containsKey("phone") ? p.get("phone") : p.get("account");
		Account a = phone == null ? null : byPhone.get(phone);
		String code = p.get("code");
		boolean codeOk = code != null && code.equals(codes.get(phone));
		switch (path) {
		case "/statistic/install":
			installs.add(p);
			return result(0, null);
		case "/account/login":
			if (a == null) {
				return result(1, "该手机号尚未注册");
			}
			return a.pwd.equals(p.get("passwd")) ? login(a, "登录成功") : result(2, "密码错误，请重新输入");
		case "/account/check_and_code":
			return a != null ? result(3, "该手机号已注册，请直接登录") : sendCode(phone);
		case "/user/reset_pwd_apply":
			return a == null ? result(1, "该手机号尚未注册") : sendCode(phone);
		case "/account/cb_reg_check_code":
		case "/user/reset_pwd_check":
			return codeOk ? result(0, "验证成功") : result(4, "验证码错误");
		case "/account/cb_reg_set_pwd":
			if (a != null) {
				return result(3, "该手机号已注册，请直接登录");
			}
			if (!codeOk) {
				return result(4, "验证码错误");
			}
			codes.remove(phone);
			return login(newAccount(phone, p.get("passwd")), "注册成功");
		case "/user/reset_pwd":
			if (a == null) {
				return result(1, "该手机号尚未注册");
			}
			if (!codeOk) {
				return result(4, "验证码错误");
			}
			codes.remove(phone);
			a.pwd = p.get("passwd");
			return result(0, "密码重置成功");
		case "/user/change_pwd":
			if (!me.pwd.equals(p.get("old_passwd"))) {
				return result(2, "原密码错误");
			}
			me.pwd = p.get("new_passwd");
			return result(0, "密码修改成功");
		case "/config/app":
			return result(0, null).put("flag", configVersion).put("defaultconfig", new JSONObject().put("bootini", bootini));
		case "/config/tpl":
			return result(0, null).put("flag", configVersion).put("recommend_url",
					new JSONObject().put("sms", "我在用KC网络电话，打电话省钱，快来下载：" + prefix() + "/d?uid=" + me.uid))
					.put("wap_target_url", tplUrls);
		case "/config/sysmsg": { // 只下发客户端 flag（已收到的条数）之后的通知
			String flag = p.containsKey("flag") ? p.get("flag") : "";
			JSONArray list = new JSONArray();
			for (int i = flag.matches("\\d+") ? Integer.parseInt(flag) : 0; i < sysmsgs.length(); i++) {
				list.put(sysmsgs.get(i));
			}
			return result(0, null).put("flag", sysmsgs.length()).put("syslist", list).put("favourable_info", favourable);
		}
		case "/inline/ad_config": { // 各广告位投放的广告，没有投放的为空
			JSONObject o = result(0, null).put("flag", adVersion);
			for (String k : new String[] { "ad_splash", "ad_dail", "ad_recharge", "ad_discover", "ad_reg",
					"ad_before_call", "ad_wait_callback" }) {
				o.put(k, ads.containsKey(k) ? ads.get(k) : new JSONArray());
			}
			return o;
		}
		case "/bounty/count": // 替身不发流量奖励
			return result(0, null).put("count", me.invites).put("traffic_count", 0);
		case "/user/wallet": {
			String yuan = BigDecimal.valueOf(me.balance, 2).toPlainString();
			return result(0, null).put("balance", yuan).put("basicbalance", yuan).put("packagelist", me.packages)
					.put("valid_date", me.validDate);
		}
		case "/call": // 回拨：替身不真的接通，只按账户与余额作答并记下请求
			if (me.balance <= 0) {
				return result(16, "您的余额不足，请充值后再拨打");
			}
			calls.add(me.phone + "->" + p.get("callee"));
			return result(0, "回拨请求成功，请留意来电").put("caller", me.phone).put("check", "true");
		case "/safety_call": { // 加密电话：账户的虚拟号（首次分配）绑定到这次的被叫，手机拨虚拟号即接到被叫
			if (me.balance <= 0) {
				return result(53001, "您的余额不足，请充值后再拨打").put("recharge_url", prefix() + "/wap/recharge?uid=" + me.uid);
			}
			if (!virtualNums.containsKey(me.uid)) {
				virtualNums.put(me.uid, String.valueOf(17000000001L + virtualNums.size()));
			}
			calls.add(me.phone + "->" + p.get("callee") + " via " + virtualNums.get(me.uid));
			return result(0, "加密通话已建立").put("dstVirtualNum", virtualNums.get(me.uid));
		}
		case "/user/show_num": { // 号码显示：operate 为 search 查询、open 开通、stop 关闭
			String op = p.get("operate");
			if ("open".equals(op)) {
				me.showNum = 1;
				me.showNumTime = today();
			} else if ("stop".equals(op)) {
				me.showNum = 2;
			}
			return result(0, new String[] { "号码显示未开通", "号码显示已开通", "号码显示已关闭" }[me.showNum])
					.put("status", me.showNum).put("renewal_time", me.showNumTime);
		}
		case "/user/bind_req": // 更换绑定手机：核对密码，给新号码发验证码
			if (!me.pwd.equals(p.get("passwd"))) {
				return result(2, "密码错误");
			}
			return byPhone.containsKey(p.get("new_phone")) ? result(3, "该手机号已被绑定") : sendCode(p.get("new_phone"));
		case "/user/bind_phone": // 凭新号码收到的验证码改绑，此后用新号码登录
			if (a != null) {
				return result(3, "该手机号已被绑定");
			}
			if (!codeOk) {
				return result(4, "验证码错误");
			}
			codes.remove(phone);
			byPhone.remove(me.phone);
			me.phone = phone;
			byPhone.put(phone, me);
			return result(0, "手机号绑定成功");
		case "/contacts/info":
			return result(0, null).put("contactnum", vcards(me.contacts)).put("lastbackup", me.backupTime)
					.put("lastrenew", me.renewTime);
		case "/contacts/backup": // 保存整份备份（替换上一份）
			me.contacts = p.get("vcard_contacts");
			me.backupTime = today();
			return result(0, "备份成功，云端共" + vcards(me.contacts) + "个联系人");
		case "/contacts/down": // 下发备份原样
			if (me.contacts == null) {
				return result(1, "云端没有通讯录备份");
			}
			me.renewTime = today();
			return result(0, null).put("vcard_contacts", me.contacts);
		case "/user/month_calltime": {
			Integer minutes = me.callMinutes.get(YearMonth.now().toString());
			return result(0, null).put("minutes", minutes == null ? 0 : minutes);
		}
		case "/config/goods": { // 客户端已有当前版本时不再下发列表
			JSONObject o = result(0, null).put("flag", goodsVersion);
			return String.valueOf(goodsVersion).equals(p.get("flag")) ? o : o.put("goods_list", goods);
		}
		case "/order/pay_new":
			return order(me, p);
		case "/check_in":
			return checkIn(me);
		case "/mifi/upgrade": { // 已发布的固件中最新的一个比设备的版本 mv 新时，给出它的下载地址
			String newest = p.get("mv");
			for (String v : firmwares.keySet()) {
				newest = compareVersion(v, newest) > 0 ? v : newest;
			}
			boolean newer = !newest.equals(p.get("mv"));
			return result(0, null).put("new_version", newest).put("update_info", newer ? firmwareInfo.get(newest) : "")
					.put("update_addr", newer ? prefix() + "/mifi/firmware/" + newest + ".tgz" : "");
		}
		case "/rnms/msg_list": { // 下发客户端 sort_id 之后的消息，记下已下发给该账户的条数
			JSONArray list = new JSONArray();
			for (int i = Integer.parseInt(p.getOrDefault("sort_id", "0")); i < richMsgs.length(); i++) {
				list.put(richMsgs.get(i));
			}
			me.richSeen = richMsgs.length();
			return result(0, null).put("group_id", 1).put("rn_list", list);
		}
		case "/config/update": { // 发布的版本比客户端的 v 新才下发升级信息
			if (release == null || compareVersion(release.getString("new_version"), p.get("v")) <= 0) {
				return result(1, "当前已是最新版本");
			}
			return new JSONObject(release.toString()).put("result", 0)
					.put("update_addr", prefix() + "/update/" + release.getString("new_version") + ".apk");
		}
		case "/action/gettoken": // 通话令牌、流量令牌：每个账户各发一个
			return result(0, null).put("loginToken", tokens.computeIfAbsent("call" + me.uid, k -> md5(k + random.nextLong())));
		case "/action/get_traffic_token":
			return result(0, null).put("appId", DfineAction.brandid)
					.put("token", tokens.computeIfAbsent("traffic" + me.uid, k -> md5(k + random.nextLong())));
		default: // "/rnms/msg_num"：还没下发给该账户的消息条数
			return result(0, null).put("rn_list_num", richMsgs.length() - me.richSeen);
		}
	}

	/** Base64 的 vCard 备份里的联系人数 */
	private static int vcards(String base64) {
		String text = base64 == null ? "" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
		return text.split("BEGIN:VCARD", -1).length - 1;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
	}

	/** 订单 */
	static class Order {
		Account account;
		long fen; // 到账金额（分）
		boolean paid;
	}

	/** 充值卡 */
	static class Card {
		String number;
		long fen; // 面值（分）
		boolean used;
	}

	/** 充值商品：充 yuan 元，到账 yuan 元 */
	private static JSONObject goods(int sort, String id, int yuan, String recommend) throws JSONException {
		return new JSONObject().put("sort_id", sort).put("bid", DfineAction.brandid).put("goods_id", id)
				.put("recommend_flag", recommend).put("name", "充值" + yuan + "元").put("pure_name", yuan + "元").put("des", "")
				.put("price", String.valueOf(yuan * 100)).put("buy_limit", "0").put("goods_type", "1").put("total_flag", "")
				.put("convert_price", "").put("present", new JSONArray());
	}

	/**
	 * 下单：充值卡（syncflag=y）当场核销并入账卡的面值；在线支付按商品价格建一张未付款订单，
	 * 带上支付宝与微信发起支付所需的数据，待支付平台通知付款（notifyPaid）后入账
	 */
	private JSONObject order(Account me, Map<String, String> p) throws JSONException {
		String id = "KC" + (100001 + orders.size());
		Order o = new Order();
		o.account = me;
		if ("y".equals(p.get("syncflag"))) {
			Card c = cards.get(p.get("cardpwd"));
			// 快币卡（paytype 5）只凭卡密，客户端带的卡号是固定值
			if (c == null || !"5".equals(p.get("paytype")) && !c.number.equals(p.get("cardno"))) {
				return result(2, "充值卡卡号或密码错误");
			}
			if (c.used) {
				return result(3, "该充值卡已被使用");
			}
			c.used = true;
			o.fen = c.fen;
			o.paid = true;
			orders.put(id, o);
			credit(me, c.fen);
			return result(0, "充值成功，到账" + yuan(c.fen) + "元").put("in_orderid", id);
		}
		JSONObject g = null;
		for (int i = 0; i < goods.length(); i++) {
			if (goods.getJSONObject(i).getString("goods_id").equals(p.get("goodsid"))) {
				g = goods.getJSONObject(i);
			}
		}
		if (g == null) {
			return result(1, "商品不存在或已下架");
		}
		o.fen = Long.parseLong(g.getString("price"));
		orders.put(id, o);
		String info = "partner=\"standin\"&out_trade_no=\"" + id + "\"&subject=\"" + g.getString("name")
				+ "\"&total_fee=\"" + yuan(o.fen) + "\"";
		String nonce = md5(id + random.nextInt());
		return result(0, null).put("in_orderid", id).put("order_info", info).put("sign", md5(info))
				.put("sign_type", "RSA").put("rsa_alipay_public", "").put("prepay_id", "wx" + id).put("appid", "wxstandin")
				.put("mch_id", "standin").put("nonce_str", nonce)
				.put("api_key", CzRc4.encry_RC4_string("standin-key", DfineAction.passwad_key));
	}

	/** 每日签到：当天第一次签到入账奖励，当天再签到则拒绝 */
	private JSONObject checkIn(Account me) throws JSONException {
		String day = LocalDate.now().toString();
		if (day.equals(me.lastCheckIn)) {
			String reason = "今天已经签到过了，明天再来吧";
			return result(2, reason).put("sign_result", new JSONObject().put("reason", reason));
		}
		if (!day.equals(checkInDay)) {
			checkInDay = day;
			checkInsOfDay = 0;
		}
		me.lastCheckIn = day;
		me.checkIns++;
		checkInsOfDay++;
		credit(me, CHECK_IN_FEN);
		return result(0, null).put("sign_result", new JSONObject()
				.put("sign_result", "签到成功，获得" + yuan(CHECK_IN_FEN) + "元话费").put("order", "今天第" + checkInsOfDay + "位签到")
				.put("stat", "已累计签到" + me.checkIns + "天").put("btn_txt", "去充值").put("btn_target", "2000"));
	}

	/** 入账：余额增加，有效期延到一年后 */
	private static void credit(Account a, long fen) {
		a.balance += fen;
		a.validDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
	}

	private static String yuan(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	/**
	 * 应用写死的主机（JVM 的 http 代理设置把请求送到这里，请求行是完整地址）：store 的接入点列表、扩展配置、
	 * 异常上报；以及直连的接入点检测 /version、升级包下载，广告图片（只记下请求，没有图片）
	 */
	private synchronized void hosts(HttpExchange ex) throws IOException {
		String host = ex.getRequestURI().getHost(), at = (host == null ? "127.0.0.1" : host) + ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<String, String>();
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		hits.add(at);
		byte[] out = null;
		try {
			if (at.equals("res.store.example/" + DfineAction.brandid + "/agw.html")) { // 逗号分隔，末尾换行
				out = (prefix() + "\n").getBytes(StandardCharsets.UTF_8);
			} else if (at.equals("127.0.0.1/version")) {
				out = result(0, null).toString().getBytes(StandardCharsets.UTF_8);
			} else if (at.equals("admin.config.example/admin/packconfig/extension/info")) {
				out = result(0, null).put("data", extension).toString().getBytes(StandardCharsets.UTF_8);
			} else if (at.equals("errors.example/apperror/info")) {
				errors.add(p);
				out = result(0, null).toString().getBytes(StandardCharsets.UTF_8);
			} else if (release != null && at.equals("127.0.0.1/update/" + release.getString("new_version") + ".apk")) {
				out = releaseApk;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		if (out != null) {
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	/** MiFi 固件下载：/mifi/firmware/<版本>.tgz */
	private synchronized void firmware(HttpExchange ex) throws IOException {
		byte[] image = firmwares.get(ex.getRequestURI().getPath().replaceAll("^/mifi/firmware/|\\.tgz$", ""));
		if (image == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, image.length);
			ex.getResponseBody().write(image);
		}
		ex.close();
	}

	/** 版本号按其中的数字逐段比较，如 V1.2.10 比 V1.2.9 新 */
	private static int compareVersion(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
					i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** 下发 4 位验证码短信 */
	private JSONObject sendCode(String phone) throws JSONException {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		sms.put(phone, "验证码 " + code + "，您正在使用KC网络电话，请勿告诉他人。");
		System.out.println("SMS to " + phone + ": " + sms.get(phone));
		return result(0, "验证码已发送，请注意查收短信");
	}

	private JSONObject login(Account a, String reason) throws JSONException {
		return result(0, reason).put("uid", a.uid).put("mobile", a.phone);
	}

	/** 应答：result 0 为成功，其他值带原因 reason */
	private static JSONObject result(int result, String reason) throws JSONException {
		return new JSONObject().put("result", result).put("reason", reason);
	}

	/** 与 HttpUtil 相同：md5(按名升序的 "k=v&...&" + "key=" + secret)，32 位小写 */
	private static String sign(Map<String, String> p, String secret) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
			if (!e.getKey().equals("sign")) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		sb.append("key=").append(secret);
		return md5(sb.toString());
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void parse(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}
}
