/*
 * Stand-in for the China Unicom broadband pay, which cannot be had here.
 * A payment answers cancelled unless a test calls payNextOrder() first.
 */
package com.unicom.broadband;

import android.app.Activity;
import android.os.Bundle;

public final class BroadbandPay {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILED = 2;

    public interface Listener {
        void onPayResult(int code, String message);
    }

    /** the parameters of the latest payment */
    public static Bundle lastParams;
    private static boolean payNext;

    /** makes the next payment answer paid */
    public static void payNextOrder() {
        payNext = true;
    }

    public static void pay(Activity activity, Bundle params, Listener listener) {
        lastParams = params;
        boolean paid = payNext;
        payNext = false;
        listener.onPayResult(paid ? SUCCESS : CANCEL, (paid ? "paid " : "cancelled ") + params.getString("goodsubid"));
    }
}
