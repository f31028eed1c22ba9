/*
 * Negative button of the update dialog: it dismisses the dialog and posts message 8 to the update
 * manager, whose handler logs the cancel.
 */
package com.qualatec.securitypay.update;

import android.content.DialogInterface;

final class CancelUpdateListener implements DialogInterface.OnClickListener {
    private UpdateManager	manager;

    CancelUpdateListener(UpdateManager theManager) {
        this.manager = theManager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.manager.postMessage(8, "download is being canceled.");
    }

}
