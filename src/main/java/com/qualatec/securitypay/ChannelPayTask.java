package com.qualatec.securitypay;

/**
 * Runs a payment for one method, so doPay can be run off the caller's thread.
 */
final class ChannelPayTask implements Runnable {
	private final PayMethod channel;
	private PayHelper owner;

	ChannelPayTask(PayHelper owner, final PayMethod channel) {
		this.owner = owner;
		this.channel = channel;
	}

	@Override
	public final void run() {
		this.owner.payInternal(this.channel);
	}
}
