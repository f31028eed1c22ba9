/*
 * Receives the asynchronous HTTP reply for the payment parameters and hands a successful body to
 * InitPayService.verifyAndSaveConfig.
 */
package com.qualatec.securitypay;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class InitParamsHandler extends AsyncHttpResponseHandler {
	private InitPayService service;
	
	InitParamsHandler(InitPayService service) {
		this.service = service;
	}

	@Override
	public final void onSuccess(String result) {
		service.verifyAndSaveConfig(result);
	}
	
	/**
	 * Failures are ignored, so no config is saved and nothing is reported.
	 */
	@Override
	public final void onFailure(Throwable error, String message) {
	}
	
	@Override
	public final void onFinish() {
	}
}
