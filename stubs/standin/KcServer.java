// Stand-in for the app's own back end (string uri_prefix, overridden by the setting DfineUriPrefixport), which cannot
// be had: a small working server on 127.0.0.1 only, keeping its state in memory (accounts, issued SMS codes, uid,
// balance, installs) and answering each path of http/bean from the request and that state, as the Cz*Logic classes
// read it. Requests: <prefix>/<uri_verson>/<brandid><target>, parameters and sign as in HttpUtil.
// A verification code that the real service would send by SMS is kept here (lastSms) and printed, as the phone gets it.
package standin;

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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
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
	}

	private static final List<String> PATHS = Arrays.asList("/statistic/install", "/account/login",
			"/account/check_and_code", "/account/cb_reg_check_code", "/account/cb_reg_set_pwd", "/user/reset_pwd_apply",
			"/user/reset_pwd_check", "/user/reset_pwd", "/user/change_pwd", "/config/app", "/config/tpl",
			"/config/sysmsg", "/inline/ad_config", "/bounty/count", "/user/wallet", "/rnms/msg_num");
	// 需要已登录账户（带 uid）的路径
	private static final List<String> NEED_LOGIN = Arrays.asList("/user/change_pwd", "/config/tpl", "/bounty/count",
			"/user/wallet", "/rnms/msg_num");

	private final HttpServer server;
	private final Random random = new Random();
	private final Map<String, Account> byPhone = new HashMap<String, Account>();
	private final Map<String, Account> byUid = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>(); // 手机号 -> 已下发的验证码
	private final Map<String, String> sms = new HashMap<String, String>(); // 手机号 -> 最后一条短信
	private final List<Map<String, String>> installs = new ArrayList<Map<String, String>>(); // 安装统计的请求参数
	private final JSONArray sysmsgs = new JSONArray(); // 系统通知
	private final JSONArray richMsgs = new JSONArray(); // 忙彩信（富媒体消息）
	private final JSONObject bootini = new JSONObject(); // 应用配置 defaultconfig.bootini
	private final int configVersion = 1; // 配置版本，即各配置的 flag

	private KcServer(int port) throws IOException {
		try {
			bootini.put("call_default_type", "0");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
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
			return result(0, null).put("flag", configVersion);
		case "/config/sysmsg": { // 只下发客户端 flag（已收到的条数）之后的通知
			String flag = p.containsKey("flag") ? p.get("flag") : "";
			JSONArray list = new JSONArray();
			for (int i = flag.matches("\\d+") ? Integer.parseInt(flag) : 0; i < sysmsgs.length(); i++) {
				list.put(sysmsgs.get(i));
			}
			return result(0, null).put("flag", sysmsgs.length()).put("syslist", list);
		}
		case "/inline/ad_config": { // 替身没有广告
			JSONObject o = result(0, null).put("flag", configVersion);
			for (String k : new String[] { "ad_splash", "ad_dail", "ad_recharge", "ad_discover", "ad_reg",
					"ad_before_call", "ad_wait_callback" }) {
				o.put(k, new JSONArray());
			}
			return o;
		}
		case "/bounty/count": // 替身不发流量奖励
			return result(0, null).put("count", me.invites).put("traffic_count", 0);
		case "/user/wallet": {
			String yuan = BigDecimal.valueOf(me.balance, 2).toPlainString();
			return result(0, null).put("balance", yuan).put("basicbalance", yuan).put("packagelist", me.packages);
		}
		default: // "/rnms/msg_num"
			return result(0, null).put("rn_list_num", richMsgs.length());
		}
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
