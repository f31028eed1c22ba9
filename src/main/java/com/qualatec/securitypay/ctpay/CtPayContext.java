/*
 * Holds the Handler that CtPayResultHandler posts payment results to.
 */
package com.qualatec.securitypay.ctpay;

import android.os.Handler;

public final class CtPayContext {
	public Handler handler;
}
