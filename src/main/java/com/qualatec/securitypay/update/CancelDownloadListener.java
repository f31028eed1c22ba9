/*
 * Dialog button handler. It sets the updater's cancelled flag, closes the dialog, and then reports
 * the cancellation to the updater's listener.
 */
package com.qualatec.securitypay.update;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
    private WindowUpdater	updater;

    CancelDownloadListener(WindowUpdater theUpdater) {
        this.updater = theUpdater;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.updater.cancelled = true;
        dialog.dismiss();
        this.updater.listener.onCancel("download is canceled by user.");
    }
}
