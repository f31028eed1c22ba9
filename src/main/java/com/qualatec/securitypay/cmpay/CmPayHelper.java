/*
 * Calls the GameInterface billing SDK only through reflection. Each static method loads the class
 * by name, looks up a static method by signature and invokes it with the Class object as the
 * ignored receiver. Any exception is printed and reported as false. Instances hold the Handler
 * that CmPayCallback posts purchase results to, so handler must be set before a payment completes.
 */
package com.qualatec.securitypay.cmpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.qualatec.securitypay.IExitCallback;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 以反射方式调用移动计费SDK（GameInterface）
 */
public final class CmPayHelper {
	public Handler handler;
	public final GameInterface.IPayCallback payCallback = new CmPayCallback(this);
		
	/**
	 * 初始化
	 * @return 是否成功
	 */
	public static boolean initSdk(Activity context) {
		boolean result = true;
		try {
			Class impl = Class.forName("cn.cmgame.billing.api.GameInterface");
			if (null != impl) {
				 Method initApp = impl.getMethod("initializeApp", Activity.class, String.class, String.class, String.class);
				 // The second String argument is passed as null; the receiver is ignored because
				 // the method is static.
				 initApp.invoke(impl, context, null, "Example Games", "4000000000");
				 Log.e("MobilePayer", "calling GameIterface.initializeApp.");
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * 检测背景音乐是否打开
	 * @return 背景音乐是否开启，出错时为false
	 */
	public static boolean isMusicOn(){
		boolean result = false;
		try {
			Class impl = Class.forName("cn.cmgame.billing.api.GameInterface");
			if (null != impl) {
				Method isMusicEnabled = impl.getMethod("isMusicEnabled");
				// A null return would fail when unboxed, and the catch then reports false.
				result = (Boolean)isMusicEnabled.invoke(impl);
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	public static boolean exitGame(Activity context){
		boolean result = true;
		try {
			Class impl = Class.forName("cn.cmgame.billing.api.GameInterface");
			// The one-argument initializeApp binds this activity before exit is called, as
			// exitGameWithCallback also does.
			Method initActivity = impl.getMethod("initializeApp", Activity.class);
			initActivity.invoke(impl, context);
			
			Method exitGameMethod = impl.getMethod("exit", Context.class);
			exitGameMethod.invoke(impl, context);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();	
			// If any reflective step fails, the activity is finished directly, so the game still
			// closes without the SDK's exit flow.
			context.finish();
		}
		return result;
	}
	public static boolean exitGameWithCallback(Activity context, final IExitCallback exitCallback){
		boolean result = true;
		try {
			Class impl = Class.forName("cn.cmgame.billing.api.GameInterface");
			Class gameExitCallbackClass = Class.forName("cn.cmgame.billing.api.GameInterface$GameExitCallback");
			Method initActivity = impl.getMethod("initializeApp", Activity.class);
			initActivity.invoke(impl, context);

			Method exitGameMethod = impl.getMethod("exit", Context.class, gameExitCallbackClass);
			// The proxy uses the callback interface's own class loader and sends the SDK's confirm
			// and cancel calls to exitCallback through CmExitCallbackHandler.
			Object gameExitCallbackProx = Proxy.newProxyInstance(gameExitCallbackClass.getClassLoader(), new Class[]{ gameExitCallbackClass }, new CmExitCallbackHandler(exitCallback));

			exitGameMethod.invoke(impl, context, gameExitCallbackProx);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
}
