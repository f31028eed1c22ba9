/*
 * Like MessageHandler, forwards every message to PayHelper.handleResult, but runs on the looper
 * passed in rather than the creating thread's.
 */
package com.qualatec.securitypay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ThreadedMessageHandler extends Handler {
	private PayHelper owner = null;

	ThreadedMessageHandler(PayHelper owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		PayHelper.handleResult(this.owner, msg);
	}
}
