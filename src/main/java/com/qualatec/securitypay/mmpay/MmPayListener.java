/*
 * Stands in for the SDK's listener through a dynamic proxy and dispatches each call by method
 * name. When init finishes, it calls the ordering method reflectively on MmPayImpl.purchase,
 * passing the proxy stored in MmPayImpl.listener. A billing result becomes one handler message.
 * Any other listener method does nothing and returns null.
 */
package com.qualatec.securitypay.mmpay;

import android.app.Activity;
import android.os.Handler;

import com.qualatec.common.DeviceInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * OnSMSPurchaseListener的代理处理：初始化完成后下单；计费完成时ORDER_OK、ORDER_OK_TIMEOUT发送0，
 * BILL_CANCEL_FAIL发送2000，其余发送1000及SDK给出的原因。
 */
public final class MmPayListener implements InvocationHandler {
	private final Handler handler;
	private final Method getReasonMethod;
	private final Method smsOrderMethod;
	private final Activity activity;

	public MmPayListener(MmPayImpl mmPay, Handler handler, Method getReasonMethod, Method smsOrderMethod, Activity activity) {
		this.handler = handler;
		this.getReasonMethod = getReasonMethod;
		this.smsOrderMethod = smsOrderMethod;
		this.activity = activity;
	}

	@Override
	public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if ("onInitFinish".equals(method.getName())) {
			smsOrderMethod.invoke(MmPayImpl.purchase, activity, MmPayImpl.payCode, MmPayImpl.listener);
		} else if ("onBillingFinish".equals(method.getName())) {
			// args[0] is the billing code, unboxed from Integer. It is compared with MmPayImpl's
			// codes, which must be read from the SDK first.
			int code = (Integer) args[0];
			if (code == MmPayImpl.orderOk || code == MmPayImpl.orderOkTimeout) {
				DeviceInfo.sendMessage(handler, 0, null);
			} else if (code == MmPayImpl.billCancelFail) {
				DeviceInfo.sendMessage(handler, 2000, null);
			} else {
				DeviceInfo.sendMessage(handler, 1000, (String) getReasonMethod.invoke(MmPayImpl.purchase, code));
			}
		}
		return null;
	}
}
