/*
 * Receives the asynchronous HTTP reply for record syncing and passes a successful body to
 * InitPayService.handleSyncResult.
 */
package com.qualatec.securitypay;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class InitSyncHandler extends AsyncHttpResponseHandler {
	private InitPayService service;
	
	InitSyncHandler(InitPayService service) {
		this.service = service;
	}

	@Override
	public final void onSuccess(final String result) {
		service.handleSyncResult(result);
	}
	
	/**
	 * Failure is ignored; nothing is retried or reported.
	 */
	@Override
	public final void onFailure(Throwable error, String message) {
	}
	
	@Override
	public final void onFinish() {
	}
}
