/*
 * Implements the SDK's public calls on top of the shared PayConfig singleton and two static
 * fields, the last payment callback and order number. init records the activity, starts
 * operator-specific billing SDKs and launches InitPayService; payments are refused with code 1005
 * until PayConfig is initialized. payAuto turns the configured payMode into a channel number for
 * payWithChannel, or opens SelectPayMethodActivity for NONE. payWithChannel parses the order with
 * PayHelper and dispatches a PayMethod. notifyCallback later reports a result to the stored
 * callback with the stored order number.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.qualatec.common.Base64Util;
import com.qualatec.common.ChannelType;
import com.qualatec.common.DeviceInfo;
import com.qualatec.securitypay.alipay.AlipayPayer;
import com.qualatec.securitypay.alipay.QueryCallback;
import com.qualatec.securitypay.bean.Goods;
import com.qualatec.securitypay.cmpay.CmPayHelper;
import com.qualatec.securitypay.mmpay.MmPayImpl;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Function:用于对接口提供实现<br>
 */
public final class MobilePayerImpl {

    /**
     * Static and shared by all payments, so a newer payment replaces the callback that
     * notifyCallback reports to.
     */
    private static IPayCallback callback;
    /**
     * Order number parsed from the latest order JSON; it is set even when a later step rejects the
     * payment.
     */
    private static String orderNumber;

    /**
     * 初始化，供第三方开发者调用。
     * 
     * @param activity 需要传入上下文。
     */
    public static void init(Activity activity) {
    	// Stored before any operator SDK starts; payments later overwrite it with their own
    	// activity.
    	PayConfig.getInstance().activity = activity;
    	String operator = DeviceInfo.getOperator(activity);

    	// Operator SDKs start only for a matching operator code; the CHINAUNICOM branch does
    	// nothing, and other operators go straight to the service.
    	if (ChannelType.CHINAMOBILE.code.equals(operator)) {
    		boolean initOK = CmPayHelper.initSdk(activity);
    		if(!initOK) {
    			Log.i("MobliePayerImpl", "initialize china mobile billing SDK failed.");
    		}
    		// MM initialization runs whether or not the first SDK succeeded, and each failure is
    		// only logged.
    		initOK = MmPayImpl.init(activity);
    		if(!initOK) {
                Log.i("MobliePayerImpl", "initialize MM SDK failed.");
            }
    		else {
    		    Log.i("MobliePayerImpl", "initialize MM SDK success.");
    		}
    	} else if (ChannelType.CHINAUNICOM.code.equals(operator)) {
    		// china unicom
    	}

		// Started on the application context regardless of the operator or the SDK results.
		Intent intent = new Intent(activity, InitPayService.class);
		activity.getApplicationContext().startService(intent);
    }
    
