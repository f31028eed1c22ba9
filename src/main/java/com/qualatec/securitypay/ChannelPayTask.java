package com.qualatec.securitypay;

/**
 * Runs a payment for one method, so payInternal can be posted to the payment handler's looper.
 */
final class ChannelPayTask implements Runnable {
	private final PayMethod method;
	private PayHelper owner;

	ChannelPayTask(PayHelper owner, final PayMethod method) {
		this.owner = owner;
		this.method = method;
	}

	@Override
	public final void run() {
		this.owner.payInternal(this.method);
	}
}
