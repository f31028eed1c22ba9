/*
 * Runs the SDK's background work against a local BackendServer that each test gets fresh from
 * startServer and loses in stopServer. The work covered is record sync and the signed config at
 * init, offline and online pay reporting, pay-result queries, the AlipayClient order path, and the
 * update checker. The update checker is tested with its dialog, its in-window download and its
 * DownloadManager download. Update steps are observed only through the last message logged under
 * the UpdateManager tag and through ShadowAlertDialog. The helpers at the end read those while
 * TestDevice.idleUntil waits. Every test has SIM 46000, set in startServer.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;

import cn.com.qualatec.crazymagic.cm.MainActivity;

import com.alipay.client.AlipayClient;
import com.qualatec.common.DeviceInfo;
import com.qualatec.common.FileUtil;
import com.qualatec.securitypay.record.PayRecordStore;

import example.backend.BackendServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    /**
     * Both keys the store is read under; a record under either counts toward the sizes checked
     * below.
     */
    private static final String[] KEYS = { "PayRecord", "InitRecord" };
    /**
     * Recreated per test, so configs, requests and synced records of one test never reach another.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer("stubs/payment.p12", "stubpass");
        server.start();
        TestDevice.sim("46000");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void initSyncsItsRecordAndAppliesOnlyASignedConfig() throws Exception {
        // The bundled asset is Base64 text; decoding it gives the XML that is edited into a newer
        // config.
        String asset = new String(Base64.decode(readAsset("twpay.xml"), Base64.DEFAULT), "UTF-8");
        // The newer config differs from the asset only by a later timestamp and one extra goods
        // entry with id 1003. The goods count therefore tells which config is in use: 2 for the
        // asset, 3 for the newer one.
        String newer = asset.replace("2026-08-01 00:00:00", "2026-09-01 00:00:00")
                .replace("<goodses>", "<goodses>\n        <goods goodsId=\"1003\" goodsName=\"新角色\" price=\"12.00\"/>");
        // Served under app id A20001, the same id the download URL asserted in the update tests
        // carries.
        server.configs.put("A20001", newer);

        MainActivity activity = TestDevice.startApp();
        // Waits for the upload made at init, recognised by a synced record whose payStat is 9999.
        TestDevice.idleUntil(() -> server.syncedRecords.stream().anyMatch(record -> "9999".equals(record.optString("payStat"))));
        // saved after the upload: the answer 0000 deletes exactly the records sent
        JSONObject later = new JSONObject().put("orderNumber", "later");
        // Before this save the store holds only what init uploaded. The wait below expects exactly
        // one record left, and the next line checks that it is this one.
        PayRecordStore.saveRecord(activity, later, "PayRecord", true);
        TestDevice.idleUntil(() -> PayRecordStore.loadRecords(activity, KEYS).size() == 1);
        assertEquals("later", ((JSONObject) PayRecordStore.loadRecords(activity, KEYS).values().iterator().next()).optString("orderNumber"));

        // the server's config is not signed for the SDK's key: refused, nothing saved
        File saved = new File(activity.getFilesDir(), "twConfig.xml");
        // Waits for the config request, then gives its reply 200 ms to be handled before checking
        // that no file was written.
        TestDevice.idleUntil(() -> server.requests.stream().anyMatch(request -> request.contains("getPayParamsSign")));
        TestDevice.idleFor(200);
        assertFalse(saved.exists());
        // Two goods means the asset config is still the one in use.
        assertEquals(2, new JSONArray(MobilePayer.loadCatalog()).length());

        // The SDK's verification key is a private static field. It is swapped by reflection for
        // the server's config key, so the same served config now verifies. The finally block puts
        // the original back, since the static value would otherwise carry into later tests.
        Field publicKey = InitPayService.class.getDeclaredField("publicKey");
        publicKey.setAccessible(true);
        Object original = publicKey.get(null);
        try {
            publicKey.set(null, Base64.encodeToString(server.configKey.getPublic().getEncoded(), Base64.NO_WRAP));
            TestDevice.startApp();
            // Waits for the verified config to be written to twConfig.xml in the files dir.
            TestDevice.idleUntil(saved::exists);
            assertEquals(3, new JSONArray(MobilePayer.loadCatalog()).length());

            // the newer stored config wins over the asset on the next init
            server.configs.clear();
            // With nothing served, the third goods can only come from the stored file. Goods 1003
            // at index 0 also shows the new entry comes first, as it was inserted right after the
            // opening goodses tag.
            TestDevice.startApp();
            assertEquals("1003", new JSONArray(MobilePayer.loadCatalog()).getJSONObject(0).getString("goodsId"));

            // a stored config older than the asset, or of another channel, does not
            String older = newer.replace("2026-09-01 00:00:00", "2026-07-01 00:00:00");
            // Each candidate is signed by the server and written over twConfig.xml. The first only
            // moves the timestamp back and the second swaps channel C0001 for C0002; both must
            // leave the asset's two goods in use.
            for (String stored : new String[] { older, newer.replace("C0001", "C0002") }) {
                FileUtil.writeStream(new ByteArrayInputStream(server.signedConfig(stored).getBytes("UTF-8")), saved.getPath());
                TestDevice.startApp();
                assertEquals(2, new JSONArray(MobilePayer.loadCatalog()).length());
            }
            // nor one without a signature
            FileUtil.writeStream(new ByteArrayInputStream(Base64.encode(newer.getBytes("UTF-8"), Base64.NO_WRAP)), saved.getPath());
            // This time the file is plain Base64 of the newer XML, written without going through
            // signedConfig.
            TestDevice.startApp();
            assertEquals(2, new JSONArray(MobilePayer.loadCatalog()).length());
        } finally {
            publicKey.set(null, original);
        }
    }

    @Test
    public void payResultIsReportedOnlineWithTheRecordsStoredOffline() throws Exception {
        // Waits for init's own sync to empty the store, so the counts below see only records made
        // by this test.
        MainActivity activity = TestDevice.startApp();
        TestDevice.idleUntil(() -> PayRecordStore.loadRecords(activity, KEYS).isEmpty());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the offline payment.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        List<String> results = new ArrayList<String>();
        IPayCallback callback = (code, message, orderNumber) -> results.add(code + " " + orderNumber);

        // The first payment is made with no active network. GameInterface answers unpaid by
        // default, so the callback gets 2000 and the record stays in the store with that payStat.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MobilePayer.pay(TestDevice.order("offline-1"), activity, callback, 4000);
        TestDevice.idleUntil(() -> results.size() == 1);
        assertEquals("2000 offline-1", results.get(0));
        HashMap stored = PayRecordStore.loadRecords(activity, KEYS);
        assertEquals(1, stored.size());
        assertEquals("2000", ((JSONObject) stored.values().iterator().next()).getString("payStat"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Makes the next GameInterface payment succeed. Back online, reporting online-1 also
        // uploads the stored offline record, after which the store is empty.
        GameInterface.payNextOrder();
        MobilePayer.pay(TestDevice.order("online-1"), activity, callback, 4000);
        TestDevice.idleUntil(() -> results.size() == 2 && PayRecordStore.loadRecords(activity, KEYS).isEmpty());
        assertEquals("0 online-1", results.get(1));
        List<String> synced = new ArrayList<String>();
        for (JSONObject record : server.syncedRecords) {
            synced.add(record.getString("orderNumber") + " " + record.getString("payStat"));
        }
        // The server holds both records: offline-1 with its stored 2000, and online-1 with payStat
        // 0000 although the callback code was 0.
        assertTrue(synced.toString(), synced.containsAll(Arrays.asList("offline-1 2000", "online-1 0000")));
    }

    @Test
    public void queryAnswersUnpaidUntilTheOrderIsPaid() throws Exception {
        MainActivity activity = TestDevice.startApp();
        List<String> answers = new ArrayList<String>();
        IPayResultCallback callback = (code, result) -> answers.add(code + " " + result);

        // Before markPaid the query answers code 0 with paid false in its JSON.
        MobilePayer.queryPayResult(activity, "q-1", callback);
        TestDevice.idleUntil(() -> answers.size() == 1);
        assertTrue(answers.get(0), answers.get(0).startsWith("0 ") && answers.get(0).contains("\"paid\":false"));
        // requests holds method-and-path strings, so the exact match pins both the verb and the
        // servlet path.
        assertTrue(server.requests.contains("POST /PayMobilePbs/servlet/QueryPayMessageRequest"));

        // markPaid changes only server state; the second query must fetch it again to see paid
        // true.
        server.markPaid("q-1");
        MobilePayer.queryPayResult(activity, "q-1", callback);
        TestDevice.idleUntil(() -> answers.size() == 2);
        assertTrue(answers.get(1), answers.get(1).contains("\"paid\":true"));
    }

    @Test
    public void alipayOrderGoesThroughThePaymentServerToTheClient() throws Exception {
        MainActivity activity = TestDevice.startApp();
        List<String> results = new ArrayList<String>();
        IPayCallback callback = (code, message, orderNumber) -> results.add(code + " " + orderNumber);

        // Channel 1000 sends the order through the payment server to AlipayClient. The order info
        // handed to the client carries out_trade_no, subject and total_fee from goods 1001,
        // followed by a sign parameter.
        MobilePayer.pay(TestDevice.order("ali-1"), activity, callback, 1000);
        TestDevice.idleUntil(() -> results.size() == 1);
        assertEquals("2000 ali-1", results.get(0));
        assertTrue(AlipayClient.lastOrderInfo, AlipayClient.lastOrderInfo.contains("out_trade_no=ali-1&subject=100金币&total_fee=2.00&sign="));

        AlipayClient.payNextOrder();
        MobilePayer.pay(TestDevice.order("ali-2"), activity, callback, 1000);
        TestDevice.idleUntil(() -> results.size() == 2);
        assertEquals("0 ali-2", results.get(1));
        // Only the paid order is looked up in the server's order map.
        assertTrue(server.orders.containsKey("ali-2"));
    }

    @Test
    public void checkUpdateReportsNoNetworkNoAllowedNetworkAndNoInit() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Active Wifi and a disconnected mobile network are built with ShadowNetworkInfo so the
        // per-type lookups below return them.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo noMobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("network is not available.", checkUpdate(activity, 3));

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, noMobile);
        // With Wifi active, allowed type 1 is refused. Type 2 in the next case gets past the
        // network check on the same Wifi connection.
        assertEquals("current connected network is not allowed network type.", checkUpdate(activity, 1));

        // a Wifi-only device has no mobile network info
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // initialized is cleared by hand, so the init check is the one reached and reported; the
        // null mobile info must not stop the check first.
        PayConfig.getInstance().initialized = false;
        assertEquals("Qualatec SDK's initialization is still in process.", checkUpdate(activity, 2));
    }

    @Test
    public void versionCheckWithoutANewerVersion() {
        MainActivity activity = TestDevice.startApp();
        // No version is held on the server yet, so fetching the version info fails.
        MobilePayer.checkUpdate(activity, null, 3);
        TestDevice.idleUntil(() -> "fail to retrieve the version info from server.".equals(lastUpdateLog()));

        // holdVersion takes a version, a window type and the apk bytes. Version 1 is not offered
        // as newer, as the log line and the missing dialog show.
        server.holdVersion(1, "window", new byte[] { 1 });
        MobilePayer.checkUpdate(activity, null, 3);
        TestDevice.idleUntil(() -> "current version is the latest.".equals(lastUpdateLog()));
        assertFalse(updateDialogShown());
    }

    @Test
    public void newerVersionIsDownloadedInTheWindowAndMeetsTheSignatureCheck() {
        // 3 MiB of zero bytes, so the progress text ends at 3.00MB/3.00MB. Window type "window"
        // downloads inside the dialog that startUpdate returns.
        server.holdVersion(2, "window", new byte[3 * 1024 * 1024]);
        MainActivity activity = TestDevice.startApp();
        AlertDialog progress = startUpdate(activity);

        TestDevice.idleUntil(() -> "installation is in process.".equals(lastUpdateLog()));
        TextView progressText = (TextView) progress.findViewById(DeviceInfo.getViewId(activity, "update_progress_text"));
        assertEquals("3.00MB/3.00MB", progressText.getText().toString());
        assertTrue(server.requests.contains("GET /PayMobilePbs/download/A20001.apk"));
        // not an apk signed as this app: the installer stays closed and the file is deleted
        File apk = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/" + activity.getPackageName() + ".2.apk");
        File inFiles = new File(activity.getFilesDir(), activity.getPackageName() + "/" + activity.getPackageName() + ".2.apk");
        assertFalse(apk.exists() || inFiles.exists());
        // No installer activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a window type the SDK does not know downloads in the window too
        server.holdVersion(2, "popup", new byte[1024]);
        // Cleared so the wait below can't be satisfied by the first download's log line.
        ShadowLog.clear();
        startUpdate(activity);
        TestDevice.idleUntil(() -> "installation is in process.".equals(lastUpdateLog()));
    }

    @Test
    public void newerVersionIsDownloadedByTheDownloadManager() throws Exception {
        // External storage is marked mounted before the notification-type update, whose
        // destination lies in the public Downloads directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.holdVersion(2, "notification", new byte[5000]);
        MainActivity activity = TestDevice.startApp();
        startUpdate(activity);

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        TestDevice.idleUntil(() -> shadowOf(downloads).getRequestCount() == 1);
        Cursor cursor = downloads.query(new DownloadManager.Query());
        cursor.moveToFirst();
        // The id of the only request is read back so the shadow request and the later removal can
        // address it.
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals("http://update.example/PayMobilePbs/download/A20001.apk", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith(Environment.DIRECTORY_DOWNLOADS + "/" + activity.getPackageName() + ".2.apk"));

        // The shadow request is marked successful before the completion broadcast. The zero-byte
        // file is not a signed apk, so handling it starts no installer.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        TestDevice.idleUntil(() -> "installation is in process.".equals(lastUpdateLog()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The SDK's receiver has unregistered itself after handling the completion.
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(complete).isEmpty());

        // a download removed before it completes ends the wait for it
        startUpdate(activity);
        TestDevice.idleUntil(() -> shadowOf(downloads).getRequestCount() == 2);
        // Relies on the second request getting the next id. Removing it and then broadcasting
        // completion must still unregister the receiver.
        downloads.remove(id + 1);
        activity.sendBroadcast(complete);
        TestDevice.idleFor(200);
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(complete).isEmpty());
    }

    /** checks for an update, answers the update dialog with "立即更新" and returns the download window, if any */
    private static AlertDialog startUpdate(MainActivity activity) {
        // Allowed network types 3, as in the other update tests.
        MobilePayer.checkUpdate(activity, null, 3);
        TestDevice.idleUntil(BackendJobsTest::updateDialogShown);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stops once a new dialog replaces the update dialog (the download window), or once the
        // redirect log appears (downloads without a window). The caller then gets either the
        // window or the update dialog itself.
        TestDevice.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != update || "retrieve redirect url succeeded.".equals(lastUpdateLog()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean updateDialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null title into "null", so a dialog without a title compares
        // false instead of throwing.
        return dialog != null && "软件版本更新".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    /**
     * Idles the main looper once, so it is used only for checks expected to end before any
     * background work.
     */
    private static String checkUpdate(MainActivity activity, int allowedNetworkTypes) {
        MobilePayer.checkUpdate(activity, null, allowedNetworkTypes);
        shadowOf(Looper.getMainLooper()).idle();
        return lastUpdateLog();
    }

    private static String lastUpdateLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UpdateManager");
        // Null when nothing has been logged under the tag; callers put the literal first in equals
        // so null compares false.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private static String readAsset(String name) throws Exception {
        // Reads the whole asset as UTF-8 from the Robolectric application's assets.
        return new String(org.robolectric.RuntimeEnvironment.getApplication().getAssets().open(name).readAllBytes(), "UTF-8");
    }
}
