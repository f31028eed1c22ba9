/*
 * Reads SIM, network and device identifiers from the telephony and Wi-Fi services, looks up app
 * resources by name, and wraps HTTP calls and signature checks. Every operator lookup goes through
 * operatorCode, which maps an MCC+MNC string to a ChannelType code or an empty string. The
 * instance methods hold a Context and build on the static helpers. getUniqueToken also reads a
 * number-prefix table from the files directory through NumberLocator. postRequest returns at once
 * and answers through a handler, while the HEAD helpers block the calling thread until the server
 * responds.
 */
package com.qualatec.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.apache.http.entity.StringEntity;

/**
 * 设备信息、资源查找与网络请求。
 */
public final class DeviceInfo {

	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * @return SIM卡的IMSI
	 */
	public String getSubscriberId() {
		return telephony(context).getSubscriberId();
	}

	/**
	 * @return IMSI所属运营商代码（ChannelType），未知时为null
	 */
	public String getOperatorId() {
		// The first five IMSI digits are the MCC+MNC. A short or absent IMSI and an unmapped
		// prefix both give null; for example "46001..." gives "02".
		String imsi = getSubscriberId();
		if (imsi == null || imsi.length() < 5) {
			return null;
		}
		String code = operatorCode(imsi.substring(0, 5));
		return code.length() == 0 ? null : code;
	}

	/**
	 * @return 本机号码所在的省份代码（号段表），未知时为Province.UNKNOWN
	 */
	public String getUniqueToken() {
		// Reads the line number and looks up its prefix in number.text under the files directory.
		// A null number, or any exception such as a missing table, gives UNKNOWN's "0".
		try {
			String number = telephony(context).getLine1Number();
			if (number != null) {
				// Concatenating with "" turns the int province code into a string, so a row ending
				// in 11 comes back as "11".
				return new NumberLocator().getProvince(number, context.getFilesDir().getPath() + "/number.text") + "";
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return Province.UNKNOWN.code;
	}

	/**
	 * @return SIM卡运营商代码（ChannelType），未知时为""
	 */
	public static String getOperator(Context context) {
		return operatorCode(telephony(context).getSimOperator());
	}

	/**
	 * @return 当前注册网络的运营商代码（ChannelType），未知时为""
	 */
	public static String getNetworkType(Context context) {
		return operatorCode(telephony(context).getNetworkOperator());
	}

	public static boolean hasSimCard(Context context) {
		// Only SIM_STATE_READY counts, so absent, locked and unknown SIM states all return false.
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * @return {imei, imsi, mac}
	 */
	public static String[] getDeviceIds(Context context) {
		TelephonyManager tm = telephony(context);
		// getConnectionInfo may return null, and in that case the MAC slot is null. The IMEI and
		// IMSI come straight from the TelephonyManager.
		WifiInfo wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		return new String[] { tm.getDeviceId(), tm.getSubscriberId(), wifi == null ? null : wifi.getMacAddress() };
	}

	public static String getDeviceName(Context context) {
		String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
		return name == null ? Build.MANUFACTURER : name;
	}

	public static String getString(Context context, String name) {
		// Resolves the string resource by name in this app's package. An unknown name gives id 0,
		// and getString throws for that id.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public static int getLayoutId(Context context, String name) {
		// Returns 0 when no layout with this name exists in the package.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static void sendMessage(Handler handler, int what, String text) {
		// obtainMessage puts text in Message.obj, so a handler receives the result code in what
		// and the text in obj.
		handler.sendMessage(handler.obtainMessage(what, text));
	}

	/**
	 * 以POST方式发送请求体，应答交给handler。
	 */
	public static void postRequest(Context context, String body, String url, AsyncHttpResponseHandler handler) throws Exception {
		// Sends the body as UTF-8 plain text. The call returns immediately, and handler gets the
		// answer later.
		new AsyncHttpClient().post(context, url, new StringEntity(body, "UTF-8"), "text/plain; charset=UTF-8", handler);
	}

	/**
	 * 使用Base64编码的RSA公钥验证Base64编码的签名（SHA1withRSA）。
	 * @return 签名是否有效，出错时为false
	 */
	public static boolean verifySignature(String message, String sign, String publicKey) {
		try {
			// The key is an X.509 public key in Base64. MIME decoding accepts line breaks in both
			// the key and the signature.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(java.util.Base64.getMimeDecoder().decode(publicKey)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(message.getBytes("UTF-8"));
			return signature.verify(java.util.Base64.getMimeDecoder().decode(sign));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return 地址经重定向后最终所指的地址，失败时为null
	 */
	public static String getRedirectUrl(String url) {
		try {
			HttpURLConnection connection = head(url);
			// Any status below 400 counts as success. getURL gives the address after the redirects
			// that HttpURLConnection followed.
			return connection.getResponseCode() < 400 ? connection.getURL().toString() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return 地址所指内容的长度，失败时为-1
	 */
	public static long getContentLength(String url) {
		try {
			HttpURLConnection connection = head(url);
			// getContentLengthLong is also -1 when the server sends no Content-Length, so that
			// case looks the same as a failure.
			return connection.getResponseCode() < 400 ? connection.getContentLengthLong() : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * HEAD请求，重定向由HttpURLConnection跟随。
	 */
	private static HttpURLConnection head(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("HEAD");
		return connection;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * MCC+MNC到运营商代码。
	 */
	private static String operatorCode(String mccMnc) {
		if (mccMnc == null) {
			return "";
		}
		// Any string not in this table, including an empty SIM operator, falls to default and
		// gives "". Null is checked before the switch because switching on a null String throws.
		switch (mccMnc) {
		case "46000":
		case "46002":
		case "46004":
		case "46007":
		case "46008":
			return ChannelType.CHINAMOBILE.code;
		case "46001":
		case "46006":
		case "46009":
			return ChannelType.CHINAUNICOM.code;
		case "46003":
		case "46005":
		case "46011":
			return ChannelType.CHINATELECOM.code;
		default:
			return "";
		}
	}
}
