/*
 * Public entry point of the payment SDK: every method delegates to MobilePayerImpl except
 * checkUpdate, which drives the shared UpdateManager itself. checkUpdate fills the manager's
 * fields and checks connectivity against the caller's allowed network types and SDK
 * initialization. It then either posts a status code through the manager or shows a progress
 * dialog and starts the version check. Pay calls are meant to follow init, since the
 * implementation rejects payments until PayConfig reports initialized.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualatec.securitypay.update.UpdateHandler;
import com.qualatec.securitypay.update.UpdateManager;

/**
 * <p>
 * 功能：支付SDK入口<br>
 * 作用：支付SDK入口，包括目前直接支付宝，手机支付，消息计费等操作提供入口<br>
 */
public class MobilePayer {

    /**
     * 初始化，供第三方开发者调用。
     * 
     * @param activity
     *            需要传入上下文。
     */
	public static void init(Activity activity) {
		MobilePayerImpl.init(activity);
	}
    
    /**
	 * 检测SDK更新。
     * @param activity 需要传入上下文。
     * @param callback 检测更新的响应
	 * @param allowedNetworkTypes 允许检测更新的网络类型，位1为手机网络，位2为Wifi
	 */
	public static void checkUpdate(Activity activity, UpdateCallback callback, int allowedNetworkTypes) {
	    // The UpdateManager is a lazily created singleton; every call overwrites its activity,
	    // callback, network mask and handler, so the most recent caller receives the results.
	    if(UpdateManager.instance == null) {
	        UpdateManager.instance = new UpdateManager();
	    }
	    UpdateManager manager = UpdateManager.instance;
	    manager.activity = activity;
	    manager.sdkCallback = callback;
	    manager.allowedNetworkTypes = allowedNetworkTypes;
	    // A new handler is built on each call with the activity's main looper, replacing any
	    // handler from an earlier check.
	    manager.handler = new UpdateHandler(manager, manager.activity.getMainLooper());
	    manager.loadCurrentVersion();
	    NetworkInfo activeNetworkInfo = ((ConnectivityManager) manager.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
	            .getActiveNetworkInfo();
	    // A missing or unavailable active network posts code 14 before any per-type check.
	    if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
	        manager.postMessage(14, "");
	    } else {
	        ConnectivityManager connectivityManager = (ConnectivityManager) manager.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // 0为手机网络，1为Wifi
	        // A device without mobile radio or without Wifi has no info for that type.
	        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
	        NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
	        // Bit 1 allows mobile and bit 2 allows Wi-Fi; for example a mask of 2 with only mobile
	        // connected makes both usable flags false and posts 13, while a mask of 3 accepts
	        // either connection.
	        boolean mobileAllowed = (manager.allowedNetworkTypes & 1) != 0;
	        boolean wifiAllowed = (manager.allowedNetworkTypes & 2) != 0;
	        boolean mobileUsable = mobileAllowed && mobileState == NetworkInfo.State.CONNECTED;
	        boolean wifiUsable = wifiAllowed && wifiState == NetworkInfo.State.CONNECTED;
	        if (!wifiUsable && !mobileUsable) {
	            manager.postMessage(13, "");
	        } else if (!PayConfig.getInstance().initialized) {
	            manager.postMessage(2, "");
	        } else {
	            // An earlier dialog is dismissed first, so only one indeterminate, non-cancelable
	            // dialog stays on screen during the check.
	            if (manager.progressDialog == null) {
	                manager.progressDialog = ProgressDialog.show(manager.activity, null,
	                        "\u6b63\u5728\u68c0\u6d4b\uff0c\u8bf7\u7a0d\u540e...", true, false);
	            } else {
	                manager.progressDialog.dismiss();
	                manager.progressDialog = ProgressDialog.show(manager.activity, null,
	                        "\u6b63\u5728\u68c0\u6d4b\uff0c\u8bf7\u7a0d\u540e...", true, false);
	            }
	            manager.checkLatestVersion();
	        }
	    }
	}

    /**
     * 根据渠道进行支付。
     * 
     * @param paymentJson
     *            订单信息的字符串。.
     * @param activity
     *            传入上下文。
     * @param callback
     *            处理支付回调的接口。
     * @param payChannel 传入支付渠道
     */
    public static void pay(String paymentJson, Activity activity, final IPayCallback callback, int payChannel){
    	// The payChannel number selects the method in MobilePayerImpl.payWithChannel; for example
    	// 1000 is ALIPAY and 6000 is MM, and unknown numbers report 1005 through the callback.
    	MobilePayerImpl.payWithChannel(paymentJson, activity, callback, payChannel);
	}
    
	

	/**
	 * 根据配置信息进行支付。
	 * 
	 * @param paymentJson
	 *            订单信息的字符串。
	 * @param activity
	 *            传入上下文。
	 * @param callback
	 *            处理支付回调的接口。
	 */
	public static void pay(String paymentJson, final Activity activity, final IPayCallback callback) {
		// Uses the configured payMode: NONE opens a method-selection screen, while other modes map
		// to a channel number.
		MobilePayerImpl.payAuto(paymentJson, activity, callback);
	}

	/**
	 * 委托中国移动进行退出。
	 * 
	 * @param activity
	 *            传入上下文。
	 * @param callback
	 *            退出回调接口。
	 */
	@Deprecated
	public static void cmccExit(Activity activity, IExitCallback callback){
		// Deprecated overload that also reports through an IExitCallback; the other overload takes
		// no callback.
		MobilePayerImpl.exit(activity, callback);
	}

	/**
	 * 委托中国移动进行退出。
	 * 
	 * @param activity
	 *            传入上下文。
	 */
	public static void cmccExit(Activity activity) {
		MobilePayerImpl.exitCmcc(activity);
	}

	/**
	 * 查询支付结果。
	 * 
	 * @param activity
	 *            传入上下文。
	 * @param orderNumber
	 *            订单号。
	 * @param callback
	 *            处理查询结果的回调接口。
	 */
	public static void queryPayResult(Activity activity, String orderNumber, IPayResultCallback callback) {
		MobilePayerImpl.queryResult(activity, orderNumber, callback);
	}

	/**
	 * 判断背景音乐是否开启。
	 * 
	 * @return true表开启，false表关闭。
	 */
	public static boolean isCmccMusicEnabled() {
		return MobilePayerImpl.isMusicEnabled();
	}

	/**
	 * 打开中国移动更多游戏页面。
	 * 
	 * @param context
	 *            传入上下文。
	 */
	public static void cmccViewMoreGames(Context context) {
		MobilePayerImpl.viewMoreGames(context);
	}
	
	/**
	 * 加载商品目录。
	 * 
	 * @return 返回商品目录的json字符串。
	 */
	public static String loadCatalog() {
		// Returns null before initialization, otherwise a JSON array of goodsId, goodsName and
		// price objects.
		return MobilePayerImpl.loadCatalog();
	}

	/**
	 * 根据商品id得到商品信息。
	 * 
	 * @param goodsId
	 *            传入商品id。
	 * @return 返回相应的商品信息；返回null表示没有相应的商品或尚未初始化。
	 */
	public static String getGoodsFromGoodsId(String goodsId) {
		return MobilePayerImpl.getGoodsFromGoodsId(goodsId);
	}
}
