/*
 * Runs a payment in two stages. First the order JSON is signed with its MD5 hex, Base64-encoded
 * and posted to the payment server. Then the server's orderInfo goes to the client library on a
 * new thread. Network errors, bad server answers and client results are each reported as one
 * message to the caller's handler, with what set to 0, 2000 or 1000 and the text in obj. pay
 * stores the activity in a field that the later callbacks use to look up strings.
 */
package com.qualatec.securitypay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.client.AlipayClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualatec.common.Base64Util;
import com.qualatec.common.DeviceInfo;
import com.qualatec.securitypay.IPayResultCallback;
import com.qualatec.securitypay.PayRequestType;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * 支付宝支付：订单经支付服务器创建后交给支付宝客户端，结果以0（成功）、2000（取消）、1000（失败）发给handler。
 */
public final class AlipayPayer {

	/**
	 * QueryCallback reads this to deliver query results, so it must be set before a query answer
	 * arrives.
	 */
	public IPayResultCallback callback;
	public Activity activity;

	/**
	 * @param json op 200001的订单
	 */
	public void pay(String json, Activity activity, final Handler handler) {
		this.activity = activity;
		try {
			JSONObject order = new JSONObject();
			order.put("psign", sign(json));
			order.put("message", Base64Util.encode(json));
			DeviceInfo.postRequest(activity, order.toString(),
					"https://payment.example/PayMobilePbs/servlet/" + PayRequestType.CREATE_PAY_MESSAGE_REQUEST,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							payWithClient(result, handler);
						}

						@Override
						public void onFailure(Throwable error, String message) {
							DeviceInfo.sendMessage(handler, 1000, DeviceInfo.getString(AlipayPayer.this.activity, "tw_err_network"));
						}
					});
		} catch (Exception e) {
			DeviceInfo.sendMessage(handler, 1000, e.getMessage());
		}
	}

	/**
	 * 将服务器创建的订单交给支付宝客户端，客户端的支付过程在工作线程里进行。
	 */
	private void payWithClient(String result, final Handler handler) {
		final String orderInfo;
		try {
			JSONObject answer = new JSONObject(result);
			// Any code other than "0000", including a missing one, is a failure and is reported
			// with the server's message.
			if (!"0000".equals(answer.optString("code"))) {
				DeviceInfo.sendMessage(handler, 1000, answer.optString("message"));
				return;
			}
			orderInfo = answer.getString("orderInfo");
		} catch (Exception e) {
			DeviceInfo.sendMessage(handler, 1000, DeviceInfo.getString(activity, "tw_err_pay_invalidpayinfo"));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				int status = new AlipayClient(activity).pay(orderInfo);
				if (status == AlipayClient.SUCCESS) {
					DeviceInfo.sendMessage(handler, 0, DeviceInfo.getString(activity, "tw_paying_success"));
				} else if (status == AlipayClient.CANCEL) {
					DeviceInfo.sendMessage(handler, 2000, DeviceInfo.getString(activity, "tw_paying_canceled"));
				} else {
					DeviceInfo.sendMessage(handler, 1000, DeviceInfo.getString(activity, "tw_paying_failed"));
				}
			}
		}.start();
	}

	/**
	 * @return 支付服务器校验的psign：消息的MD5（32位小写十六进制）
	 */
	public static String sign(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// BigInteger drops leading zero bytes, so %032x pads the result back to 32 digits. A
		// digest starting with byte 0x0a still starts with "0a".
		return String.format("%032x", new BigInteger(1, digest));
	}
}
