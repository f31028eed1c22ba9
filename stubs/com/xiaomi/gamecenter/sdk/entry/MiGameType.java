/*
 * Stand-in for the Xiaomi game center SDK's game type, which cannot be had here.
 */
package com.xiaomi.gamecenter.sdk.entry;

public enum MiGameType {
    offline
}
