/*
 * Runs on the main looper, so view updates sent from another thread are carried out on the UI
 * thread. Code 1 takes nothing from the message itself: it shows progressPercent and the two size
 * strings, which the updater must set before sending. Codes other than 1, 2 and 3 are ignored.
 */
package com.qualatec.securitypay.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Download progress on the main thread: 1 progress, 2 done (open the installer), 3 failed.
 */
final class ProgressHandler extends Handler {
    private WindowUpdater	updater;

    ProgressHandler(WindowUpdater theUpdater) {
        super(Looper.getMainLooper());
        this.updater = theUpdater;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.updater.progressBar.setProgress(this.updater.progressPercent);
                this.updater.progressText.setText(this.updater.downloadedSizeText + "/"
                        + this.updater.totalSizeText);
                break;
            case 2:
                this.updater.progressDialog.dismiss();
                this.updater.listener.onInstalling("download successful.");
                // The listener is told about the install before openInstaller runs.
                this.updater.openInstaller();
                break;
            case 3:
                this.updater.progressDialog.dismiss();
                this.updater.listener.onMessage("download failed.");
                break;
            default:
                break;
        }
    }
}
