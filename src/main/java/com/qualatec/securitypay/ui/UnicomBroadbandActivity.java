/*
 * Passes the intent extras to the broadband pay library unchanged. The static resultHandler must
 * be assigned before this activity starts, because the mapped result is posted to it when the
 * library calls back.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.unicom.broadband.BroadbandPay;

import com.qualatec.common.DeviceInfo;

/**
 * 联通宽带支付的桥接页面：把参数交给联通宽带支付，结果以0、2000、1000发给resultHandler后关闭。
 */
public final class UnicomBroadbandActivity extends Activity {

	public static Handler resultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BroadbandPay.pay(this, getIntent().getExtras(), new BroadbandPay.Listener() {
			@Override
			public void onPayResult(int code, String message) {
				int result = code == BroadbandPay.SUCCESS ? 0 : (code == BroadbandPay.CANCEL ? 2000 : 1000);
				DeviceInfo.sendMessage(resultHandler, result, message);
				finish();
			}
		});
	}
}
