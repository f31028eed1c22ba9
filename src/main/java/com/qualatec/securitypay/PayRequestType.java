/*
 * Names the server requests the SDK can send; toString returns the request name, not the constant
 * name.
 */
package com.qualatec.securitypay;

public enum PayRequestType {

	/**
	 * 创建订单
	 */
	CREATE_PAY_MESSAGE_REQUEST("CreatePayMessageRequest"),
	
	/**
	 * 支付结果通知
	 */
	PAY_RESULT_TERMINAL("PayResultTerminal"),
	
	/**
	 * 获取支付参数
	 */
	CHECK_PAY_SETTING_REQUEST("getPayParams"),
	
	/**
	 * 支付记录同步
	 */
	CHECK_PAY_PAYRECORDS_REQUEST("SyncPaymentRecord"),
	
	/**
	 * 查询支付消息
	 */
	QUERY_PAY_MESSAGE_REQUEST("QueryPayMessageRequest"),
	
	/**
	 * 获取支付参数和签名
	 */
	CHECK_PAY_SETTING_REQUEST_SIGN("getPayParamsSign"),

	/**
	 * 获取计费参数的版本号
	 */
	QUERY_PAY_PARAMS_VERSION("QueryPayParamsVersion");

	private final String value;

	private PayRequestType(String value) {
		this.value = value;
	}

	/**
	 * Returning the value lets callers concatenate a constant straight into a request path, as
	 * MobilePayerImpl.queryResult does.
	 */
	@Override
	public final String toString() {
		return value;
	}
}
