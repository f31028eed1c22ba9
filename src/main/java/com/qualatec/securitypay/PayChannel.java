/*
 * Maps each payment channel to a fixed code string; toString returns that code and fromCode turns
 * a code back into its channel.
 */
package com.qualatec.securitypay;

/**
 * 渠道支付代码。
 * 
 */
public enum PayChannel {

	/**
	 * 支付宝
	 */
	ALIPAY("100000"),

	MMPAY("100001"),

	/**
	 * 中国移动
	 */
	CMPAY("100002"),

	/**
	 * 中国联通
	 */
	CUPAY("100003"),

	/**
	 * 中国电信
	 */
	CTPAY("100004"),

	CMCARTOONPAY("100005"),

	/**
	 * 中国联通手机充值
	 */
	CUPHONEPAY("100006"),

	/**
	 * 小米游戏
	 */
	MIGAME("100008"),

	/**
	 * 天翼空间
	 */
	CTESTORE("100009"),

	/**
	 * 中国联通阅读基地
	 */
	CUREADING("100010");

	private final String code;

	private PayChannel(String code) {
		this.code = code;
	}

	@Override
	public final String toString() {
		return this.code;
	}

	/**
	 * 根据渠道代码获取相应的渠道。
	 * 
	 * @param code
	 *            渠道代码。
	 * @return 相应的渠道。
	 */
	public static PayChannel fromCode(final String code) {
		if (code == null) {
			throw new IllegalArgumentException();
		}

		// Linear scan over the values: fromCode("100008") returns MIGAME, while null or an
		// unmatched code such as "100007" throws IllegalArgumentException.
		for (PayChannel channel : PayChannel.values()) {
			if (channel.toString().equals(code)) {
				return channel;
			}
		}

		throw new IllegalArgumentException();
	}
}
