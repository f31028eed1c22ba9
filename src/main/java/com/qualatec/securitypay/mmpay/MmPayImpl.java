/*
 * Static state shared with MmPayListener: payment parameters, SDK result codes, the listener proxy
 * and the purchase instance. init finds the SDK by class name, so a missing SDK returns false
 * instead of failing at class load. It keeps the getInstance result in purchase for later
 * reflective calls.
 */
package com.qualatec.securitypay.mmpay;

import android.app.Activity;
import android.util.Log;

/**
 * MM短信计费SDK（mm.sms.purchasesdk）的参数与以反射取得的结果码；PayHelper在下单前设置这些字段。
 */
public final class MmPayImpl {

	public static String appId;
	public static String appKey;
	public static String payCode;

	/**
	 * 结果码，-1表示尚未从SDK读取。
	 */
	public static int orderOk = -1;
	public static int orderOkTimeout = -1;
	public static int billCancelFail = -1;
	public static int billNoOrder = -1;
	public static int billPaycodeErr = -1;
	public static int billPaycodeNull = -1;
	public static int billInvalidSign = -1;
	public static int billSmsErr = -1;

	/**
	 * OnSMSPurchaseListener的代理
	 */
	public static Object listener;
	/**
	 * SMSPurchase实例
	 */
	public static Object purchase;

	/**
	 * 取得MM计费SDK的实例。
	 * @return SDK是否可用
	 */
	public static boolean init(Activity activity) {
		try {
			Class smsPurchaseClass = Class.forName("mm.sms.purchasesdk.SMSPurchase");
			purchase = smsPurchaseClass.getMethod("getInstance").invoke(null);
			return purchase != null;
		} catch (Exception e) {
			Log.i("MmPayImpl", "MM SDK not available: " + e);
			return false;
		}
	}
}
