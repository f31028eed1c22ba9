/*
 * Holder for one item's charging parameters under a pay type, stored in GoodsDetail.items under
 * its goodsId. Every field is a string, including price and isRepeat.
 */
package com.qualatec.securitypay.bean;

/**
 * 某支付方式下一个商品的计费参数（paygood）。
 */
public final class GoodsItem {
	public String goodsId;
	public String price;
	public String payCode;
	public String cmccCode;
	public String cuccCode;
	public String feeCode;
	public String isRepeat;
	public String tip;
	public String okInfo;
	public String productNum;
	public String goodSubId;
	public String productCode;
	public String requestId;
	public String appChargeId;
}
