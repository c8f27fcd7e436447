/*
 * Single entry point that turns each server operation of the app into a request-logic object. Each
 * method fills a Hashtable of business parameters, partly from stored user settings, string
 * resources and the network type. It then constructs the matching CzBaseLogic subclass with the
 * shared context, those parameters and the caller's Handler, and returns it. The static context is
 * replaced on every getInstance call, so each later method uses whichever context was passed last.
 * startLoginApp chains four of these builders to refresh data after login.
 */
package com.dorlevel.http;

import android.content.Context;
import android.os.Handler;

import com.dorlevel.common.CzNetWorkTools;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.http.logic.CzAdLogic;
import com.dorlevel.http.logic.CzAppConfigLogic;
import com.dorlevel.http.logic.CzAppConfigLogicTwo;
import com.dorlevel.http.logic.CzBalanceLogic;
import com.dorlevel.http.logic.CzBindPhoneLogic;
import com.dorlevel.http.logic.CzCallBackLogic;
import com.dorlevel.http.logic.CzChangePasswordLogic;
import com.dorlevel.http.logic.CzCheckSetPwdCodeLogic;
import com.dorlevel.http.logic.CzContactBackupConfig;
import com.dorlevel.http.logic.CzContactBackupLogic;
import com.dorlevel.http.logic.CzContactDownLogic;
import com.dorlevel.http.logic.CzDisplayPhoneLogic;
import com.dorlevel.http.logic.CzGetBindCodeLogic;
import com.dorlevel.http.logic.CzGoodsLocgic;
import com.dorlevel.http.logic.CzInstallLogic;
import com.dorlevel.http.logic.CzInvitetNumberLogic;
import com.dorlevel.http.logic.CzLoginLogic;
import com.dorlevel.http.logic.CzMifiUpdateLogic;
import com.dorlevel.http.logic.CzOrderPayLogic;
import com.dorlevel.http.logic.CzQueryUserLogic;
import com.dorlevel.http.logic.CzRegGetCodeLogic;
import com.dorlevel.http.logic.CzRegSetPwdLogic;
import com.dorlevel.http.logic.CzRegisterValidationLogic;
import com.dorlevel.http.logic.CzRicMsgLogic;
import com.dorlevel.http.logic.CzRicMsgNumLogic;
import com.dorlevel.http.logic.CzSafetyCallLogic;
import com.dorlevel.http.logic.CzSeachCallTimeLogic;
import com.dorlevel.http.logic.CzSetPwdGetCodeLogic;
import com.dorlevel.http.logic.CzSetPwdLogic;
import com.dorlevel.http.logic.CzSignFirstLogic;
import com.dorlevel.http.logic.CzSystemMsgLogic;
import com.dorlevel.http.logic.CzTokenLogic;
import com.dorlevel.http.logic.CzTplConfigLogic;
import com.dorlevel.http.logic.CzTrafficTokenLogic;
import com.dorlevel.http.logic.CzUpDateLogic;
import com.quadalor.R;

import java.util.Hashtable;

public class CzHttpControl {

	/**
	 * This field is static and shared by every method below. Each getInstance call overwrites it,
	 * so it holds the context given most recently.
	 */
	private static Context mContext;

	/**
	 * The instance comes from the holder class below. JVM class initialisation creates it once, on
	 * the first call, and every call returns that same object.
	 */
	public static CzHttpControl getInstance(Context context) {
		mContext = context;
		return CC.CC;
	}

	private static final class CC {
		private static final CzHttpControl CC = new CzHttpControl();
	}

	/** 登录后请求系统通知、模板列表、广告配置和邀请码 */
	public void startLoginApp(Handler mBaseHandler) {
		// The four returned objects are discarded. getTplConfig and getInvitetNumber are built
		// without the caller's Handler; only getSystemMsg and getAdConfig receive it.
		getSystemMsg(mBaseHandler);
		getTplConfig();
		getAdConfig(mBaseHandler);
		getInvitetNumber();
	}

