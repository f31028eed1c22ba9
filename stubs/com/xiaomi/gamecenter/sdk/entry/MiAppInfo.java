/*
 * Stand-in for the Xiaomi game center SDK's app info, which cannot be had here.
 */
package com.xiaomi.gamecenter.sdk.entry;

public final class MiAppInfo {
    public String appId;
    public String appKey;
    public MiGameType appType;
    public ScreenOrientation orientation;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppType(MiGameType appType) {
        this.appType = appType;
    }

    public void setOrientation(ScreenOrientation orientation) {
        this.orientation = orientation;
    }
}
