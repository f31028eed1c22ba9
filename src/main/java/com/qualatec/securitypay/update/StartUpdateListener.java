/*
 * Positive button of the update dialog: it dismisses the dialog and runs ApkDownloadTask on a new
 * thread, which resolves the download url and size and posts 6 or 7 back.
 */
package com.qualatec.securitypay.update;

import android.content.DialogInterface;

final class StartUpdateListener implements DialogInterface.OnClickListener {
    private UpdateManager	manager;

    StartUpdateListener(UpdateManager theManager) {
        this.manager = theManager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new Thread(new ApkDownloadTask(this.manager)).start();
    }
}
