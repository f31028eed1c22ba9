package com.qualatec.securitypay.update;

import android.util.Log;

import java.io.File;

/**
 * Runs off the UI thread before a download: makes sure the download url names an apk, following a
 * redirect if it does not, then records the apk size.
 */
final class ApkDownloadTask implements Runnable {
    private UpdateManager	manager;

    ApkDownloadTask(UpdateManager theUpdateManager) {
        super();
        this.manager = theUpdateManager;
    }

    @Override
    public final void run() {
        String url = VersionInfo.getInstance().downloadUrl;
        // / retrieve direct url(redirected url if any) of apk download.
        // / parse apk name from download url first.
        String apkName = null;
        // File.separator is "/" on Android, as in urls; e.g. ".../files/app-1.2.apk" gives
        // "app-1.2.apk".
        int lastSlashIndex = url.lastIndexOf(File.separator);
        // / url's last path name must be apk name.
        if (-1 != lastSlashIndex) { // / apk name found.
            lastSlashIndex++;
            int length = url.length();
            String theBaseName = url.substring(lastSlashIndex, length);
            // The base name only has to contain ".apk", not end with it.
            if (-1 != theBaseName.lastIndexOf(".apk")) {
                // / a valid apk name found.
                apkName = theBaseName;
            } else {
                apkName = null;
            }
        }
        // / no apk name in the url, so resolve the redirect url.
        if (null == apkName) {
            // A failed redirect lookup posts 6 and ends here without 7, so no download starts.
            String redirectUrl = com.qualatec.common.DeviceInfo.getRedirectUrl(url);
            if (null == redirectUrl) {
                this.manager
                        .postMessage(6, "retrieve redirect url failed.");
                return;
            } else {
                VersionInfo.getInstance().downloadUrl = redirectUrl;
            }
        }
        // / parse apk file size according to download url.
        long apkSize = com.qualatec.common.DeviceInfo.getContentLength(VersionInfo.getInstance().downloadUrl);
        // An unknown size (-1) leaves apkSize as it was; either way 7 is posted afterwards and the
        // download goes ahead.
        if (-1 == apkSize) {
            Log.i("UpdateManager", "get apk file size failed.");
        } else {
            VersionInfo.getInstance().apkSize = apkSize;
        }

        // / finished here to ensure url redirected and apk file size got of
        // / current version info.
        this.manager.postMessage(7, "retrive redirect url success.");
    }
}
