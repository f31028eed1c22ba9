/*
 * Callback with two outcomes for an exit prompt: confirm or cancel.
 */
package com.qualatec.securitypay;

/**
 * 退出回调。
 */
public interface IExitCallback {
	void onConfirmExit();

	void onCancelExit();
}
