/*
 * Robolectric tests that drive the pay screens through MobilePayer: the pay-method screen in
 * portrait and landscape, the phone-number screen, and cancelling an update download. Each test
 * sets up a SIM and starts the app through TestDevice, then drives the screens and reads outcomes
 * from `results`, which the shared callback fills. Waiting always goes through
 * TestDevice.idleUntil, which runs the main looper between checks. Tests that need the backend
 * start a BackendServer on the fixed local ports and stop it in a finally block, so a failing test
 * leaves the ports free for the next one.
 */
package com.qualatec.securitypay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;
import cn.com.qualatec.crazymagic.cm.MainActivity;

import com.alipay.client.AlipayClient;
import com.qualatec.common.DeviceInfo;
import com.qualatec.securitypay.IPayCallback;
import com.qualatec.securitypay.MobilePayer;
import com.qualatec.securitypay.TestDevice;

import example.backend.BackendServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final List<String> results = new ArrayList<String>();
    /**
     * Records each outcome as "code orderNumber", so a test can check both with one string such as
     * "2000 pm-1".
     */
    private final IPayCallback callback = (code, message, orderNumber) -> results.add(code + " " + orderNumber);
    private MainActivity activity;

    /** a SIM whose operator is none of the three: the operator comes from a phone number */
    private void startWithForeignSim() {
        // TestDevice.sim still puts a line-1 number and subscriber id on this SIM; only the
        // operator code is one the SDK does not map.
        TestDevice.sim("31026");
        activity = TestDevice.startApp();
    }

    /** pay by the config's pay mode NONE: the pay-method screen PayHelper opens */
    private SelectPayMethodActivity openPayMethods(String orderNumber, boolean vertical) {
        MobilePayer.pay(TestDevice.order(orderNumber), activity, callback);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPayMethodActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isVertical", false));
        // The launching intent always asks for vertical (asserted just above); it is overwritten
        // here so the landscape test can inflate the _hor layout from the same flow.
        intent.putExtra("isVertical", vertical);
        return Robolectric.buildActivity(SelectPayMethodActivity.class, intent).setup().get();
    }

    private static String text(Activity screen, String id) {
        // The view id is looked up by its name through DeviceInfo.getViewId rather than through a
        // compiled R constant.
        return ((TextView) screen.findViewById(DeviceInfo.getViewId(screen, id))).getText().toString();
    }

    /** the layout's root: vertical for the _ver layouts, horizontal for the _hor ones */
    private static int orientation(Activity screen) {
        // The first child of android.R.id.content is the root of the inflated layout, so its
        // orientation shows which layout was chosen.
        return ((LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getOrientation();
    }

    private void waitForResult(int count) {
        // Waits for exactly `count` results; idleUntil fails the test after 500 rounds of idling
        // plus a 20 ms sleep each, roughly ten seconds.
        TestDevice.idleUntil(() -> results.size() == count);
    }

    @Test
    public void payMethodScreenShowsTheGoodsAndPaysByPhoneNumber() {
        startWithForeignSim();
        SelectPayMethodActivity screen = openPayMethods("pm-1", true);
        assertEquals("商品名称：100金币", text(screen, "tvGoods"));
        assertEquals("金额（元）：2.00", text(screen, "tvMoney"));
        assertEquals(LinearLayout.VERTICAL, orientation(screen));
        ListView methods = screen.payMethodList;
        // Alipay sits at position 0 and phone pay at 1, the positions the clicks below use.
        assertEquals(2, methods.getAdapter().getCount());
        assertEquals("支付宝支付", ((TextView) methods.getAdapter().getView(0, null, methods)).getText().toString());
        assertEquals("手机话费支付", ((TextView) methods.getAdapter().getView(1, null, methods)).getText().toString());

        // phone pay with no operator known: the number entered decides operator and province
        methods.performItemClick(null, 1, 1);
        Intent numberScreen = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectOperatorActivity.class.getName(), numberScreen.getComponent().getClassName());
        // The field is static and outlives earlier tests, so it is cleared to prove the billing
        // below is the one that set it.
        GameInterface.lastBillingIndex = null;
        // Stands in for SelectOperatorActivity returning the entered number to the pay-method
        // screen.
        shadowOf(screen).receiveResult(numberScreen, Activity.RESULT_OK, new Intent().putExtra("phoneNumber", "13800101234"));
        waitForResult(1);
        // payNextOrder was never called on GameInterface, so its billing answered with the stub's
        // unpaid code; 2000 is what reaches the callback.
        assertEquals("2000 pm-1", results.get(0));
        assertEquals("001", GameInterface.lastBillingIndex);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payMethodScreenInLandscapePaysByAlipay() throws Exception {
        // Alipay needs the order created on the backend first; the server answers with the
        // orderInfo the stub client then receives.
        BackendServer server = new BackendServer("stubs/payment.p12", "stubpass");
        server.start();
        try {
            startWithForeignSim();
            SelectPayMethodActivity screen = openPayMethods("pm-2", false);
            assertEquals(LinearLayout.HORIZONTAL, orientation(screen));
            AlipayClient.payNextOrder();
            screen.payMethodList.performItemClick(null, 0, 0);
            waitForResult(1);
            assertEquals("0 pm-2", results.get(0));
            // createOrder builds out_trade_no from the order number, so this shows the order
            // passed through the backend.
            assertTrue(AlipayClient.lastOrderInfo.contains("out_trade_no=pm-2"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void payMethodScreenWithoutSimReports1027() {
        startWithForeignSim();
        SelectPayMethodActivity screen = openPayMethods("pm-3", true);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM is removed only after the screen is open, so the check happens when phone pay is
        // clicked, not when the screen opens.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        screen.payMethodList.performItemClick(null, 1, 1);
        waitForResult(1);
        assertEquals("1027 pm-3", results.get(0));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void phoneNumberScreenOpenedByPayHelperPaysThroughTheNumbersOperator() {
        startWithForeignSim();
        MobilePayer.pay(TestDevice.order("pn-1"), activity, callback, 2000);
        // The phone-number screen is started asynchronously, so the looper must run before the
        // started intent can be read.
        TestDevice.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SelectOperatorActivity screen = Robolectric.buildActivity(SelectOperatorActivity.class, intent).setup().get();

        // Ten digits are refused: focus returns to the input and the screen stays open.
        screen.phoneNumberInput.setText("1380010123");
        screen.confirmButton.performClick();
        assertTrue(screen.phoneNumberInput.hasFocus());
        assertFalse(screen.isFinishing());

        GameInterface.lastBillingIndex = null;
        screen.phoneNumberInput.setText("13800101234");
        screen.confirmButton.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("13800101234", shadowOf(screen).getResultIntent().getStringExtra("phoneNumber"));
        waitForResult(1);
        assertEquals("2000 pn-1", results.get(0));
        assertEquals("001", GameInterface.lastBillingIndex);
    }

    @Test
    public void downloadWindowCancelStopsTheDownload() throws Exception {
        BackendServer server = new BackendServer("stubs/payment.p12", "stubpass");
        server.start();
        try {
            // A 20 MiB apk keeps the download running long enough for the cancel click to land
            // mid-transfer.
            server.holdVersion(2, "window", new byte[20 * 1024 * 1024]);
            TestDevice.sim("46000");
            activity = TestDevice.startApp();
            MobilePayer.checkUpdate(activity, null, 3);
            TestDevice.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "软件版本更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestDevice.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != update);
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("正在下载新版本", String.valueOf(shadowOf(progress).getTitle()));

            progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestDevice.idleUntil(() -> "download is being canceled by user.".equals(lastUpdateLog()));
            // Idling a further 500 ms checks that no later UpdateManager log replaces the cancel
            // message and that the dialog has closed.
            TestDevice.idleFor(500);
            assertFalse(progress.isShowing());
            assertEquals("download is being canceled by user.", lastUpdateLog());
            // The ".2" in the name comes from the versionCode given to holdVersion; the apk must
            // exist neither in internal files nor on external storage.
            String name = activity.getPackageName() + "/" + activity.getPackageName() + ".2.apk";
            assertFalse(new File(activity.getFilesDir(), name).exists() || new File(Environment.getExternalStorageDirectory(), name).exists());
        } finally {
            server.stop();
        }
    }

    private static String lastUpdateLog() {
        // The newest message logged under the UpdateManager tag, or null when that tag has logged
        // nothing.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UpdateManager");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
