/*
 * Stand-in for the Xiaomi game center SDK (a sign-in and billing service), which cannot be had
 * here. Login succeeds once the SDK is initialised; a purchase answers cancelled unless a test
 * calls payNextOrder() first.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public final class MiCommplatform {
    private static MiCommplatform instance;
    private static boolean payNext;

    public MiAppInfo appInfo;
    /** the product code of the latest purchase */
    public String lastProductCode;

    /** makes the next purchase answer paid */
    public static void payNextOrder() {
        payNext = true;
    }

    public static void Init(Context context, MiAppInfo appInfo) {
        getInstance().appInfo = appInfo;
    }

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.onLoginFinished(appInfo != null ? MiErrorCode.SUCCESS : MiErrorCode.FAIL);
    }

    public void miBuy(Activity activity, String productCode, OnPayProcessListener listener) {
        lastProductCode = productCode;
        boolean paid = payNext;
        payNext = false;
        listener.onPayFinished(paid ? MiErrorCode.SUCCESS : MiErrorCode.CANCEL);
    }
}
