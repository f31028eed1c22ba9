package com.qualatec.securitypay;

/**
 * 支付结果查询的回调。
 */
public interface IPayResultCallback {
	/**
	 * @param code 0为查询成功，result为服务器的应答；1000为查询失败，result为错误信息
	 * @param result 应答内容
	 */
	void onPayResult(int code, String result);
}
