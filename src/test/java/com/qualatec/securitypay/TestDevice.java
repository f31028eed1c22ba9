package com.qualatec.securitypay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.com.qualatec.crazymagic.cm.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device and the app as the tests set them up: a SIM, the start activity with the SDK initialised.
 */
public final class TestDevice {

    /** a ready SIM of this MCC+MNC, with a number of the table's Beijing segment */
    public static void sim(String mccMnc) {
        // Sim and network operator get the same MCC+MNC, so both readings name one operator.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(mccMnc);
        shadowOf(tm).setNetworkOperator(mccMnc);
        // The subscriber id is the MCC+MNC followed by ten digits, e.g. "46000" gives the 15
        // digits "460001234567890".
        shadowOf(tm).setSubscriberId(mccMnc + "1234567890");
        shadowOf(tm).setLine1Number("13800101234");
        shadowOf(tm).setDeviceId("860000000000001");
    }

    /** an order of the configured goods 1001 */
    public static String order(String orderNumber) {
        return "{\"orderNumber\":\"" + orderNumber + "\",\"payCode\":\"1001\"}";
    }

    /** starts MainActivity, which initialises the SDK, and runs the service it started as Android would */
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Robolectric records services started by startService but does not run them, so the
        // intent MainActivity started is taken here and the service is run by hand.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(InitPayService.class, service).create().startCommand(0, 1);
        return activity;
    }

    /** runs the main looper for this long, where nothing is to be seen arriving */
    public static void idleFor(long millis) {
        // This goes through idleUntil, so a wait longer than its roughly 10 s cap fails with
        // "condition not reached".
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** runs the main looper until the condition holds (answers of the backend arrive on it) */
    public static void idleUntil(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep each is a cap of at least 10 s. The condition is checked
        // only after the looper has idled, so a condition that already holds still costs one idle.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }
}
