/*
 * Holder for one pay type: its channel parameters, operator and province values, priority and
 * index, and a map from goods ID to that item's charging parameters.
 */
package com.qualatec.securitypay.bean;

import java.util.HashMap;

/**
 * 支付方式（paytype）：渠道参数及其下各商品的计费参数。
 */
public final class GoodsDetail {
	public String id;
	public String name;
	public String currencyUnit;
	public String appId;
	public String appKey;
	public String cpId;
	public String cpCode;
	public String softCode;
	public String softKey;
	public String operator;
	public String provinces;
	public int priority;
	public int index;
	/**
	 * HashMap&lt;goodsId, GoodsItem&gt;
	 */
	public HashMap<String, GoodsItem> items = new HashMap<String, GoodsItem>();
}
