/*
 * Wraps an async HTTP handler and forwards success, failure and finish to it unchanged. Failures
 * are also logged with the request path given at construction, so the log shows which endpoint
 * failed.
 */
package com.qualatec.common;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 将请求的应答转交给处理者。
 */
public final class ResponseCallback extends AsyncHttpResponseHandler {
	private final AsyncHttpResponseHandler handler;
	private final String path;

	public ResponseCallback(AsyncHttpResponseHandler handler, String path) {
		this.handler = handler;
		this.path = path;
	}

	@Override
	public final void onSuccess(String result) {
		handler.onSuccess(result);
	}

	@Override
	public final void onFailure(Throwable error, String message) {
		Log.w("ResponseCallback", "request failed: " + path, error);
		handler.onFailure(error, message);
	}

	@Override
	public final void onFinish() {
		handler.onFinish();
	}
}
