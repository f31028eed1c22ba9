/*
 * A Handler on the creating thread's looper that forwards every message to PayHelper.handleResult
 * with its owning PayHelper.
 */
package com.qualatec.securitypay;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	private PayHelper owner = null;
	
	MessageHandler(PayHelper owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		PayHelper.handleResult(this.owner, msg);
	}
}
