/*
 * Holder for one chargeable item. Its price is kept as a string.
 */
package com.qualatec.securitypay.bean;

/**
 * 商品（计费点）。
 */
public final class Goods {
	public String goodsId;
	public String name;
	public String price;
}
