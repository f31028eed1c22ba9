/*
 * Stand-in for the China Telecom egame pay SDK, which cannot be had here.
 * A payment answers cancelled unless a test calls payNextOrder() first.
 */
package cn.egame.terminal.paysdk;

import android.content.Context;

public final class EgamePay {
    /** the fee code and context of the latest payment */
    public static String lastAlias;
    public static Context lastContext;
    private static boolean payNext;

    /** makes the next payment answer paid */
    public static void payNextOrder() {
        payNext = true;
    }

    public static void pay(Context context, String alias, EgamePayListener listener) {
        lastAlias = alias;
        lastContext = context;
        boolean paid = payNext;
        payNext = false;
        if (paid) {
            listener.paySuccess(alias);
        } else {
            listener.payCancel(alias);
        }
    }
}
