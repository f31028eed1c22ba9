/*
 * Builds a PayHelper for the order in the intent. If the order parses, the screen shows the goods
 * name and price and lists each PayMethod that has channels. Row clicks go to
 * PayMethodItemClickListener. A result for request code 1 with RESULT_OK passes the returned phone
 * number to the helper and starts a phone payment.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.common.DeviceInfo;
import com.qualatec.securitypay.PayHelper;
import com.qualatec.securitypay.PayMethod;

import java.util.ArrayList;

/**
 * 选择支付方式：显示商品名称和价格，每种可用的支付方式一行。
 */
public final class SelectPayMethodActivity extends Activity {

	ListView payMethodList;
	PayHelper payHelper;
	boolean isVertical;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isVertical = getIntent().getBooleanExtra("isVertical", true);
		setContentView(DeviceInfo.getLayoutId(this, isVertical ? "tw_selectpaymethod_ver" : "tw_selectpaymethod_hor"));
		payMethodList = (ListView) findViewById(DeviceInfo.getViewId(this, "lvPayMethods"));
		// 支付结果在此页面上回调后关闭此页面
		payHelper = new PayHelper(getIntent().getStringExtra("order"), this, false);
		if (!payHelper.parseOrder()) {
			// If the order does not parse, the screen stays up with an empty list and no click
			// listener.
			return;
		}
		((TextView) findViewById(DeviceInfo.getViewId(this, "tvGoods")))
				.setText(DeviceInfo.getString(this, "tw_label_goodsname") + payHelper.goods.name);
		((TextView) findViewById(DeviceInfo.getViewId(this, "tvMoney")))
				.setText(DeviceInfo.getString(this, "tw_label_money") + payHelper.goods.price);

		ArrayList<PayMethod> methods = new ArrayList<PayMethod>();
		// Looping over PayMethod.values() instead of the map keeps rows in declaration order and
		// leaves out methods without channels.
		for (PayMethod method : PayMethod.values()) {
			if (payHelper.payMethodChannels.containsKey(method)) {
				methods.add(method);
			}
		}
		payMethodList.setAdapter(new ArrayAdapter<PayMethod>(this, DeviceInfo.getLayoutId(this, "tw_paymethod_item"), methods) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				// Row text comes from a string resource named after the lower-cased enum constant,
				// so each listed method needs a matching tw_paymethodtype_ resource.
				row.setText(DeviceInfo.getString(getContext(), "tw_paymethodtype_" + getItem(position).name().toLowerCase()));
				return row;
			}
		});
		payMethodList.setOnItemClickListener(new PayMethodItemClickListener(this));
	}

	/**
	 * 输入的手机号决定运营商和省份后进行手机支付。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			payHelper.detectOperator(data.getStringExtra("phoneNumber"));
			payHelper.pay(PayMethod.PHONEPAY);
		}
	}
}
