package com.qualatec.securitypay.alipay;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Hands the answer of a pay result query to the payer's callback.
 */
public final class QueryCallback extends AsyncHttpResponseHandler {
	private AlipayPayer payer;

	public QueryCallback(AlipayPayer payer) {
		this.payer = payer;
	}

	@Override
	public final void onSuccess(String result) {
		// callback must be set on the payer before the query starts, or this throws
		// NullPointerException.
		payer.callback.onPayResult(0, result);
	}

	@Override
	public final void onFailure(Throwable error, String message) {
		// The result is the error's string form, or "null" when there is no error object.
		payer.callback.onPayResult(1000, String.valueOf(error));
	}
}
