/*
 * Process-wide holder of the latest version data from the update server, filled by
 * VersionCheckHandler and read throughout the update flow. getInstance creates the single instance
 * lazily without locking. Every string field starts as "-1" until a reply is parsed.
 */
package com.qualatec.securitypay.update;

final class VersionInfo {

    private static VersionInfo	instance;

    private VersionInfo() {
    }

    public static VersionInfo getInstance() {
        if (null == instance) {
            instance = new VersionInfo();
        }

        return instance;
    }

    boolean			loaded		= false;
    String			latestVersionCode	= "-1";
    String			forcedUpdate			= "-1";
    String			downloadUrl			= "-1";
    String			description			= "-1";
    String			windowType			= "-1";
    // / defaults to -1 to indicate the current apk file size is invalid.
    long			apkSize	= -1;

    public final boolean isForcedUpdate() {
        boolean isForced = false;
        // Only the exact string "true" counts as forced; "TRUE" or "1" does not.
        if ("true".equals(VersionInfo.getInstance().forcedUpdate)) {
            isForced = true;
        }
        return isForced;
    }

    public final int getLatestVersionCode() {
        int versionCode = -1;

        versionCode = Integer.valueOf(latestVersionCode);

        return versionCode;
    }
}
