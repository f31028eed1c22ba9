/*
 * Handles calls on a proxied payment listener and turns paySuccess, payCancel and payFailed into
 * messages on the Handler in the shared CtPayContext. Each method is matched by name and exact
 * parameter types. Matched calls return 1 and all others return -1. Success posts 0 and cancel
 * posts 2000, each with the order ID as text. A failure maps the SDK's negative reason to a result
 * code and a Chinese message, and also logs it.
 */
package com.qualatec.securitypay.ctpay;

import android.util.Log;

import com.qualatec.common.DeviceInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class CtPayResultHandler implements InvocationHandler {
	private CtPayContext holder;
	public CtPayResultHandler(CtPayContext info) {
		this.holder = info;
	}


    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
		final String methodName = method.getName();
		Class[] methodParamTypes = method.getParameterTypes();
		
		if("paySuccess".equals(methodName) && 1 == methodParamTypes.length) {
			Class paramOrderType = methodParamTypes[0]; // 订单ID
			
			if(String.class == paramOrderType) {
				// The order ID is sent as the message text; failures send a reason description
				// instead.
				DeviceInfo.sendMessage(holder.handler, 0, (String)args[0]);

				return 1;
			}
		}
		
		if("payCancel".equals(methodName) && 1 == methodParamTypes.length) {
			Class paramOrderType = methodParamTypes[0]; // 订单ID
			
			if(String.class == paramOrderType) {
				DeviceInfo.sendMessage(holder.handler, 2000, (String)args[0]);

				return 1;
			}
		}
		
		if("payFailed".equals(methodName) && 2 == methodParamTypes.length) {
			Class paramOrderType = methodParamTypes[0]; // 订单ID
			Class paramReasonType = methodParamTypes[1]; // 支付失败原因
			
			if(String.class == paramOrderType
			&& int.class == paramReasonType) {
				// args[1] is unboxed here. A reason not listed posts and logs nothing, yet the
				// call still returns 1.
				switch((Integer)args[1]) {
				case -101:
					Log.e("CTPayer.payFailed", "feeInfo.dat计费文件未找到或者数据读取异常");
					DeviceInfo.sendMessage(holder.handler, 1015, "feeInfo.dat计费文件未找到或者数据读取异常");
					break;
				case -102:
					Log.e("CTPayer.payFailed", "无法读取当前应用信息");
					DeviceInfo.sendMessage(holder.handler, 1016, "无法读取当前应用信息");
					break;
				case -103:
					Log.e("CTPayer.payFailed", "应用校验失败，申报信息和当前产品不一致");
					DeviceInfo.sendMessage(holder.handler, 1017, "应用校验失败，申报信息和当前产品不一致");
					break;
				// Reasons -100, -104, -105 and -201 all share the generic code 1000, so a receiver
				// can tell them apart only by the message text; for example, -104 posts 1000 with
				// the non-subscriber text.
				case -104:
					Log.e("CTPayer.payFailed", "非电信用户");
					DeviceInfo.sendMessage(holder.handler, 1000, "非电信用户");
					break;
				case -105:
					Log.e("CTPayer.payFailed", "道具别名错误");
					DeviceInfo.sendMessage(holder.handler, 1000, "道具别名错误");
					break;
					
				case -200:
					Log.e("CTPayer.payFailed", "初始化失败，无法进行计费");
					DeviceInfo.sendMessage(holder.handler, 1020, "初始化失败，无法进行计费");
					break;
				case -201:
					Log.e("CTPayer.payFailed", "计费回调对象为空");
					DeviceInfo.sendMessage(holder.handler, 1000, "计费回调对象为空");
					break;
				case -202:
					Log.e("CTPayer.payFailed", "计费道具别名错误");
					DeviceInfo.sendMessage(holder.handler, 1018, "计费道具别名错误");
					break;
				case -203:
					Log.e("CTPayer.payFailed", "渠道ID数据异常");
					DeviceInfo.sendMessage(holder.handler, 1019, "渠道ID数据异常");
					break;
				case -204:
					Log.e("CTPayer.payFailed", "SERVICE_CODE数据异常");
					DeviceInfo.sendMessage(holder.handler, 1021, "SERVICE_CODE数据异常");
					break;
				case -205:
					Log.e("CTPayer.payFailed", "自定义参数格式异常");
					DeviceInfo.sendMessage(holder.handler, 1022, "自定义参数格式异常");
					break;
				case -206:
					Log.e("CTPayer.payFailed", "计费方法调用过快");
					DeviceInfo.sendMessage(holder.handler, 1023, "计费方法调用过快");
					break;
				case -207:
					Log.e("CTPayer.payFailed", "计费短信发送失败");
					DeviceInfo.sendMessage(holder.handler, 1024, "计费短信发送失败");
					break;
				case -100:
					Log.e("CTPayer.payFailed", "Activity对象为空");
					DeviceInfo.sendMessage(holder.handler, 1000, "Activity对象为空");
					break;
				}
				return 1;
			}
		}
		
		return -1;
		
	}
}
