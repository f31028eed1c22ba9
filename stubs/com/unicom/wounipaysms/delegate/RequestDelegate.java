/*
 * Stand-in for the China Unicom reading SMS pay SDK's result delegate, which cannot be had here.
 */
package com.unicom.wounipaysms.delegate;

public interface RequestDelegate {
    void requestFailed(int statusCode, String error);

    void requestSuccessed(Object result);
}
