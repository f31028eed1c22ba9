/*
 * Holds the result Handler and the static success, failure and cancel codes that
 * CuPayResultHandler matches; all three start at -1.
 */
package com.qualatec.securitypay.cupay;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public final class CuPayContext {
	
	public Handler handler;
	public static int PAY_SUCCESS_CODE = -1;
	public static int PAY_FAILED_CODE = -1;
	public static int PAY_CANCEL_CODE = -1;
	
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

}