    /**
     * 根据渠道进行支付
     * 
     * @param paymentJson 包含订单信息的JSON字符串
     * @param activity Context
     * @param callback 支付回调
     * @param payChannel 传入支付渠道
     */
    public static void payWithChannel(String paymentJson, Activity activity, final IPayCallback callback, int payChannel) {
        // Null arguments return silently, with no callback.
        if (paymentJson == null || activity == null || callback == null) {
            return;
        }
        // 判断SDK是否已完成初始化
        if (!PayConfig.getInstance().initialized) {
            // The order number passed here is the one stored by an earlier call, or null if there
            // was none.
            callback.onPayCallback(1005, DeviceInfo.getString(activity, "tw_err_paysettings_notinit"), orderNumber);
            return;
        }

        // 设置参数
        try {
            JSONObject payInfo = new JSONObject(paymentJson);
            // getString throws JSONException when orderNumber is missing, so an order without it
            // is rejected as invalid.
            orderNumber = payInfo.getString("orderNumber");
        } catch (JSONException e) {
            callback.onPayCallback(1005, DeviceInfo.getString(activity, "tw_err_pay_invalidpayinfo"), orderNumber);
            System.out.println("JSONException;");
            return;
        }
        // Callback and activity are stored before parseOrder, so they replace earlier values even
        // when this order fails to parse.
        MobilePayerImpl.callback = callback;
        PayConfig.getInstance().activity = activity;
        PayHelper payHelper = new PayHelper(paymentJson, activity);

        // When parseOrder returns false, this method does nothing more and does not call the
        // callback itself.
        if (payHelper.parseOrder()) {
            switch (payChannel) {
            // 1000 always selects ALIPAY, whatever payMode says.
            case 1000:
                payHelper.pay(PayMethod.ALIPAY);
                break;
            // 2000 follows the configured payMode: NONE means PHONEPAY, a known mode name picks
            // the matching method, and null or an unknown name reports 1005.
            case 2000:
            {
                String payType = PayConfig.getInstance().info.payMode;
                if (payType != null && payType.equals("NONE")) {
                    payHelper.pay(PayMethod.PHONEPAY);
                }
                else {
                    if (payType == null) {
                        callback.onPayCallback(1005, DeviceInfo.getString(activity, "tw_err_pay_invalidpayinfo"), orderNumber);
                    }
                    else if (payType.equals("MM")) {
                        payHelper.pay(PayMethod.MM);
                    }
                    else if (payType.equals("CMCC")) {
                        payHelper.pay(PayMethod.CMCC);
                        
                    }
                    else if (payType.equals("CUCC")) {
                        payHelper.pay(PayMethod.CUCC);
                    }
                    else if (payType.equals("CTCC")) {
                        payHelper.pay(PayMethod.CTCC);
                    }
                    else if (payType.equals("CTESTORE")) {
                        payHelper.pay(PayMethod.CTESTORE);
                    }
                    else if (payType.equals("CMCARTOON")) {
                        payHelper.pay(PayMethod.CMCARTOON);
                    }
                    else if (payType.equals("CUBROADBAND")) {
                        payHelper.pay(PayMethod.CUBROADBAND);
                    }
                    else if (payType.equals("MIGAME")) {
                        payHelper.pay(PayMethod.MIGAME);
                    }
                    else if(payType.equals("CUREADING")) {
                        payHelper.pay(PayMethod.CUREADING);
                    }
                    else {
                        callback.onPayCallback(1005, DeviceInfo.getString(activity, "tw_err_pay_invalidpayinfo"), orderNumber);
                    }
                }
            }
                break;
            // Each remaining number maps to one fixed method, for example 3001 to CUCC and 5001 to
            // CTESTORE; any other number reports 1005.
            case 4000:
                payHelper.pay(PayMethod.CMCC);
                break;
            case 3001:
                payHelper.pay(PayMethod.CUCC);
                break;
            case 5000:
                payHelper.pay(PayMethod.CTCC);
                break;
            case 6000:
                payHelper.pay(PayMethod.MM);
                break;
            case 7000:
                payHelper.pay(PayMethod.CMCARTOON);
                break;
            case 8000:
                payHelper.pay(PayMethod.CUBROADBAND);
                break;
            case 9000:
                payHelper.pay(PayMethod.MIGAME);
                break;
            case 5001:
                payHelper.pay(PayMethod.CTESTORE);
                break;
            case 10000:
                payHelper.pay(PayMethod.CUREADING);
                break;
            default:
                callback.onPayCallback(1005, DeviceInfo.getString(activity, "tw_err_pay_invalidpayinfo"), orderNumber);
                break;
            }
        }

    }

