/*
 * Plain holder of string values. costMoney and the others are stored as given, with no parsing.
 */
package com.qualatec.securitypay.cupay;

/**
 * 联通宽带支付的参数，由PayHelper从配置中填入后交给联通宽带支付页面。
 */
public final class CuBroadbandPayer {
	public String softCode;
	public String softKey;
	public String servicePhone;
	public String costMoney;
	public String company;
	public String goodName;
	public String gameName;
	public String goodSubId;
}
