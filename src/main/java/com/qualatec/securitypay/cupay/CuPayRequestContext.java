/*
 * Holds an Activity and the Handler that CuPayRequestDelegate posts results to.
 */
package com.qualatec.securitypay.cupay;

import android.app.Activity;
import android.os.Handler;

public final class CuPayRequestContext {
	public Activity activity;
	public Handler handler;
}
