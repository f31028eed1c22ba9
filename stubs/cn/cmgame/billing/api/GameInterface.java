/*
 * Stand-in for the China Mobile game billing SDK (GameInterface), which cannot be had here.
 * Billing answers cancelled unless a test calls payNextOrder() first; an item counts as activated
 * only when a test adds its code to `activated`. Exit shows a plain confirm/cancel dialog.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public final class GameInterface {

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public static final String MORE_GAMES_URL = "http://games.example/more";

    /** the activity of the latest initializeApp */
    public static Activity activity;
    /** the billing code of the latest doBilling */
    public static String lastBillingIndex;
    public static boolean musicEnabled = true;
    public static final Set<String> activated = new HashSet<String>();
    private static boolean payNext;

    /** makes the next billing answer paid */
    public static void payNextOrder() {
        payNext = true;
    }

    public static void initializeApp(Activity theActivity, String appName, String company, String phone) {
        activity = theActivity;
    }

    public static void initializeApp(Activity theActivity) {
        activity = theActivity;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static boolean getActivateFlag(String billingIndex) {
        return activated.contains(billingIndex);
    }

    public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
            String cpParam, IPayCallback callback) {
        lastBillingIndex = billingIndex;
        boolean paid = payNext;
        payNext = false;
        callback.onResult(paid ? 1 : 3, billingIndex, null);
    }

    public static void exit(final Context context) {
        exit(context, new GameExitCallback() {
            public void onConfirmExit() {
                ((Activity) context).finish();
            }

            public void onCancelExit() {
            }
        });
    }

    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context).setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                }).show();
    }

    public static void viewMoreGames(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_GAMES_URL)));
    }
}
