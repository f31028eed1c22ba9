/*
 * Pays through each channel code and pay mode, and checks the callback line (code, then order
 * number) plus what the SDK handed to the matching third-party class. One results list is shared
 * by every payment of a test, so the helpers note its size before submitting and wait until it
 * grows. Each channel test pays first without a prior payNextOrder, expecting 2000. It then calls
 * that class's payNextOrder and pays through the pay-mode path, expecting 0. Bridge channels start
 * an activity instead, which the test builds from the started intent.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.com.qualatec.crazymagic.cm.MainActivity;
import cn.egame.terminal.paysdk.EgamePay;
import cn.esurfing.pay.ESurfingPay;

import com.qualatec.securitypay.ui.ESurfingActivity;
import com.qualatec.securitypay.ui.UnicomBroadbandActivity;
import com.unicom.broadband.BroadbandPay;
import com.unicom.dcLoader.Utils;
import com.unicom.wounipaysms.WoUniPay;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each channel code and each pay mode, from MobilePayer.pay after init, reaches its stand-in with the
 * values of twpay.xml and brings its answer (unpaid unless the test says paid) to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {
    /**
     * JUnit makes a new instance for each test, so entries never carry over between tests.
     */
    private final List<String> results = new ArrayList<String>();
    private final IPayCallback callback = (code, message, orderNumber) -> results.add(code + " " + orderNumber);
    private MainActivity activity;

    /**
     * The SIM is set before startApp, so the app starts on that SIM.
     */
    private void start(String mccMnc) {
        TestDevice.sim(mccMnc);
        activity = TestDevice.startApp();
    }

    /** pays by channel code, or by the config's pay mode when mode is given */
    private void submit(String orderNumber, int channel, String mode) {
        if (mode == null) {
            MobilePayer.pay(TestDevice.order(orderNumber), activity, callback, channel);
        } else {
            // The mode is written straight into the loaded config, replacing what init read, and
            // the overload without a channel is called.
            PayConfig.getInstance().info.payMode = mode;
            MobilePayer.pay(TestDevice.order(orderNumber), activity, callback);
        }
    }

    private String pay(String orderNumber, int channel, String mode) {
        // Size before submitting, so a result already in the list can't satisfy the wait.
        int count = results.size();
        submit(orderNumber, channel, mode);
        TestDevice.idleUntil(() -> results.size() > count);
        return results.get(results.size() - 1);
    }

    /** the bridge screen that PayHelper opened, run as Android would run it */
    private String payThroughBridge(String orderNumber, int channel, String mode, Class<? extends Activity> bridge) {
        submit(orderNumber, channel, mode);
        // peekNextStartedActivity only looks, so the intent is still there for
        // getNextStartedActivity below.
        TestDevice.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(bridge.getName(), intent.getComponent().getClassName());
        int count = results.size();
        // Robolectric does not launch activities from intents, so the bridge is built with that
        // intent and set up here. It must deliver the result and finish itself.
        Activity screen = Robolectric.buildActivity(bridge, intent).setup().get();
        TestDevice.idleUntil(() -> results.size() > count);
        assertEquals(true, screen.isFinishing());
        return results.get(results.size() - 1);
    }

    @Test
    public void chinaMobile() {
        start("46000");
        assertEquals("2000 cm-1", pay("cm-1", 4000, null));
        // Goods 1001 goes to GameInterface as billing index 001.
        assertEquals("001", GameInterface.lastBillingIndex);
        GameInterface.payNextOrder();
        assertEquals("0 cm-2", pay("cm-2", 0, "CMCC"));
    }

    @Test
    public void chinaMobileActivatedGoodsIsPaidWithoutBilling() {
        start("46000");
        // Cleared so the final assertion proves no billing call happened.
        GameInterface.lastBillingIndex = null;
        // Index 002, which goods 1002 bills under, is marked activated; the finally clears it so
        // later tests bill normally.
        GameInterface.activated.add("002");
        try {
            MobilePayer.pay("{\"orderNumber\":\"cm-3\",\"payCode\":\"1002\"}", activity, callback, 4000);
            TestDevice.idleUntil(() -> results.size() == 1);
        } finally {
            GameInterface.activated.clear();
        }
        assertEquals("0 cm-3", results.get(0));
        assertNull(GameInterface.lastBillingIndex);
    }

    @Test
    public void mm() {
        start("46000");
        assertEquals("2000 mm-1", pay("mm-1", 6000, null));
        // The pay code for goods 1001 and the app id both come from twpay.xml.
        assertEquals("30000000000101", SMSPurchase.getInstance().lastPayCode);
        assertEquals("300000000001", SMSPurchase.getInstance().appId);
        SMSPurchase.payNextOrder();
        assertEquals("0 mm-2", pay("mm-2", 0, "MM"));
    }

    @Test
    public void chinaUnicom() {
        start("46001");
        assertEquals("2000 cu-1", pay("cu-1", 3001, null));
        Utils unicom = Utils.getInstances();
        // The price is passed as 2, without decimals, unlike the 2.00 other channels get.
        assertEquals("9000000000101 100金币 2 90000000001",
                unicom.lastPayCode + " " + unicom.lastGoodsName + " " + unicom.lastPrice + " " + unicom.appId);
        Utils.payNextOrder();
        assertEquals("0 cu-2", pay("cu-2", 0, "CUCC"));
    }

    @Test
    public void chinaTelecom() {
        start("46003");
        assertEquals("2000 ct-1", pay("ct-1", 5000, null));
        // Alias TOOL1 is the value for goods 1001; the context must be the calling activity
        // itself.
        assertEquals("TOOL1", EgamePay.lastAlias);
        assertEquals(activity, EgamePay.lastContext);
        EgamePay.payNextOrder();
        assertEquals("0 ct-2", pay("ct-2", 0, "CTCC"));
    }

    @Test
    public void eSurfingStore() {
        start("46003");
        assertEquals("2000 es-1", payThroughBridge("es-1", 5001, null, ESurfingActivity.class));
        Bundle params = ESurfingPay.lastParams;
        // ESurfingActivity hands charge code, request id, channel, goods name and price 2.00 over
        // in a Bundle.
        assertEquals("CHARGE0001 REQ0001 C0001 100金币 2.00", params.getString("appcode") + " " + params.getString("requestId")
                + " " + params.getString("channelId") + " " + params.getString("chargeName") + " " + params.getString("price"));
        ESurfingPay.payNextOrder();
        assertEquals("0 es-2", payThroughBridge("es-2", 0, "CTESTORE", ESurfingActivity.class));
    }

    @Test
    public void unicomBroadband() {
        start("46001");
        assertEquals("2000 bb-1", payThroughBridge("bb-1", 8000, null, UnicomBroadbandActivity.class));
        Bundle params = BroadbandPay.lastParams;
        // Goods 1001 goes as sub-id 01 with cost 2.
        assertEquals("SOFT0001 SOFTKEY0001 01 2 100金币", params.getString("softcode") + " " + params.getString("softkey")
                + " " + params.getString("goodsubid") + " " + params.getString("costmoney") + " " + params.getString("goodname"));
        BroadbandPay.payNextOrder();
        assertEquals("0 bb-2", payThroughBridge("bb-2", 0, "CUBROADBAND", UnicomBroadbandActivity.class));
    }

    @Test
    public void xiaomi() {
        start("46000");
        assertEquals("2000 mi-1", pay("mi-1", 9000, null));
        assertEquals("coins100", MiCommplatform.getInstance().lastProductCode);
        // The app id passes through MiCommplatform's appInfo, and goods 1001 maps to product code
        // coins100.
        assertEquals("2882303761517000001", MiCommplatform.getInstance().appInfo.appId);
        MiCommplatform.payNextOrder();
        assertEquals("0 mi-2", pay("mi-2", 0, "MIGAME"));
    }

    @Test
    public void unicomReading() {
        start("46001");
        assertEquals("2000 rd-1", pay("rd-1", 10000, null));
        Bundle params = WoUniPay.getInstance(activity).lastParams;
        // cpOrderId carries the order number rd-1 itself, next to the configured codes and price
        // 2.00.
        assertEquals("RC0101 rd-1 RCP0001 READ0001 2.00 C0001", params.getString("consumeCode") + " " + params.getString("cpOrderId")
                + " " + params.getString("cpId") + " " + params.getString("appId") + " " + params.getString("consumePrice")
                + " " + params.getString("channelid"));
        WoUniPay.payNextOrder();
        assertEquals("0 rd-2", pay("rd-2", 0, "CUREADING"));
    }

    @Test
    public void channel2000FollowsThePayMode() {
        start("46001");
        PayConfig.getInstance().info.payMode = "CUCC";
        assertEquals("2000 m-1", pay("m-1", 2000, null));
        assertEquals("9000000000101", Utils.getInstances().lastPayCode);
        PayConfig.getInstance().info.payMode = "MIGAME";
        // Cleared so the next assertion passes only if MIGAME routed this payment to
        // MiCommplatform.
        MiCommplatform.getInstance().lastProductCode = null;
        assertEquals("2000 m-2", pay("m-2", 2000, null));
        assertEquals("coins100", MiCommplatform.getInstance().lastProductCode);
        PayConfig.getInstance().info.payMode = "CMCARTOON";
        // CMCARTOON answers 1030 and an unknown mode answers 1005, both through the callback.
        assertEquals("1030 m-3", pay("m-3", 2000, null));
        PayConfig.getInstance().info.payMode = "UNKNOWN";
        assertEquals("1005 m-4", pay("m-4", 2000, null));
    }

    @Test
    public void channel2000WithPayModeNonePaysByTheDevicesOperatorAndProvince() {
        // the number table is saved by the first init and read for the province by the next one
        start("46000");
        activity = TestDevice.startApp();
        GameInterface.lastBillingIndex = null;
        // With the province from the saved table, channel 2000 bills GameInterface under index
        // 001, as channel 4000 does.
        assertEquals("2000 pp-1", pay("pp-1", 2000, null));
        assertEquals("001", GameInterface.lastBillingIndex);

        // a number of another province: only the channel for all provinces is left
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A line number is set and the app restarted so the next init works out the province
        // again; the payment then goes through SMSPurchase.
        shadowOf(tm).setLine1Number("13505711234");
        activity = TestDevice.startApp();
        assertEquals("2000 pp-2", pay("pp-2", 2000, null));
        assertEquals("30000000000101", SMSPurchase.getInstance().lastPayCode);
    }

    @Test
    public void errorPaths() {
        start("46000");
        // before a payment has an order number, the one of the previous payment is reported
        PayConfig.getInstance().initialized = false;
        // Only the code is compared, since the order number reported here is left over from
        // before.
        assertEquals("1005", payNow("{\"orderNumber\":\"e-1\",\"payCode\":\"1001\"}", 4000).split(" ")[0]);
        PayConfig.getInstance().initialized = true;
        // JSON without an orderNumber is refused at once with 1005.
        assertEquals("1005", payNow("{\"payCode\":\"1001\"}", 4000).split(" ")[0]);
        // An unknown channel code gives 1005 together with the order number.
        assertEquals("1005 e-3", payNow("{\"orderNumber\":\"e-3\",\"payCode\":\"1001\"}", 1234));
        // Payment code 9999 is not in the catalog and gives 1001.
        assertEquals("1001 e-4", pay("{\"orderNumber\":\"e-4\",\"payCode\":\"9999\"}", 4000));
        // Channel 3001 on the 46000 SIM gives 1030.
        assertEquals("1030 e-5", pay(TestDevice.order("e-5"), 3001));
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM absent the payment gives 1027.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("1027 e-6", pay(TestDevice.order("e-6"), 4000));
    }

    /** a call answered before anything is paid */
    private String payNow(String json, int channel) {
        // Reads the last result right after the call without idling, so it fits only answers given
        // during the call; on an empty list get(-1) throws.
        MobilePayer.pay(json, activity, callback, channel);
        return results.get(results.size() - 1);
    }

    /**
     * Same as the three-argument pay above, but takes raw JSON instead of TestDevice.order.
     */
    private String pay(String json, int channel) {
        int count = results.size();
        MobilePayer.pay(json, activity, callback, channel);
        TestDevice.idleUntil(() -> results.size() > count);
        return results.get(results.size() - 1);
    }
}
