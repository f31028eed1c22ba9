/*
 * Relays download events from an ApkDownloader into UpdateManager messages: status text as 9,
 * installing as 11 and cancel as 8, each handled by the manager's handler.
 */
package com.qualatec.securitypay.update;

final class ManagerUpdateListener implements UpdateListener {
    private UpdateManager	manager;

    ManagerUpdateListener(UpdateManager theManager) {
        this.manager = theManager;
        // / version state is only evaluated here; nothing is reported.
        VersionInfo.getInstance().isForcedUpdate();
        // getLatestVersionCode parses the stored string, so a non-numeric latest version code
        // makes this constructor throw NumberFormatException.
        VersionInfo.getInstance().getLatestVersionCode();
    }

    @Override
    public final void onMessage(String message) {
        this.manager.postMessage(9, message);
    }

    @Override
    public final void onInstalling(String message) {
        this.manager.postMessage(11, message);
    }

    @Override
    public final void onCancel(String message) {
        this.manager.postMessage(8, message);
    }

}