	/** 注册获取验证码 */
	public CzBaseLogic regGetCodeRegPwd(Hashtable<String, String> bizparams,
			Handler mBaseHandler) {
		// Construction is all this method does. It returns the object without calling anything on
		// it, so any follow-up is left to the caller.
		CzRegGetCodeLogic logic = new CzRegGetCodeLogic(mContext, bizparams,
				mBaseHandler);
		return logic;
	}

	/** 获取系统通知 */
	public CzBaseLogic getSystemMsg(Handler mBaseHandler) {
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("flag",
				CzUserConfig.getDataString(mContext, "appserver_sysmsg__flag"));
		CzSystemMsgLogic logic = new CzSystemMsgLogic(mContext, bizparams,
				mBaseHandler);

		return logic;
	}

	/** 注册验证通用的接口 */
	public CzBaseLogic registerValidation(Hashtable<String, String> bizparams,
			Handler mBaseHandler) {
		CzRegisterValidationLogic logic = new CzRegisterValidationLogic(
				mContext, bizparams, mBaseHandler);
		return logic;
	}

	/** 注册设置密码 */
	public CzBaseLogic regSetpwd(Hashtable<String, String> bizparams,
			Handler mBaseHandler) {
		CzRegSetPwdLogic logic = new CzRegSetPwdLogic(
				mContext, bizparams,mBaseHandler);
		return logic;
	}

	/** 修改密码获取验证码 */
	public CzBaseLogic setPwdGetCode(Hashtable<String, String> bizparams,
			Handler mBaseHandler) {
		CzSetPwdGetCodeLogic logic = new CzSetPwdGetCodeLogic(
				mContext, bizparams,mBaseHandler);
		return logic;
	}

	/** 修改密码验证手机号和验证码 */
	public CzBaseLogic checkSetpwdCode(Hashtable<String, String> bizparams,
			Handler mBaseHandler) {
		CzCheckSetPwdCodeLogic logic = new CzCheckSetPwdCodeLogic(
				mContext, bizparams,mBaseHandler);
		return logic;
	}

	/** 重置密码 */
	public CzBaseLogic resetpwd(Hashtable<String, String> bizparams,
			Handler mBaseHandler) {
		CzSetPwdLogic logic = new CzSetPwdLogic(
				mContext, bizparams,mBaseHandler);
		return logic;
	}

	/** 登录 */
	public CzBaseLogic getLogin(Hashtable<String, String> bizparams,
			Handler mBaseHandler) {
		// The caller's parameter table is passed along as given, with no checks here.
		CzLoginLogic logic = new CzLoginLogic(
				mContext, bizparams,mBaseHandler);
		return logic;
	}

	/** 检查客户端升级 */
	public CzBaseLogic getUpDate(Handler mBaseHandler) {
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		// package_name comes from a string resource here, unlike getAppConfig, which sends the
		// running package name.
		bizparams.put("package_name", mContext.getResources().getString(R.string.packagename));
		// netmode is sampled when this method runs, so a network change afterwards does not show
		// up in this request.
		bizparams.put("netmode", CzNetWorkTools.getNetTypeString());

		CzUpDateLogic logic = new CzUpDateLogic(
				mContext, bizparams,mBaseHandler);
		return logic;

	}

	/** 应用配置，带网络状态参数 */
	public CzBaseLogic getAppConfig(Handler mBaseHandler) {
		Hashtable<String, String> appParams = new Hashtable<String, String>();
		// This sends three parameters, unlike getAppConfig2, which sends an empty table.
		appParams.put("flag",
				CzUserConfig.getDataString(mContext, "APPSERVER_DEFAULT_CONFIG"));
		appParams.put("package_name", mContext.getPackageName());
		appParams.put("netmode", CzNetWorkTools.getNetTypeString());
		CzAppConfigLogic Configlogic = new CzAppConfigLogic(
				mContext, appParams, mBaseHandler);

		return Configlogic;
	}

	/** 应用配置 */
	public CzBaseLogic getAppConfig2(Handler mBaseHandler)
			throws Exception {
		Hashtable<String, String> appParams2 = new Hashtable<String, String>();

		// An empty table is passed here rather than null, as several other builders pass.
		CzAppConfigLogicTwo Configlogic2 = new CzAppConfigLogicTwo(
				mContext, appParams2, mBaseHandler);

		return Configlogic2;
	}

