/*
 * Listener for both the login step and the purchase step. A successful login starts a purchase of
 * productCode, with this same object as the pay listener. The purchase result becomes one handler
 * message. The fields must be set before login starts because both callbacks read them. Failure
 * texts include the numeric SDK code.
 */
package com.qualatec.securitypay.mipayer;

import android.app.Activity;
import android.os.Handler;

import com.qualatec.common.DeviceInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.MiErrorCode;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

/**
 * 小米游戏支付：登录完成后购买productCode，结果以0（成功）、2000（取消）、1000（失败）发给handler。
 */
public final class MiPayer implements OnLoginProcessListener, OnPayProcessListener {
	public Activity activity;
	public Handler handler;
	public String productCode;

	@Override
	public void onLoginFinished(int code) {
		if (code == MiErrorCode.SUCCESS) {
			MiCommplatform.getInstance().miBuy(activity, productCode, this);
		} else {
			DeviceInfo.sendMessage(handler, 1000, "login failed: " + code);
		}
	}

	@Override
	public void onPayFinished(int code) {
		if (code == MiErrorCode.SUCCESS) {
			DeviceInfo.sendMessage(handler, 0, null);
		} else if (code == MiErrorCode.CANCEL) {
			DeviceInfo.sendMessage(handler, 2000, null);
		} else {
			DeviceInfo.sendMessage(handler, 1000, "pay failed: " + code);
		}
	}
}
