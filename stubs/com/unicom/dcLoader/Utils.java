/*
 * Stand-in for the China Unicom SMS billing SDK (dcLoader Utils), which cannot be had here.
 * A payment answers cancelled unless a test calls payNextOrder() first.
 */
package com.unicom.dcLoader;

import android.content.Context;

public final class Utils {

    public interface UnipayPayResultListener {
        void PayResult(String payCode, int flag, String error);
    }

    public static final int SUCCESS_SMS = 1;
    public static final int FAILED = 2;
    public static final int CANCEL = 3;

    private static final Utils INSTANCE = new Utils();
    private static boolean payNext;

    public String appId;
    /** code, goods name and price of the latest payment */
    public String lastPayCode;
    public String lastGoodsName;
    public String lastPrice;

    /** makes the next payment answer paid */
    public static void payNextOrder() {
        payNext = true;
    }

    public static Utils getInstances() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String cpCode, String cpId, String company, String phone,
            String game, String uid, UnipayPayResultListener listener) {
        this.appId = appId;
    }

    public void setBaseInfo(Context context, boolean otherPays, boolean local, String url) {
    }

    public void pay(Context context, String payCode, String vacCode, String goodsName, String price,
            String orderId, UnipayPayResultListener listener) {
        lastPayCode = payCode;
        lastGoodsName = goodsName;
        lastPrice = price;
        boolean paid = payNext;
        payNext = false;
        listener.PayResult(payCode, paid ? SUCCESS_SMS : CANCEL, paid ? null : "cancelled");
    }
}
