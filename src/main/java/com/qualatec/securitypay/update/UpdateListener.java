package com.qualatec.securitypay.update;

/**
 * Reports from a downloader about its download; in this package ManagerUpdateListener forwards
 * each as a handler message.
 */
public interface UpdateListener {
    /**
     * post message currently is used to report download status of the apk.
     * 
     * @param message
     *            information concerning current download task.
     */
    void onMessage(String message);

    /**
     * download of apk has been finished.
     * 
     * @param message
     *            information concerning current download task.
     */
    void onInstalling(String message);

    /**
     * current download is being cancelled by user.
     * 
     * @param message
     *            information concerning the cancelling.
     */
    void onCancel(String message);
}
