/*
 * Reports a payment request's outcome on the context's Handler. Success posts 0, status 9991 posts
 * cancel (2000), and any other failure posts 1000 with the SDK's error text.
 */
package com.qualatec.securitypay.cupay;

import com.qualatec.common.DeviceInfo;

import com.unicom.wounipaysms.delegate.RequestDelegate;

public final class CuPayRequestDelegate implements RequestDelegate {
	
	private CuPayRequestContext context;
	
	public CuPayRequestDelegate(CuPayRequestContext context) {
		this.context = context;
	}

	public final void requestFailed(int statusCode, String error) {
		if(9991 == statusCode) {
			DeviceInfo.sendMessage(context.handler, 2000, "支付取消");
		} else {
			DeviceInfo.sendMessage(context.handler, 1000, error);
		}
	}

	public final void requestSuccessed(Object result) {
		DeviceInfo.sendMessage(context.handler, 0, "支付成功");
	}

}
