/*
 * Holder for the parsed pay configuration: merchant and app identity, version data, a list of pay
 * types (goodsDetails) and a list of goods. The goods list is reached only through a getter that
 * returns the list object itself.
 */
package com.qualatec.securitypay.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 支付配置：商户、应用、渠道、商品与支付方式。
 */
public final class AppInfo {
	public String merchantId;
	public String companyName;
	public String applicationId;
	public String gameName;
	public String channelsId;
	/**
	 * 支付模式（portal的operator）：NONE、MM、CMCC等。
	 */
	public String payMode;
	/**
	 * 支付记录上报地址
	 */
	public String url;
	public Date versionTime;
	public String versionCode;
	public String serviceTel;
	public List<GoodsDetail> goodsDetails = new ArrayList<GoodsDetail>();
	private List<Goods> goodsList = new ArrayList<Goods>();

	public List<Goods> getGoodsList() {
		return goodsList;
	}
}
