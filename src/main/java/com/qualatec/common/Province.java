/*
 * Province enum whose code strings match the values in the number table. UNKNOWN's "0" is the
 * fallback that NumberLocator and DeviceInfo.getUniqueToken return when no row matches.
 */
package com.qualatec.common;

/**
 * 省份：代码为行政区划代码的前两位，号段表与配置中paytype的province使用相同代码。
 */
public enum Province {

	UNKNOWN("0"),
	BEIJING("11"),
	TIANJIN("12"),
	HEBEI("13"),
	SHANXI("14"),
	NEIMENGGU("15"),
	LIAONING("21"),
	JILIN("22"),
	HEILONGJIANG("23"),
	SHANGHAI("31"),
	JIANGSU("32"),
	ZHEJIANG("33"),
	ANHUI("34"),
	FUJIAN("35"),
	JIANGXI("36"),
	SHANDONG("37"),
	HENAN("41"),
	HUBEI("42"),
	HUNAN("43"),
	GUANGDONG("44"),
	GUANGXI("45"),
	HAINAN("46"),
	CHONGQING("50"),
	SICHUAN("51"),
	GUIZHOU("52"),
	YUNNAN("53"),
	XIZANG("54"),
	SHAANXI("61"),
	GANSU("62"),
	QINGHAI("63"),
	NINGXIA("64"),
	XINJIANG("65");

	public final String code;

	private Province(String code) {
		this.code = code;
	}
}
