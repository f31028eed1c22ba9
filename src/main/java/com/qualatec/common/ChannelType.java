/*
 * Operator enum whose code strings are the values DeviceInfo.operatorCode returns for the MCC+MNC
 * strings it recognises.
 */
package com.qualatec.common;

/**
 * 运营商类型：代码与配置中paytype的operators相同（"00"表示任意运营商）。
 */
public enum ChannelType {

	/**
	 * 中国移动
	 */
	CHINAMOBILE("01"),

	/**
	 * 中国联通
	 */
	CHINAUNICOM("02"),

	/**
	 * 中国电信
	 */
	CHINATELECOM("03");

	public final String code;

	private ChannelType(String code) {
		this.code = code;
	}
}
