/*
 * Empty callback type that checkUpdate stores in UpdateManager.sdkCallback.
 */
package com.qualatec.securitypay;

public interface UpdateCallback {
}
