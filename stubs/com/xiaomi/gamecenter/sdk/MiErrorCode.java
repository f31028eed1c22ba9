/*
 * Stand-in for the Xiaomi game center SDK's result codes, which cannot be had here.
 */
package com.xiaomi.gamecenter.sdk;

public final class MiErrorCode {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAIL = 2;
}
