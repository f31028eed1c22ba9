/*
 * Stand-in for the Xiaomi game center SDK's login listener, which cannot be had here.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnLoginProcessListener {
    void onLoginFinished(int code);
}
