/*
 * Stand-in for the China Unicom reading SMS pay SDK (WoUniPay), which cannot be had here.
 * A payment answers cancelled (status 9991) unless a test calls payNextOrder() first.
 */
package com.unicom.wounipaysms;

import android.content.Context;
import android.os.Bundle;

import com.unicom.wounipaysms.delegate.RequestDelegate;

public final class WoUniPay {
    public static final int CANCELLED = 9991;

    private static WoUniPay instance;
    private static boolean payNext;

    /** the parameters of the latest payment */
    public Bundle lastParams;

    /** makes the next payment answer paid */
    public static void payNextOrder() {
        payNext = true;
    }

    public static WoUniPay getInstance(Context context) {
        if (instance == null) {
            instance = new WoUniPay();
        }
        return instance;
    }

    public void payAsDuanDai(Bundle params, RequestDelegate delegate) {
        lastParams = params;
        boolean paid = payNext;
        payNext = false;
        if (paid) {
            delegate.requestSuccessed(params.getString("cpOrderId"));
        } else {
            delegate.requestFailed(CANCELLED, "cancelled");
        }
    }
}
