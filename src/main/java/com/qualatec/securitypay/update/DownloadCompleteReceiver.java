/*
 * Receives download-complete broadcasts for DownloadManagerUpdater. Each broadcast, whichever
 * download it names, makes the updater query its own download id and act on that status.
 */
package com.qualatec.securitypay.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DownloadCompleteReceiver extends BroadcastReceiver {
    private DownloadManagerUpdater	downloader;

    DownloadCompleteReceiver(DownloadManagerUpdater theDownloader) {
        this.downloader = theDownloader;
    }

    @Override
    public final void onReceive(Context context, Intent theIntent) {
        this.downloader.checkDownloadStatus();
    }
}
