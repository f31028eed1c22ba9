package com.qualatec.securitypay;

/**
 * 支付结果回调。
 */
public interface IPayCallback {
	/**
	 * @param code 结果码：0成功，2000取消，其余为失败
	 * @param message 结果描述
	 * @param orderNumber 订单号
	 */
	void onPayCallback(int code, String message, String orderNumber);
}
