package com.dorlevel.aplpay;

/**
 * 支付宝合作方配置
 */
public class PartnerConfig {
	/** 支付宝公钥，下单时由服务器返回 */
	public static String RSA_ALIPAY_PUBLIC = "";
}
