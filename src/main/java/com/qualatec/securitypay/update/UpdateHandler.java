package com.qualatec.securitypay.update;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Handles update messages on the given looper; the what codes are shared with postMessage callers,
 * e.g. 7 starts the download, 3 reports a failed version check.
 */
public final class UpdateHandler extends Handler {
    private UpdateManager	manager;

    public UpdateHandler(UpdateManager theManager, Looper looper) {
        super(looper);
        this.manager = theManager;
    }

    @Override
    public final void handleMessage(Message msg) {
        // / ensure any progress is dismissed first.
        this.manager.dismissProgress();
        // / version state below is only evaluated; nothing is reported.
        VersionInfo version = VersionInfo.getInstance();
        // Code 5, posted when the app is already current, falls to default and does nothing.
        switch (msg.what) {
            case 3:
            { // unblock UI thread to inform error occurred.
                Log.i("UpdateManager", "fail to retrieve the version info from server.");
                this.manager.dismissProgress();
            }
                break;
            case 4:
            { // success to retrieve version info from server.
                Log.i("UpdateManager", "succeed to retrieve latest version info.");
                this.manager.dismissProgress();
                this.manager.showUpdateDialog();
            }
                break;
            case 2:
            { // sdk is still in initialization process.
                Log.i("UpdateManager", "Qualatec SDK's initialization is still in process.");
            }
                break;
            case 6:
            { // retrieve redirect url failed.
                Log.i("UpdateManager", "retrieve redirect url failed.");
                this.manager.dismissProgress();
                version.isForcedUpdate();
                version.getLatestVersionCode();
            }
                break;
            case 7:
            { // retrieve redirect url succeeded. take actions to start
              // download latest apk.
                Log.i("UpdateManager", "retrieve redirect url succeeded.");
                this.manager.dismissProgress();

                // / determine which manner to start download.
                UpdateListener updaterListener = new ManagerUpdateListener(this.manager);
                ApkDownloader downloader = null;
                // Only "notification" uses the system DownloadManager; any other value, including
                // the "-1" default, uses WindowUpdater.
                if ("notification".equals(VersionInfo.getInstance().windowType)) {
                    // / download manager approach.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        // / GINGERBREAD api level(9 and above) is required by
                        // / download manager.
                        this.manager.postMessage(12,
                                "DownloadManager is only supported by GINGERBREAD and above!!!");
                        // break leaves the switch, so no downloader is made and code 12 only logs.
                        break;
                    } else if (!Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                        // Without mounted external storage this path also gives up, posting the
                        // same code and text.
                        this.manager.postMessage(12,
                                "DownloadManager is only supported by GINGERBREAD and above!!!");
                        break;
                    } else {
                        downloader = new DownloadManagerUpdater(
                                this.manager.activity, VersionInfo.getInstance().downloadUrl,
                                updaterListener);
                    }
                } else { // / "window" and any type this sdk does not know.
                    downloader =
                            new WindowUpdater(
                                    this.manager.activity, VersionInfo.getInstance().downloadUrl,
                                    updaterListener);
                }
                // A file already downloaded at the expected size is installed instead of
                // downloaded again.
                if (downloader.installIfDownloaded(VersionInfo.getInstance().apkSize)) {
                    this.manager.postMessage(11, "installation is in progress");
                } else {
                    // Only the DownloadManager path applies the allowed network types.
                    downloader.startDownload(this.manager.allowedNetworkTypes);
                }
            }
                break;
            case 8:
            { // download is cancelled by user.
                Log.i("UpdateManager", "download is being canceled by user.");
                version.isForcedUpdate();
                version.getLatestVersionCode();
            }
                break;
            case 9:
            { // status message concerning apk download, generally from worker
              // thread.
                Log.i("UpdateManager", (String)msg.obj);
                version.isForcedUpdate();
                version.getLatestVersionCode();
            }
                break;
            case 10:
            { // download latest apk sucessfully.
                Log.i("UpdateManager", "download latest apk sucessfully.");
                version.isForcedUpdate();
                version.getLatestVersionCode();
            }
                break;
            case 11:
            { // installation is in process.
                Log.i("UpdateManager", "installation is in process.");
                version.isForcedUpdate();
                version.getLatestVersionCode();
            }
                break;
            case 12:
            { // download manager requires android api level 9 and above.
                Log.i("UpdateManager", "download manager requires android os api level 9 and above.");
                version.isForcedUpdate();
                version.getLatestVersionCode();
            }
                break;
            case 13:
            { // current network type is not allowed.
                Log.i("UpdateManager",
                        "current connected network is not allowed network type.");
                version.isForcedUpdate();
                version.getLatestVersionCode();
            }
                break;
            case 14:
            { // network is not available.
                Log.i("UpdateManager", "network is not available.");
                version.isForcedUpdate();
                version.getLatestVersionCode();
            }
                break;
            default:
                break;
        }
    }

}
