/*
 * Passes the intent extras to the pay library unchanged. The static resultHandler must be assigned
 * before this activity starts, because the result is posted to it when the library calls back.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.esurfing.pay.ESurfingPay;

import com.qualatec.common.DeviceInfo;

/**
 * 天翼空间支付的桥接页面：把参数交给天翼空间支付，结果以0、2000、1000发给resultHandler后关闭。
 */
public final class ESurfingActivity extends Activity {

	public static Handler resultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ESurfingPay.pay(this, getIntent().getExtras(), new ESurfingPay.Listener() {
			@Override
			public void onPayResult(int code, String message) {
				int result = code == ESurfingPay.SUCCESS ? 0 : (code == ESurfingPay.CANCEL ? 2000 : 1000);
				DeviceInfo.sendMessage(resultHandler, result, message);
				finish();
			}
		});
	}
}
