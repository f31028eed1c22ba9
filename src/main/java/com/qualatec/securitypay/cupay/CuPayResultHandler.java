/*
 * Handles proxied PayResult(String, int, String) calls. The int result is compared against
 * CuPayContext's static codes, and 0, 1000 with the error text, or 2000 is posted to the context's
 * Handler. Matching calls return 1 and others return -1.
 */
package com.qualatec.securitypay.cupay;

import com.qualatec.common.DeviceInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class CuPayResultHandler implements InvocationHandler {
	
	private CuPayContext context;
	
	public CuPayResultHandler(CuPayContext info) {
		this.context = info;
	}

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
		final String methodName = method.getName();
		Class[] methodParamTypes = method.getParameterTypes();
		
		if("PayResult".equals(methodName) && 3 == methodParamTypes.length) {
			Class paramOrderType = methodParamTypes[0]; // String 订单ID
			Class paramResultType = methodParamTypes[1]; // int 支付结果码
			Class paramOtherType = methodParamTypes[2]; // String 失败时作为错误信息
			
			if(String.class == paramOrderType
			&& int.class == paramResultType
			&& String.class == paramOtherType) {
				int payResultCode = (Integer)args[1];
				String otherCode = (String)args[2];
				
				// The checks run in the order success, failure, cancel. While all three codes
				// still default to -1, a result of -1 counts as success. A code that matches none
				// posts nothing, but the call still returns 1.
				if(CuPayContext.PAY_SUCCESS_CODE == payResultCode) {
					DeviceInfo.sendMessage(context.handler, 0, "支付成功");
				} else if(CuPayContext.PAY_FAILED_CODE == payResultCode) {
					DeviceInfo.sendMessage(context.handler, 1000, otherCode);
				} else if(CuPayContext.PAY_CANCEL_CODE == payResultCode) {
					DeviceInfo.sendMessage(context.handler, 2000, "支付取消");
				}

				return 1;
			}
		}
		
		return -1;
	}

}
