package com.qualatec.securitypay.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * android download manager class with android os api level 9 and above
 * supported.
 */
public final class DownloadManagerUpdater extends ApkDownloader {
    /**
     * Fetched from the activity's DOWNLOAD_SERVICE in the constructor.
     */
    private DownloadManager	downloadManager	= null;

    // / id of the enqueued download.
    private long			downloadId		= -1;

    /**
     * download complete broadcast receiver, to check download status and open
     * the installer.
     */
    private BroadcastReceiver	completeReceiver	= new DownloadCompleteReceiver(this);

    public DownloadManagerUpdater(Activity theActivity, String theUrl,
            UpdateListener theListener) {
        super(theActivity, theUrl, theListener);

        this.downloadManager = (DownloadManager)this.activity
                .getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * open installer upon the context of download status.
     * gingerbread and above is supported.
     */
    public final void checkDownloadStatus() {
        // Until startDownload enqueues, the id is -1, which matches no download.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(this.downloadId);
        Cursor c = this.downloadManager.query(query);
        // / in case download manager can't recognize the download id,
        // / invalidate the download id like -1 and so on...cursor will be
        // null or empty; an unknown id ends the wait for it.
        if (null == c) {
            // A null cursor returns with the receiver still registered, so a later broadcast
            // checks again.
            return;
        } else if (!c.moveToFirst()) {
            c.close();
            this.activity.getApplicationContext().unregisterReceiver(this.completeReceiver);
        } else {
            // Row columns are logged for diagnosis; only the status decides what follows.
            Log.d(this.getClass().getName(),
                    "COLUMN_ID: " + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
            Log.d(this.getClass().getName(),
                    "COLUMN_BYTES_DOWNLOADED_SO_FAR: " + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            Log.d(this.getClass().getName(),
                    "COLUMN_LAST_MODIFIED_TIMESTAMP: " + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
            Log.d(this.getClass().getName(),
                    "COLUMN_LOCAL_URI: " + c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            Log.d(this.getClass().getName(),
                    "COLUMN_STATUS: " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
            Log.d(this.getClass().getName(),
                    "COLUMN_REASON: " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));

            // Paused, pending and running only report; the receiver stays registered for a later
            // broadcast.
            switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_PAUSED: {
                    this.listener.onMessage("download paused.");
                }
                    break;
                case DownloadManager.STATUS_PENDING: {
                    this.listener.onMessage("download pending");
                }
                    break;
                case DownloadManager.STATUS_RUNNING: {
                    this.listener.onMessage("download still running");
                }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL: {
                    // Each ending path unregisters once; unregistering a receiver that is not
                    // registered throws IllegalArgumentException.
                    this.activity.getApplicationContext().unregisterReceiver(this.completeReceiver);
                    this.listener.onInstalling("download successful.");
                    // openInstaller still checks the signature and may delete the file; its result
                    // is not used here.
                    this.openInstaller();
                }
                    break;
                case DownloadManager.STATUS_FAILED: {
                    this.activity.getApplicationContext().unregisterReceiver(this.completeReceiver);
                    this.listener.onMessage("download failed.");
                }
                    break;
                default:
                    this.listener.onMessage("download status unknown.");
                    break;
            }
            c.close();
        }
    }

    /**
     * start local apk download service.
     */
    @Override
    public final void startDownload(int allowedNetworkTypes) {
        // / registered on the application, so that the activity can go while
        // / the download runs; unregistered once the download ends.
        this.activity.getApplicationContext().registerReceiver(this.completeReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Uri uri = Uri.parse(this.url);
        // Creates the public Downloads directory so the destination named below exists.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // Saved under fileName, where installIfDownloaded and openInstaller look; apkName,
        // possibly null, only titles the download. Roaming is allowed.
        this.downloadId = this.downloadManager.enqueue(new DownloadManager.Request(uri)
                .setAllowedNetworkTypes(allowedNetworkTypes)
                .setAllowedOverRoaming(true).setTitle(this.apkName)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, this.fileName));

    }

    @Override
    public final String getDownloadDir() {
        // Same directory as the request destination; the trailing separator lets callers append
        // the file name.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator;
    }
}
