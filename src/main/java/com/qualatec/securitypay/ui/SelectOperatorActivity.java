/*
 * Phone-number entry screen. It picks a portrait or landscape layout from the isVertical extra
 * (portrait by default). It reads the pay flag, the order JSON and the pay type id (default 0)
 * from the intent, and passes the confirm click to a PhoneNumberConfirmListener built with this
 * activity.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.qualatec.common.DeviceInfo;
import com.qualatec.securitypay.PayHelper;

/**
 * 输入手机号：号码返回给调用者；由PayHelper打开时（isNoUi）还按号码的运营商进行支付。
 */
public final class SelectOperatorActivity extends Activity {

	Button confirmButton;
	EditText phoneNumberInput;
	/**
	 * True only when the caller passed isNoUi as true.
	 */
	boolean payEnabled;
	PayHelper payHelper;
	/**
	 * 订单json字符串
	 */
	String order;
	int payTypeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isVertical = getIntent().getBooleanExtra("isVertical", true);
		setContentView(DeviceInfo.getLayoutId(this, isVertical ? "tw_selectoperator_ver" : "tw_selectoperator_hor"));
		payEnabled = getIntent().getBooleanExtra("isNoUi", false);
		order = getIntent().getStringExtra("order");
		payTypeId = getIntent().getIntExtra("type", 0);
		phoneNumberInput = (EditText) findViewById(DeviceInfo.getViewId(this, "txtPhoneNumber"));
		confirmButton = (Button) findViewById(DeviceInfo.getViewId(this, "btnPayMethod"));
		confirmButton.setOnClickListener(new PhoneNumberConfirmListener(this));
	}
}
