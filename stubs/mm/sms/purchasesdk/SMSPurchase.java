/*
 * Stand-in for the MM SMS purchase SDK, which cannot be had here. Init always succeeds;
 * an order answers cancelled unless a test calls payNextOrder() first.
 */
package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public final class SMSPurchase {
    private static final SMSPurchase INSTANCE = new SMSPurchase();
    private static boolean payNext;

    public String appId;
    public String appKey;
    /** the paycode of the latest order */
    public String lastPayCode;

    /** makes the next order answer paid */
    public static void payNextOrder() {
        payNext = true;
    }

    public static SMSPurchase getInstance() {
        return INSTANCE;
    }

    public void setAppInfo(String appId, String appKey, int type) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void smsInit(Context context, OnSMSPurchaseListener listener) {
        listener.onInitFinish(PurchaseCode.INIT_OK);
    }

    public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener) {
        lastPayCode = payCode;
        boolean paid = payNext;
        payNext = false;
        listener.onBillingFinish(paid ? PurchaseCode.ORDER_OK : PurchaseCode.BILL_CANCEL_FAIL, new HashMap());
    }

    public static String getReason(int code) {
        return "purchase code " + code;
    }
}
