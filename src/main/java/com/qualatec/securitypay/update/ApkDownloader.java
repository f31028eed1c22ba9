package com.qualatec.securitypay.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Base of the two download ways: parses the apk name for display, and finds, verifies and installs
 * a file named after the package and the latest version code.
 */
public abstract class ApkDownloader {

    protected Activity		activity;
    protected String		url;
    protected UpdateListener	listener;
    // / apk file name parsed from download url.
    protected String		apkName;

    // / will be assigned in properly when app package name and version code
    // get.
    protected String		fileName;

    public ApkDownloader(Activity theActivity, String theUrl, UpdateListener theListener) {
        this.activity = theActivity;
        this.url = theUrl;
        this.listener = theListener;

        // / parse apk name from download url first.
        int lastSlashIndex = this.url.lastIndexOf(File.separator);
        // / url's last path name must be apk name.
        if (-1 != lastSlashIndex) { // / apk name found.
            // Skip the separator itself; a url ending with "/" gives an empty base name and so no
            // apk name.
            lastSlashIndex++;
            int length = this.url.length();
            String theBaseName = this.url.substring(lastSlashIndex, length);
            if (-1 != theBaseName.lastIndexOf(".apk")) {
                // / a valid apk name found.
                this.apkName = theBaseName;
            } else {
                // / no apk name in the url.
                this.apkName = null;
            }
        } else { // / no path separator in the url.
            this.apkName = null;
        }

        // The local name does not come from the url, so a file left by an earlier download of the
        // same version is found again; for package p and version code 42 it is "p.42.apk".
        this.fileName = this.buildApkFileName();
    }

    /**
     * assemble apk name by package name and version code.
     */
    private String buildApkFileName() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.activity.getPackageName());
        stringBuilder.append(".");
        // A server version code that is not an integer throws NumberFormatException here, out of
        // the constructor.
        stringBuilder.append(VersionInfo.getInstance().getLatestVersionCode());
        stringBuilder.append(".apk"); // / postfix.

        return stringBuilder.toString();
    }

    /**
     * Install apk file if exist and not corrupted; a file of another size is
     * deleted.
     * 
     * @param fileSize
     *            the expected size grading by server. corrupted only refers to
     *            file size.
     * @return true if install is taking place, false if not.
     */
    public final boolean installIfDownloaded(long fileSize) {
        boolean isInstalling = false;
        String path = getDownloadDir();
        // getDownloadDir ends with a separator, so plain concatenation gives the full path.
        File apkFile = new File(path + this.buildApkFileName());

        if (apkFile.exists()) {
            // Only the size is compared; a mismatch, including an expected size of -1, deletes the
            // file so it is downloaded again.
            if (apkFile.length() != fileSize) {
                apkFile.delete();
            } else {
                isInstalling = this.openInstaller();
            }
        }

        return isInstalling;
    }

    /**
     * open installer to install downloaded apk package.
     * 
     * @return true if the installer is opened.
     */
    public final boolean openInstaller() {
        boolean open = false;
        File apkFile = new File(this.getDownloadDir() + this.buildApkFileName());
        if (!apkFile.exists()) {
            return open;
        } else if (!this.hasMatchingSignature(apkFile)) {
            apkFile.delete();
            return open;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                    "application/vnd.android.package-archive");
            activity.startActivity(intent);
            open = true;
        }

        return open;
    }

    /**
     * whether the apk file is a package of this app signed with the same
     * certificates as the installed app.
     */
    private boolean hasMatchingSignature(File apkFile) {
        PackageManager pm = this.activity.getPackageManager();
        String packageName = this.activity.getPackageName();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // An archive that cannot be parsed, carries no signatures or has another package name
        // never matches.
        if ((null == archiveInfo) || (null == archiveInfo.signatures)
                || (0 == archiveInfo.signatures.length)
                || !packageName.equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (null == installedInfo.signatures) {
                return false;
            }
            // Compared as sets, so order is ignored but every certificate must be on both sides.
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // The installed package not being found also counts as no match.
            return false;
        }
    }

    /**
     * directory the apk is downloaded to, ending with a separator.
     */
    public abstract String getDownloadDir();

    public abstract void startDownload(int allowedNetworkTypes);
}
