package com.qualatec.securitypay;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Receives the record upload response and lets the helper clear the uploaded records; failures
 * are ignored.
 */
final class RecordCallback extends AsyncHttpResponseHandler {
	private PayHelper helper;

	RecordCallback(PayHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onSuccess(String result) {
		// The server answer is handed on, and the helper decides which stored records to remove.
		helper.clearRecords(result);
	}

	/**
	 * Nothing is removed on failure, so the stored records stay in place.
	 */
	@Override
	public final void onFailure(Throwable error, String message) {
	}

	@Override
	public final void onFinish() {
	}
}