	/** 模板列表 */
	public CzBaseLogic getTplConfig() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// sub_bid is sent only when the resource holds something other than the literal "no",
		// which acts as the off switch for this parameter.
		if (!"no".equals(mContext.getResources().getString(R.string.sub_bid)))
			params.put("sub_bid", mContext.getResources().getString(R.string.sub_bid));
		params.put("flag",
				CzUserConfig.getDataString(mContext, "APPSERVER_TEMPLATE_CONFIG"));
		// The stored user password is sent among the template request parameters.
		params.put("pwd",
				CzUserConfig.getDataString(mContext, "jkey_user_password"));
		// This is built with a null Handler, so the caller's Handler is not connected to this
		// object here.
		CzTplConfigLogic logic = new CzTplConfigLogic(
				mContext, params, null);
		return logic;

	}

	/** 商品说明的列表 */
	public CzBaseLogic getGoods(Handler mBaseHandler) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("flag", CzUserConfig.getDataString(mContext, "APPSERVER_GOODS_CONFIG_FLAG"));

		CzGoodsLocgic logic = new CzGoodsLocgic(
				mContext, params, mBaseHandler);
		return logic;

	}

	/** 获取token */
	public CzBaseLogic getToken(Handler mBaseHandler) {
		// This passes null instead of a parameter table. The same holds for the backup,
		// backup-info, balance, call-time, sign-in, ad and traffic builders below, which forward
		// only the caller's Handler.
		CzTokenLogic logic = new CzTokenLogic(
				mContext, null, mBaseHandler);
		return logic;
	}

	/** 创建密码 */
	public CzBaseLogic setPwd(Hashtable<String, String> params,
			Handler mBaseHandler) {
		// This is the same logic class that resetpwd constructs; the two methods differ only in
		// name.
		CzSetPwdLogic logic = new CzSetPwdLogic(
				mContext, params,mBaseHandler);
		return logic;
	}

	/** 查询登录用户名 */
	public CzBaseLogic QueryUser(Hashtable<String, String> params,
			Handler mBaseHandler) {
		CzQueryUserLogic logic = new CzQueryUserLogic(
				mContext, params,mBaseHandler);
		return logic;
	}

	/** 服务器中转回拨 */
	public CzBaseLogic Callback(Hashtable<String, String> params,
			Handler mBaseHandler) {
		CzCallBackLogic logic = new CzCallBackLogic(
				mContext, params ,mBaseHandler);
		return logic;
	}

	/** 订单支付 */
	public CzBaseLogic orderPay(Hashtable<String, String> params,
			Handler mBaseHandler, String type) {
		// type is handed to CzOrderPayLogic as a fourth argument; this is the only builder here
		// with an extra argument.
		CzOrderPayLogic logic = new CzOrderPayLogic(
				mContext, params, mBaseHandler, type);
		return logic;
	}

	/**
	 * 备份通讯录
	 * */
	public CzBaseLogic contactBackup(Handler mBaseHandler) {
		CzContactBackupLogic logic = new CzContactBackupLogic(
				mContext, null, mBaseHandler);
		return logic;
	}

	/**
	 * 下载通讯录
	 * */
	public CzBaseLogic contactDown(Hashtable<String, String> params,
			Handler mBaseHandler) {
		CzContactDownLogic logic = new CzContactDownLogic(
				mContext, params, mBaseHandler);
		return logic;
	}

	/**
	 * 通讯录备份信息
	 * */
	public CzBaseLogic contactBackupInfo(Handler mBaseHandler) {
		CzContactBackupConfig logic = new CzContactBackupConfig(
				mContext, null, mBaseHandler);
		return logic;
	}

	/** 查询余额 */
	public CzBaseLogic getBalance(Handler mBaseHandler) {
		CzBalanceLogic logic = new CzBalanceLogic(
				mContext, null, mBaseHandler);
		return logic;
	}

	/** 查询消费详单 */
	public CzBaseLogic getCallTime(Handler mBaseHandler) {

		CzSeachCallTimeLogic logic = new CzSeachCallTimeLogic(
				mContext, null, mBaseHandler);
		return logic;
	}

	/** 显示隐藏虚拟号码 */
	public CzBaseLogic displayPhone(Hashtable<String, String> params,
			Handler mBaseHandler) {
		CzDisplayPhoneLogic logic = new CzDisplayPhoneLogic(
				mContext, params, mBaseHandler);
		return logic;
	}

	/** 原始密码修改密码 */
	public CzBaseLogic changePassword(Hashtable<String, String> params,
			Handler mBaseHandler) {
		CzChangePasswordLogic logic = new CzChangePasswordLogic(
				mContext, params, mBaseHandler);
		return logic;
	}
	/**签到*/
	public CzBaseLogic signFrist(Handler mBaseHandler) {
		CzSignFirstLogic logic = new CzSignFirstLogic(
				mContext, null, mBaseHandler);
		return logic;
	}

	/** 获取绑定码 */
	public CzBaseLogic getBindCode(Hashtable<String, String> params,
			Handler mBaseHandler) {
		CzGetBindCodeLogic logic = new CzGetBindCodeLogic(
				mContext, params, mBaseHandler);
		return logic;
	}

	/** 绑定手机号 */
	public CzBaseLogic BindPhone(Hashtable<String, String> params,
			Handler mBaseHandler) {
		CzBindPhoneLogic logic = new CzBindPhoneLogic(
				mContext, params, mBaseHandler);
		return logic;

	}

	/**
	 * 未读忙彩信笑话个数
	 * */
	public CzBaseLogic getRicMsgNum() {
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		// The group id falls back to "0" when none is stored. getRicMsg uses the same default for
		// both the group and the sort id.
		bizparams.put("group_id", CzUserConfig.getDataString(mContext, "jkey_richmessage_groupid", "0"));

		CzRicMsgNumLogic logic = new CzRicMsgNumLogic(
				mContext, bizparams, null);
		return logic;
	}

	/**
	 * 忙彩信点击列表
	 * */
	public CzBaseLogic getRicMsg(Handler mBaseHandler) {
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("group_id", CzUserConfig.getDataString(mContext, "jkey_richmessage_groupid", "0"));
		bizparams.put("sort_id", CzUserConfig.getDataString(mContext, "jkey_richmessage_sortid", "0"));

		CzRicMsgLogic logic = new CzRicMsgLogic(
				mContext, bizparams, mBaseHandler);
		return logic;
	}

	/**
	 * 广告页配置
	 * */
	public CzBaseLogic getAdConfig(Handler mBaseHandler) {
		CzAdLogic logic = new CzAdLogic(
				mContext, null, mBaseHandler);
		return logic;
	}

	/**
	 * 获取邀请码接口
	 * */
	public CzBaseLogic getInvitetNumber() {
		// This is built with neither parameters nor a Handler, like insntallStatistical below.
		CzInvitetNumberLogic logic = new CzInvitetNumberLogic(
				mContext, null, null);
		return logic;
	}

	/**
	 * 安装次数统计
	 * */
	public CzBaseLogic insntallStatistical() {
		CzInstallLogic logic = new CzInstallLogic(mContext,
				null, null);
		return logic;
	}

	/**
	 * 一级界面流量可用值大小查询
	 * */
	public CzBaseLogic getTrafficToken(Handler mBaseHandler) {
		CzTrafficTokenLogic logic = new CzTrafficTokenLogic(mContext, null, mBaseHandler);
		return logic;
	}
	/** MiFi 设备升级 */
	public CzBaseLogic getMifiUpdate(Handler mBaseHandler,Hashtable<String, String> params) {
		// Here and in SafetyCall the Handler comes first and the parameters second, the reverse of
		// the other builders.
		CzMifiUpdateLogic logic = new CzMifiUpdateLogic(mContext, params, mBaseHandler);
		return logic;
	}
	/**
	 * 安全通
	 * */
	public CzBaseLogic SafetyCall(Handler mBaseHandler, Hashtable<String,String> params) {
		CzSafetyCallLogic logic = new CzSafetyCallLogic(mContext, params, mBaseHandler);
		return logic;
	}
}
