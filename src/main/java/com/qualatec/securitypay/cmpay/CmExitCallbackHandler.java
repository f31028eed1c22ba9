/*
 * Adapts calls on a dynamic proxy of the billing SDK's exit callback to an IExitCallback. invoke
 * matches onConfirmExit or onCancelExit by name and zero parameters, forwards the call, and
 * returns 1, or returns -1 for any other method.
 */
package com.qualatec.securitypay.cmpay;

import com.qualatec.securitypay.IExitCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class CmExitCallbackHandler implements InvocationHandler {
	private final IExitCallback callback;

	CmExitCallbackHandler(IExitCallback callback) {
		this.callback = callback;
	}


	@Override
	public final Object invoke(Object proxy, Method method, Object[] args) {
		final String mName = method.getName();
		Class[] types = method.getParameterTypes();

		if ("onConfirmExit".equals(mName) && types.length == 0) {
			this.callback.onConfirmExit();
			return 1;
		}

		if ("onCancelExit".equals(mName) && types.length == 0) {
			this.callback.onCancelExit();
			return 1;
		}

		return -1;
	}
}