    /**
     * 根据配置信息进行支付。
     * 
     * @param paymentJson 订单信息的字符串。
     * @param activity 传入上下文。
     * @param callback 处理支付回调的接口。
     */
    public static void payAuto(String paymentJson, Activity activity,
            final IPayCallback callback) {
        // Same guards and orderNumber parsing as payWithChannel, which repeats them when a mode is
        // mapped to a channel.
        if (paymentJson == null || activity == null || callback == null) {
            return;
        }
        // 判断SDK是否已完成初始化
        if (!PayConfig.getInstance().initialized) {
            callback.onPayCallback(1005, DeviceInfo.getString(activity, "tw_err_paysettings_notinit"), orderNumber);
            return;
        }

        // 设置参数
        try {
            JSONObject payInfo = new JSONObject(paymentJson);
            orderNumber = payInfo.getString("orderNumber");
        } catch (JSONException e) {
            callback.onPayCallback(1005, DeviceInfo.getString(activity, "tw_err_pay_invalidpayinfo"), orderNumber);
            System.out.println("JSONException;");
            return;
        }
        PayConfig.getInstance().activity = activity;
        // payMode must be NONE or a known name; for example MM becomes channel 6000 and CUREADING
        // becomes channel 10000.
        String payType = PayConfig.getInstance().info.payMode;
        if (payType != null && payType.equals("NONE")) {
            // Only this branch stores the callback itself, because here no payWithChannel call is
            // made.
            MobilePayerImpl.callback = callback;
            Intent intent = new Intent();
            intent.setClass(activity, SelectPayMethodActivity.class);
            // An orientation other than landscape or portrait leaves isVertical unset.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                intent.putExtra("isVertical", false);
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                intent.putExtra("isVertical", true);
            }
            // The unparsed order JSON is handed over in the order extra.
            intent.putExtra("order", paymentJson);
            activity.startActivity(intent);
        } else {
            if (payType == null) {
                callback.onPayCallback(1005, DeviceInfo.getString(activity, "tw_err_pay_invalidpayinfo"), orderNumber);
            }
            else if (payType.equals("MM")) {
                payWithChannel(paymentJson, activity, callback, 6000);
            }
            else if (payType.equals("CMCC")) {
                payWithChannel(paymentJson, activity, callback, 4000);
                
            }
            else if (payType.equals("CUCC")) {
                payWithChannel(paymentJson, activity, callback, 3001);
            }
            else if (payType.equals("CTCC")) {
                payWithChannel(paymentJson, activity, callback, 5000);
            }
            else if (payType.equals("CTESTORE")) {
                payWithChannel(paymentJson, activity, callback, 5001);
            }
            else if (payType.equals("CMCARTOON")) {
                payWithChannel(paymentJson, activity, callback, 7000);
            }
            else if (payType.equals("CUBROADBAND")) {
                payWithChannel(paymentJson, activity, callback, 8000);
            }
            else if ("MIGAME".equals(payType)) {
                payWithChannel(paymentJson, activity, callback, 9000);
            }
            else if("CUREADING".equals(payType)) {
                payWithChannel(paymentJson, activity, callback, 10000);
            }
            else {
                callback.onPayCallback(1005, DeviceInfo.getString(activity, "tw_err_pay_invalidpayinfo"), orderNumber);
            }
        }
    }
    
    /**
     * 进行支付结果回调
     * @param retcode 支付结果返回码
     * @param message 支付结果描述
     */
    public static void notifyCallback(int retcode, String message) {
        // Uses the callback stored by the latest payWithChannel call or payAuto NONE branch,
        // together with the latest parsed order number.
        callback.onPayCallback(retcode, message, MobilePayerImpl.orderNumber);
    }

    /**
     * 中国移动退出接口。
     * 
     * @param activity 传入上下文。
     * @param callback 退出回调接口。
     */
    public static void exit(Activity activity, IExitCallback callback){
    	// Both exit variants hand the activity to CmPayHelper; this one also passes the callback.
    	CmPayHelper.exitGameWithCallback(activity, callback);
    }

	/**
	 * 中国移动退出接口。
	 *
	 * @param activity 传入上下文。
	 */
    public static void exitCmcc(Activity activity) {
		CmPayHelper.exitGame(activity);
	}
    
    /**
     * 查询支付结果。
     * 
     * @param activity 传入上下文。
     * @param orderNumber 订单号。
     * @param callback 处理查询结果的回调接口。
     */
    public static void queryResult(Activity activity, String orderNumber, IPayResultCallback callback){
    	// The AlipayPayer carries the caller's callback and activity into QueryCallback, which is
    	// given to postRequest as the reply handler.
    	AlipayPayer payer = new AlipayPayer();
		payer.callback = callback;
		payer.activity = activity;

		JSONObject message = new JSONObject();
		JSONObject orderInfo = new JSONObject();
		try {
			// message holds applicationId, op, merchantId and the queried order number;
			// PayConfig.getPayType yields an empty string when no type is set.
			message.put("applicationId", PayConfig.getInstance().info.applicationId);
			message.put("op", PayConfig.getInstance().getPayType());
			message.put("merchantId", PayConfig.getInstance().info.merchantId);
			message.put("orderNumber", orderNumber);

			// The same message text is both signed into psign and Base64-encoded into message, so
			// the two fields describe the same content.
			orderInfo.put("psign", AlipayPayer.sign(message.toString()));
			orderInfo.put("message", Base64Util.encode(message.toString()));
			// PayRequestType.toString returns the request name, so the path ends in
			// QueryPayMessageRequest.
			DeviceInfo.postRequest(payer.activity, orderInfo.toString(), "https://payment.example/PayMobilePbs/servlet/" + PayRequestType.QUERY_PAY_MESSAGE_REQUEST, new QueryCallback(payer));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception thrown while building or posting reports code 1000 with the exception
			// text to the caller.
			callback.onPayResult(1000, String.valueOf(e));
		}
    }
    
    /**
     * 判断背景音乐是否开启。
     * 
     * @return true表开启，false表关闭。
     */
    public static boolean isMusicEnabled() {
    	return CmPayHelper.isMusicOn();
    }
    
    /**
     * 打开中国移动更多游戏页面。
     * 
     * @param context 传入上下文。
     */
    public static void viewMoreGames(Context context){
    	try {
    		// Reflection lets this compile without the billing library; if the class is absent,
    		// forName throws and the exception is only printed.
    		Class<?> gameInterface = Class.forName("cn.cmgame.billing.api.GameInterface");
    		if (gameInterface != null) {
    			// viewMoreGames is looked up as taking one Context and invoked with the Class
    			// object as receiver.
    			gameInterface.getMethod("viewMoreGames", Context.class).invoke(gameInterface, context);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	public static String loadCatalog() {
		if (!PayConfig.getInstance().initialized) {
			return null;
		}
		// Each goods entry becomes an object with goodsId, goodsName and price, so an empty list
		// yields an empty array.
		JSONArray arr = new JSONArray();
		List<Goods> goodsList = PayConfig.getInstance().info.getGoodsList();
		try {
			for (int i = 0; i < goodsList.size(); ++i) {
				JSONObject obj = new JSONObject();
				obj.put("goodsId", goodsList.get(i).goodsId);
				obj.put("goodsName", goodsList.get(i).name);
				obj.put("price", goodsList.get(i).price);
				arr.put(obj);
			}
		} catch (JSONException e) {
			// Any JSON failure discards the whole catalog and returns null.
			System.out.println(e.toString());
			return null;
		}
		return arr.toString();
	}

	public static String getGoodsFromGoodsId(String goodsId) {
		if (!PayConfig.getInstance().initialized) {
			return null;
		}
		// An unknown goodsId returns null; a match is looked up again for each field and returned
		// as one JSON object with the same keys as the catalog.
		if(PayHelper.findGoods(goodsId) == null) {
			return null;
		}
		else {
			JSONObject obj = new JSONObject();
			try {
				obj.put("goodsId", PayHelper.findGoods(goodsId).goodsId);
				obj.put("goodsName", PayHelper.findGoods(goodsId).name);
				obj.put("price", PayHelper.findGoods(goodsId).price);
			} catch (JSONException e) {
				return null;
			}
			return obj.toString();
		}
		
	}
}
