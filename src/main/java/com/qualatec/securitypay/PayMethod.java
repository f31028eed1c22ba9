package com.qualatec.securitypay;

/**
 * 支持支付方式枚举类。
 * 
 */
public enum PayMethod {

	/**
	 * 支付宝
	 */
	ALIPAY,

	/**
	 * 手机计费
	 */
	PHONEPAY,

	/**
	 * 中国电信
	 */
	CTCC,

	/**
	 * 中国联通
	 */
	CUCC,

	/**
	 * 中国移动
	 */
	CMCC,

	/**
	 * Selected by channel 6000 or pay mode "MM".
	 */
	MM,

	/**
	 * Selected by channel 7000 or pay mode "CMCARTOON".
	 */
	CMCARTOON,

	/**
	 * Selected by channel 8000 or pay mode "CUBROADBAND".
	 */
	CUBROADBAND,

	/**
	 * 小米游戏
	 */
	MIGAME,

	/**
	 * 天翼空间
	 */
	CTESTORE,

	/**
	 * 中国联通阅读基地
	 */
	CUREADING;

}
