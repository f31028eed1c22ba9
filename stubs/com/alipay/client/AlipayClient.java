/*
 * Stand-in for the Alipay client, which cannot be had here. A payment answers cancelled unless a
 * test calls payNextOrder() first.
 */
package com.alipay.client;

import android.app.Activity;

public final class AlipayClient {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILED = 2;

    /** the order info of the latest payment */
    public static String lastOrderInfo;
    private static boolean payNext;

    public final Activity activity;

    /** makes the next payment answer paid */
    public static void payNextOrder() {
        payNext = true;
    }

    public AlipayClient(Activity activity) {
        this.activity = activity;
    }

    /** pays the order and blocks until it is done, as the real client does */
    public int pay(String orderInfo) {
        lastOrderInfo = orderInfo;
        boolean paid = payNext;
        payNext = false;
        return paid ? SUCCESS : CANCEL;
    }
}
