/*
 * Drives the update check. loadCurrentVersion reads the installed version code. checkLatestVersion
 * posts the device id, channel, application id and that code, encoded with a key, to the update
 * server, with VersionCheckHandler handling the reply, which may open the dialog built by
 * showUpdateDialog. Each other step reports through postMessage, which queues a Message on handler
 * with the code in what and the text in obj. activity and handler must be set before these calls.
 */
package com.qualatec.securitypay.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.qualatec.securitypay.PayConfig;
import com.qualatec.securitypay.UpdateCallback;

import org.json.JSONObject;

public final class UpdateManager {

    /**
     * activity to relay with updating process.
     */
    public Activity						activity;

    /**
     * shared instance.
     */
    public static UpdateManager			instance;

    public UpdateCallback				sdkCallback;

    /**
     * Installed version code; it stays 0 until loadCurrentVersion succeeds, and
     * VersionCheckHandler compares the server's code against it.
     */
    int									versionCode;

    private PayConfig					config							= PayConfig.getInstance();

    // / allowed network types for the apk download.
    public int							allowedNetworkTypes				= 0;

    /**
     * Target of every postMessage; it must be set before the first post, including the one in the
     * catch block of checkLatestVersion.
     */
    public Handler						handler;

    /**
     * dismiss progress dialog if showing, for example checking process.
     */
    void dismissProgress() {
        // The reference is cleared after dismissal so later calls skip it; a dialog that exists
        // but is not showing stays referenced.
        if ((null != this.progressDialog) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * The update prompt, assigned only by showUpdateDialog.
     */
    private Dialog	dialog;

    public ProgressDialog				progressDialog;

    public void loadCurrentVersion() {
        PackageInfo pkgInfo;
        try {
            pkgInfo = this.activity.getPackageManager().getPackageInfo(
                    this.activity.getPackageName(), 0);
            // On NameNotFoundException the previous versionCode is kept, so a failed first lookup
            // leaves 0, and any server code above 0 counts as newer.
            this.versionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace(System.err);
        }
    }

    public void postMessage(int what, String obj) {
        Message msg = this.handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        this.handler.sendMessage(msg);
    }

    void showUpdateDialog() {
        this.dismissProgress();
        AlertDialog.Builder updateDialog = new AlertDialog.Builder(this.activity);
        updateDialog.setTitle("软件版本更新");
        updateDialog.setMessage(VersionInfo.getInstance().description);
        updateDialog.setPositiveButton("立即更新", new StartUpdateListener(this));
        updateDialog.setNegativeButton("以后再说", new CancelUpdateListener(this));
        this.dialog = updateDialog.create();
        // The prompt cannot be closed with back; one of the two buttons must be used, leading to
        // StartUpdateListener or CancelUpdateListener.
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    /**
     * check latest version from specified server.
     * thread operation is mandatory to prevent from blocking UI operations
     * elsewhere.
     * and the version info is stored locally which will be used later in
     * update processes.
     */
    public void checkLatestVersion() {
        try {
            // get device info and request url.
            String[] deviceInfo = com.qualatec.common.DeviceInfo.getDeviceIds(this.activity);
            // Only the first device id is sent, as the "imei" field.
            String deviceId = deviceInfo[0];

            String channelId = this.config.info.channelsId;
            String applicationId = this.config.info.applicationId;
            String strVersionCode = Integer.valueOf(this.versionCode).toString();

            JSONObject json = new JSONObject();
            json.put("imei", deviceId);
            json.put("channelId", channelId);
            json.put("applicationId", applicationId);
            json.put("versionCode", strVersionCode);

            // The JSON body is encoded with a fixed key; VersionCheckHandler decodes the reply
            // with the same key.
            String params = com.qualatec.common.Base64Util.encode(
                    "YOUR_UPDATE_KEY",
                    json.toString());
            com.qualatec.common.DeviceInfo.postRequest(
                    this.activity,
                    params,
                    "https://update.example/PayMobilePbs/servlet/game/update",
                    new VersionCheckHandler(this));
        } catch (Exception e) {
            // Any failure while building or sending the request is posted as code 3, with the
            // exception message, which may be null, as its text.
            this.postMessage(3, e.getMessage());
        }
    }

}
