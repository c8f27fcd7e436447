package com.dorlevel.dataprovider;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

/**
 * 品牌/版本常量、广播action、默认数据表，以及运行时设置的全局值。
 * RES、packagename、product 由 CzApplication 启动时设置；v、invite、isShowXxx、isSafeCall 由 SplashActivity 按 config.properties 设置。
 */
public class DfineAction {

	// 应用资源（CzApplication 启动时设置）
	public static Resources RES;
	// 运行时包名（CzApplication 启动时取自 Context.getPackageName()）
	public static String packagename;
	// 产品名称（CzApplication 启动时取自 R.string.product）
	public static String product;

	// 品牌id，请求地址为 uri_prefix + "/" + uri_verson + "/" + brandid + target
	public static final String brandid = "3g";
	// 接口版本
	public static final String uri_verson = "1.0";
	// 内部跳转协议头（4g、3g 品牌在 SplashActivity 中改写）
	public static String scheme_head = "threegadspace://";
	// 通话记录 ContentProvider 的 authority（与 AndroidManifest 中 CzProvider 一致）
	public static final String projectAUTHORITY = "com.kcwangluo.dh.provider";
	// 打开首页的 action（AndroidManifest 中 SplashActivity 声明）
	public static final String goMainAction = "com.kcwangluo.dh.action.gomain";
	// RC4 密钥：登录令牌加密、微信 api_key 解密，也是 "key" 认证请求的签名密钥（见 HttpUtil）
	public static final String passwad_key = "kc8dh2rc4key";
	// 自动生成设备标识的前缀
	public static final String AUTO_REG_MARK = "auto";
	// 升级包下载目录
	public static final String updateFilePath = Environment.getExternalStorageDirectory() + File.separator + "data"
			+ File.separator + brandid + File.separator + "update" + File.separator;

	// 客户端版本号
	public static String v = "";
	// 邀请人数配置
	public static String invite = "5";
	// 默认拨打方式：0 回拨 1 直拨 2 3G/4G 下回拨 3 手动选择 4 加密电话
	public static String CALL_DEFAULT_TYPE = "0";
	public static boolean isShowBalanceA = true;
	public static boolean isShowContactWx = true;
	public static boolean isSafeCall = false;
	public static boolean isShowMall = false;

	public static final String NETWORK_INVISIBLE = "网络不可用，请检查您的网络设置";

	// 广播
	public static final String ACTION_DIAL_CALL = "action_dial_call";
	public static final String ACTION_SHOW_CALLLOG = "action_show_calllog";
	public static final String ACTION_UPDATE_CALLLOG = "action_update_calllog";
	public static final String ACTION_REGSENDMONEY = "action_regsendmoney";
	public static final String ACTION_NETWORK_NOT_AVAILABLE = "action_network_not_available";

	/**
	 * 取不到商品配置时的默认充值套餐，列顺序同 ChargePackageItem：
	 * bid, goods_id, recommend_flag, name, des, price(分), buy_limit, goods_type, total_flag, convert_price, pure_name, present
	 */
	public static final String[][] defaultPackage = {
			{ brandid, "1001", "n", "充值30元", "", "3000", "", "1", "", "", "30元", "[]" },
			{ brandid, "1002", "y", "充值50元", "", "5000", "", "1", "", "", "50元", "[]" },
			{ brandid, "1003", "n", "充值100元", "", "10000", "", "1", "", "", "100元", "[]" } };

	/**
	 * 取不到支付方式配置时的默认支付方式：desc, paytype, paykind
	 * （paykind 704 支付宝，800 微信，701 移动充值卡，702 联通充值卡）
	 */
	public static final String[][] defaultRegType = {
			{ "支付宝支付", "1", "704" },
			{ "微信支付", "2", "800" },
			{ "移动充值卡", "3", "701" },
			{ "联通充值卡", "4", "702" } };
}
