/*
 * Downloads the update apk itself while showing a progress dialog. startDownload builds the dialog
 * with a cancel button, then runs WindowDownloadTask on a new thread. That task writes the
 * progress percent and size texts here, checks the cancelled flag after each chunk, and signals
 * progressHandler with 1 for progress, 2 on completion and 3 on failure. getDownloadDir chooses
 * where the file lands.
 */
package com.qualatec.securitypay.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public final class WindowUpdater extends ApkDownloader {

    /**
     * progress bar used by download progress.
     */
    ProgressBar		progressBar;
    TextView		progressText;
    /**
     * Must exist before the download thread starts, because WindowDownloadTask sends to it after
     * its first read.
     */
    Handler			progressHandler;
    /**
     * Whole percent of downloaded bytes over content length; for example, 524288 of 2097152 bytes
     * gives 25. An unknown length of -1 yields a negative value.
     */
    int				progressPercent;
    String			downloadedSizeText;
    String			totalSizeText;

    Dialog			progressDialog;

    /**
     * Once true, WindowDownloadTask stops after the chunk it just wrote, leaving the .tmp file
     * unrenamed.
     */
    boolean	cancelled;

    // / download task will be started in a separate thread.
    private Runnable	downloadTask	= new WindowDownloadTask(this);

    WindowUpdater(Activity theActivity, String theUrl, UpdateListener theListener) {
        super(theActivity, theUrl, theListener);
    }

    /**
     * start local apk download service.
     */
    @Override
    public final void startDownload(int allowedNetworkTypes) {
        this.progressHandler = new ProgressHandler(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("正在下载新版本");
        final LayoutInflater inflater = LayoutInflater.from(this.activity);
        int layoutId = com.qualatec.common.DeviceInfo.getLayoutId(this.activity, "tw_version_update_progress");
        View v = inflater.inflate(layoutId, null);
        this.progressBar =
                (ProgressBar)v.findViewById(com.qualatec.common.DeviceInfo.getViewId(this.activity, "update_progress"));
        this.progressText =
                (TextView)v.findViewById(com.qualatec.common.DeviceInfo.getViewId(this.activity, "update_progress_text"));

        builder.setView(v);
        builder.setNegativeButton("取消", new CancelDownloadListener(this));
        this.progressDialog = builder.create();
        // Neither back nor a touch outside closes the dialog; only the cancel button does.
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();

        new Thread(this.downloadTask).start();
    }

    @Override
    public final String getDownloadDir() {
        String downloadDir = null;
        // With external storage mounted and package "a.b", the directory is the external root plus
        // "/a.b/"; otherwise it is the app's files dir plus "/a.b/". Both end in a separator,
        // since ApkDownloader appends the file name directly.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downloadDir =
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + this.activity.getPackageName() + File.separator;
        } else {
            downloadDir =
                    this.activity.getFilesDir().toString() + File.separator
                            + this.activity.getPackageName() + File.separator;
        }

        return downloadDir;
    }

}
