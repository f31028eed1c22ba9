/*
 * Turns one order into a payment through a carrier, wallet or game-platform SDK. The order JSON
 * yields a pay code and an order number. These are matched against the goods list and the
 * pay-channel details in the AppInfo held by the PayConfig singleton. A caller builds a PayHelper,
 * calls parseOrder, which also creates the handler that result messages go to, and then calls pay
 * with a PayMethod. payInternal checks the SIM and operator and picks a PayChannel, and
 * payByChannel calls that channel's SDK with its parameters, directly, through reflection or
 * through an activity. Result messages reach handleResult, which reports them to the server
 * through reportPayResult, storing records while offline, and passes a code to MobilePayerImpl.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.qualatec.common.Base64Util;
import com.qualatec.common.ChannelType;
import com.qualatec.common.DeviceInfo;
import com.qualatec.common.NumberLocator;
import com.qualatec.common.Province;
import com.qualatec.securitypay.alipay.AlipayPayer;
import com.qualatec.securitypay.bean.AppInfo;
import com.qualatec.securitypay.bean.Goods;
import com.qualatec.securitypay.bean.GoodsDetail;
import com.qualatec.securitypay.bean.GoodsItem;
import com.qualatec.securitypay.cmpay.CmPayHelper;
import com.qualatec.securitypay.ctpay.CtPayContext;
import com.qualatec.securitypay.ctpay.CtPayResultHandler;
import com.qualatec.securitypay.cupay.CuBroadbandPayer;
import com.qualatec.securitypay.cupay.CuPayContext;
import com.qualatec.securitypay.cupay.CuPayRequestContext;
import com.qualatec.securitypay.cupay.CuPayRequestDelegate;
import com.qualatec.securitypay.cupay.CuPayResultHandler;
import com.qualatec.securitypay.mipayer.MiPayer;
import com.qualatec.securitypay.mmpay.MmPayImpl;
import com.qualatec.securitypay.mmpay.MmPayListener;
import com.qualatec.securitypay.record.PayRecordStore;
import com.qualatec.securitypay.ui.ESurfingActivity;
import com.qualatec.securitypay.ui.SelectOperatorActivity;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;
import com.qualatec.securitypay.ui.UnicomBroadbandActivity;
import com.unicom.wounipaysms.WoUniPay;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves a single order. The fields filled by parseOrder and payByChannel (handler,
 * goodsId, payMethods, payTypeId) are read later when the result comes back, so one instance
 * should not be reused for another order.
 */
public final class PayHelper {
	
	/**
	 * Used to launch SDKs and activities, read resources and device ids, and check connectivity;
	 * in handleResult it is finished after the callback when useMainThread is false.
	 */
	Activity activity;
	/**
	 * Chooses the handler type in parseOrder, decides whether pay posts the work or runs it at
	 * once, and in handleResult decides whether the activity is finished.
	 */
	boolean useMainThread;
	/**
	 * Created only in parseOrder, so pay and every error path that sends a message depend on
	 * parseOrder having been called first.
	 */
	public Handler handler;
	
	/**
	 * Raw order JSON kept from the constructor; parseOrder reads payCode and orderNumber from it,
	 * and the PHONEPAY operator picker is given it again as the "order" extra.
	 */
	private String orderJson;
	/**
	 * The pay code from the order, compared with Goods.goodsId to find the goods.
	 */
	private String payCode;
	/**
	 * Order number from the order JSON, sent to the Alipay and CUREADING channels and included in
	 * every reported record.
	 */
	private String orderNumber;
	
	/**
	 * The Goods whose goodsId equals payCode, or null if parseOrder stopped before or at that
	 * match.
	 */
	public Goods goods;
	/**
	 * Built from every GoodsDetail in appInfo, whatever the goods; payByChannel and
	 * reportPayResult look a channel's detail up here by its id.
	 */
	public HashMap payMethods;		// HashMap<String, GoodsDetail>
	/**
	 * Filled by buildChannels; it only ever has ALIPAY and PHONEPAY keys, each mapped to a
	 * possibly empty list of channel ids.
	 */
	public HashMap payMethodChannels;// HashMap<PayMethod, ArrayList<String>>
	/**
	 * Set to payCode once the goods is found; used as the key into GoodsDetail.items and to find
	 * the goods name for CTESTORE.
	 */
	public String goodsId;
	
	/**
	 * Operator code from PayConfig.getPayType(), or from the phone number prefix in
	 * detectOperator; an empty value makes PHONEPAY open the operator picker.
	 */
	private String operator;
	/**
	 * Province code from PayConfig.getToken(), or from NumberLocator in detectOperator; PHONEPAY
	 * matches it against GoodsDetail.provinces.
	 */
	private String province;
	/**
	 * The channel id last passed to payByChannel; reportPayResult uses it to find the detail and
	 * item for the record, so it must be set before a result arrives.
	 */
	private String payTypeId;
	
	/**
	 * The pending records loaded in reportPayResult, kept so that clearRecords deletes exactly the
	 * ones that were sent.
	 */
	private HashMap recordMap = new HashMap();
	
	/**
	 * Assigned from PayConfig.getInstance() in reportPayResult before the report fields are read
	 * from it.
	 */
	PayConfig config;
	
	/**
	 * Read once when the class loads, so it keeps the AppInfo PayConfig held at that time and is
	 * shared by every instance.
	 */
	public static AppInfo appInfo = PayConfig.getInstance().info;

	/**
	 * 构造函数
	 * 订单信息解析和支付操作均在主线程里面执行
	 * @param json 订单json字符串
	 * @param activity 调用支付的activity
	 */
	public PayHelper(String json, Activity activity)
	{
		// Delegates with useMainThread set to true.
		init(json, activity, true);
	}
	/**
	 * 构造函数
	 * @param json 订单json字符串
	 * @param activity 调用支付的activity
	 * @param useMainThread 是否在主线程里面处理支付操作，默认为true
	 */
	public PayHelper(String json, Activity activity, boolean useMainThread)
	{
		// Nothing is parsed here; init only stores the arguments and reads the configured operator
		// and province.
		init(json, activity, useMainThread);
	}
	
	/**
	 * 调用支付方法前，需要先调用次函数来转换下单结果数据
	 * @return true = 转换成功，false = 转换失败
	 */
	public final boolean parseOrder()
	{
		// The steps run in a fixed order, since each needs the one before: handler, then JSON,
		// then goods, then pay methods, then channels. Each failure sends its own code through the
		// handler and returns false.
		boolean ok = true;
		
		// The handler has to exist before the JSON is parsed, because the error paths below send
		// their messages through it.
		if(useMainThread)
			handler = new ThreadedMessageHandler(this, activity.getMainLooper());
		else
			handler = new MessageHandler(this);
		
		// 解析订单json数据
		try {
			// getString throws JSONException if either key is missing, which sends 1014 and ends
			// the parse.
			JSONObject json = new JSONObject(orderJson);
			payCode = json.getString("payCode");
			orderNumber = json.getString("orderNumber");
		} catch (JSONException e) {
			DeviceInfo.sendMessage(handler, 1014, DeviceInfo.getString(activity, "tw_err_pay_invalidpayinfo"));
			ok = false;
			System.out.println("JSONException;");
		}
		
		if(!ok)
			return false;
		
		// 计费点查询：使用payCode和商品列表中的商品id进行比较
		goods = findGoods(payCode);
		// When no goods id in appInfo equals payCode, 1001 is sent and the pay methods are never
		// built, so payMethodChannels stays null and a later payInternal sends 1003.
		if (goods == null){
			DeviceInfo.sendMessage(handler, 1001, DeviceInfo.getString(activity, "tw_err_pay_invalidgood"));
			ok = false;
			System.out.println("null == jGood");
		}
		else
			goodsId = payCode;
		
		if(!ok)
			return false;
		
		// 支付方式列表查询：直接从全局配置中获取数据
		payMethods = buildPayMethods();
		// payMethodChannels is built only from a non-null map, since buildChannels iterates
		// payMethods.
		if (payMethods == null) {
			DeviceInfo.sendMessage(handler, 1003, DeviceInfo.getString(activity, "tw_err_pay_nopaymethod"));
			ok = false;
			System.out.println("null == mapPayMethod");
		}
		else
			payMethodChannels = buildChannels();
		
		if(!ok)
			return false;
		
		return true;
	}
	
	/**
	 * 具体支付方式
	 * @see PayMethod
	 * @param method 支付方式（查看PayMethod）
	 */
	public final void pay(PayMethod method)
	{
		// When useMainThread is true, ChannelPayTask is posted to the main-looper handler, so the
		// SDK calls run later on the UI thread instead of on the caller's stack.
		if(useMainThread)
		{
			// 回调到主线程里面再进行支付
			handler.post(new ChannelPayTask(this, method));
		}
		else
		{
			// Runs at once on the calling thread; handler must already exist from parseOrder.
			payInternal(method);
		}
	}
	
	/**
	 * 调用支付方式
	 * @param method 支付方式
	 */
	void payInternal(PayMethod method)
	{
		// Null when parseOrder failed or was never called; 1003 is sent instead of paying.
		if(payMethodChannels == null)
		{
			DeviceInfo.sendMessage(handler, 1003, DeviceInfo.getString(activity, "tw_err_paymethod_notsupport"));
			return;
		}
		
		// paychannel初始化移动、联通、电信以外的支付方式数据
		ArrayList channelIds = (ArrayList)payMethodChannels.get(method);
		// The operator-specific methods are let through without a channel list because each one
		// picks a fixed PayChannel below; only ALIPAY and PHONEPAY read channelIds.
		if (channelIds == null && method != PayMethod.CMCC && method != PayMethod.MM
				&& method != PayMethod.CUCC && method != PayMethod.CTCC
				&& method != PayMethod.CTESTORE && method != PayMethod.CUBROADBAND && method != PayMethod.CMCARTOON
				&& method != PayMethod.MIGAME && method != PayMethod.CUREADING
				) {
			DeviceInfo.sendMessage(handler, 1003, DeviceInfo.getString(activity, "tw_err_paymethod_notsupport"));
			return;
		}
		
		// Every branch either sends an error code through handler or calls payByChannel with the
		// chosen channel id. Operator-bound methods first require a SIM (1027) and then a matching
		// operator from DeviceInfo.getOperator (1030).
		switch (method) {
		case ALIPAY:
			// Takes the first ALIPAY channel id; buildChannels adds ALIPAY ids without sorting, so
			// with several matches the HashMap's iteration order decides.
			payByChannel((String)channelIds.get(0));
			break;
			
			
			
		case PHONEPAY:
			if(!DeviceInfo.hasSimCard(activity)){
				DeviceInfo.sendMessage(handler, 1027, DeviceInfo.getString(activity, "tw_err_simcard"));
            }else if (operator == null || operator.length() == 0) {
				Intent intent = new Intent(activity, SelectOperatorActivity.class);
				intent.putExtra("isVertical", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
				intent.putExtra("isNoUi", true);
				intent.putExtra("order", orderJson);
    			intent.putExtra("type", 2000);
				activity.startActivity(intent);
	        } else {
	    		// 根据指定的运营商进行相应的支付
				String payChannelId = null;
				// 可能很多支付通道
	    		for (Iterator it = channelIds.iterator(); it.hasNext();)
	    		{
	    			String channelId = (String)it.next();
	    			GoodsDetail detail = (GoodsDetail)payMethods.get(channelId);
	    			if (operator.equals(detail.operator)) {
	    				String selectedProvinces = detail.provinces;
	    				if (selectedProvinces.contains(province) ||
	    						Province.UNKNOWN.code.equals(selectedProvinces)) {
	    					payChannelId = channelId;
	    					break;
	    				}
	    			}
	    		}
	    		// No channel fits this operator and province, so 1003 is sent and nothing is paid.
	    		if (payChannelId == null)
				{
					DeviceInfo.sendMessage(handler, 1003, DeviceInfo.getString(activity, "tw_err_paymethod_notsupport"));
					break;
				}
	    		payByChannel(payChannelId);
			}
			break;
			
			
			
		case CMCC:
			if(!DeviceInfo.hasSimCard(activity)){
				DeviceInfo.sendMessage(handler, 1027, DeviceInfo.getString(activity, "tw_err_simcard"));
            }else if (!DeviceInfo.getOperator(activity).equals(ChannelType.CHINAMOBILE.code)){
            	DeviceInfo.sendMessage(handler, 1030, "版本不匹配");
            } else{
            	// CMCC, MM, CUCC, CTCC, CTESTORE and CMCARTOON each go through the same SIM and
            	// operator checks before handing payByChannel a fixed channel id; only the
            	// operator constant differs.
            	payByChannel(PayChannel.CMPAY.toString());
            }
			break;
            
		case MM:
			if(!DeviceInfo.hasSimCard(activity)){
				DeviceInfo.sendMessage(handler, 1027, DeviceInfo.getString(activity, "tw_err_simcard"));
            }else if (!DeviceInfo.getOperator(activity).equals(ChannelType.CHINAMOBILE.code)) {
            	DeviceInfo.sendMessage(handler, 1030, "版本不匹配");
            } else {
            	payByChannel(PayChannel.MMPAY.toString());
            }
			break;
            
            
		case CUCC:
			if (!DeviceInfo.hasSimCard(activity)){
				DeviceInfo.sendMessage(handler, 1027, DeviceInfo.getString(activity, "tw_err_simcard"));
            }else if (!DeviceInfo.getOperator(activity).equals(ChannelType.CHINAUNICOM.code)) {
            	DeviceInfo.sendMessage(handler, 1030, "版本不匹配");
            } else {
            	payByChannel(PayChannel.CUPAY.toString());
            }
			break;
        
			
		case CTCC:
			if(!DeviceInfo.hasSimCard(activity)){
				DeviceInfo.sendMessage(handler, 1027, DeviceInfo.getString(activity, "tw_err_simcard"));
            }else if(!DeviceInfo.getOperator(activity).equals(ChannelType.CHINATELECOM.code)) {
            	DeviceInfo.sendMessage(handler, 1030, "版本不匹配");
            } else {
        		payByChannel(PayChannel.CTPAY.toString());
            }
			break;
            
            
		// Same SIM and China Unicom checks as CUCC, written with early breaks, and then the
		// CUPHONEPAY channel.
		case CUBROADBAND:
			if (!DeviceInfo.hasSimCard(activity)) {
				DeviceInfo.sendMessage(handler, 1027, DeviceInfo.getString(activity, "tw_err_simcard"));
				break;
			}
			if (!DeviceInfo.getOperator(activity).equals(ChannelType.CHINAUNICOM.code)) {
				DeviceInfo.sendMessage(handler, 1030, "版本不匹配");
				break;
			}
			Log.d("PayHelper.payInternal", "China Unicom Broadband payment is being called.");
			payByChannel(PayChannel.CUPHONEPAY.toString());
			break;
			
			
		// MIGAME and CUREADING skip the SIM and operator checks and go straight to their channel.
		case MIGAME:
			payByChannel(PayChannel.MIGAME.toString());
			break;
			
		case CTESTORE:
			if(!DeviceInfo.hasSimCard(activity)){
				DeviceInfo.sendMessage(handler, 1027, DeviceInfo.getString(activity, "tw_err_simcard"));
			}else if (!DeviceInfo.getOperator(activity).equals(ChannelType.CHINATELECOM.code)) {
				DeviceInfo.sendMessage(handler, 1030, "版本不匹配");
			} else {
				payByChannel(PayChannel.CTESTORE.toString());
			}
			break;
			
		case CMCARTOON:
			if(!DeviceInfo.hasSimCard(activity)){
				DeviceInfo.sendMessage(handler, 1027, DeviceInfo.getString(activity, "tw_err_simcard"));
	        }else if (!DeviceInfo.getOperator(activity).equals(ChannelType.CHINAMOBILE.code)) {
	        	DeviceInfo.sendMessage(handler, 1030, "版本不匹配");
	        } else {
	        	payByChannel(PayChannel.CMCARTOONPAY.toString());
	        }
			break;
			
		case CUREADING:
			payByChannel(PayChannel.CUREADING.toString());
			break;
		default:
			break;
        }
	};
	
	/**
	 * Only stores state; the handler, goods and channels are set up later by parseOrder.
	 */
	private void init(String json, Activity activity,boolean useMainThread)
	{
		orderJson = json;
		this.activity = activity;
		this.useMainThread = useMainThread;
		// Passing null only loads operator and province from PayConfig; the number-based lookup
		// needs a non-empty number.
		detectOperator(null);
	}
	
	/**
	 * 根据手机号识别运营商和归属地省份
	 * @param number 手机号
	 */
	public final void detectOperator(String number){
		// Values in PayConfig are read first, so a configured pay type always wins and the phone
		// number is used only when none is set.
		PayConfig config = PayConfig.getInstance();
		operator = config.getPayType();
		province = config.getToken();
		if(number != null && !number.equals("")){
			if (operator == null || operator.length() == 0) {
				 // Needs at least three characters because the operator comes from the first three
				 // digits.
				 if (number != null && number.length() >= 3) {
					 NumberLocator locator = new NumberLocator();
					 // 取号码归属地省份
					 try {
						 // The province lookup reads number.text under the app's files directory.
						 // Its result updates both this instance and PayConfig.token, so
						 // buildChannels, which reads the token from PayConfig, sees the new
						 // province when the channels are rebuilt.
						 int telephoneLocation = locator.getProvince(number, activity.getFilesDir().getPath() + "/" + "number.text");
						 province = telephoneLocation + "";
						 config.token = telephoneLocation + "";
						 payMethodChannels = buildChannels();
					 }
					 catch (Exception e) {
						 System.out.println(e.toString());
					 }
					  
					 // Maps the three-digit prefix to a ChannelType code; e.g. a number starting
					 // 186 sets CHINAUNICOM, 189 sets CHINATELECOM and 138 sets CHINAMOBILE. Any
					 // other prefix leaves operator empty. Only the operator field changes here,
					 // not PayConfig, so buildChannels still filters by the configured pay type.
					 switch (Integer.parseInt(number.substring(0, 3)))
					 {
					 case 130:  
					 case 131:
					 case 132:
					 case 145:
					 case 155:
					 case 156:
					 case 185:
					 case 186:
					 operator = ChannelType.CHINAUNICOM.code; // 联通3G  
					 break;
					 case 133:
					 case 153:
					 case 180:
					 case 181:
					 case 189:
					 operator = ChannelType.CHINATELECOM.code; // 电信3G
					 break; 
				 
					 // 移动
					 case 134:
					 case 135:
					 case 136:
					 case 137:
					 case 138:
					 case 139:
					 case 147:
					 case 150:
					 case 151:
					 case 152:
					 case 157:
					 case 158:
					 case 159:
					 case 182:
					 case 183:
					 case 184:
					 case 187:
					 case 188:
					 operator = ChannelType.CHINAMOBILE.code;
					 break;
				 
					 // 其他
					 default:  
					 break;
					}
				}
			}
		}
	 }
	
	/**
	 * 根据计费点找到远程manager返回的goods
	 * @param payCode 订单信息中解析出的payCode
	 */
	protected static Goods findGoods(String payCode)
	{
		// A linear scan over appInfo's goods list that returns the first goods whose goodsId
		// equals payCode.
		Goods goods = null;
		if (appInfo != null) {
			List goodsList = appInfo.getGoodsList();
			Log.d("PayHelper", "goods sum:" + goodsList.size());
			for (int i = 0; i < goodsList.size(); i++) {
				goods = (Goods)goodsList.get(i);
				if (payCode.equals(goods.goodsId)) {
					break;
				}
				// Reset on every miss, so finishing the loop without a match returns null instead
				// of the last goods.
				goods = null;
			}
		}
		return goods;
	}
	
	/**
	 * 以远程manager返回的数据里面提取paymethod数据
	 * 不管goods跟订单信息中payCode是否匹配、是否有该paymethod，提取的数据将会比较多
	 */
	private static HashMap buildPayMethods()
	{
		// Every GoodsDetail in appInfo is keyed by its id. If two share an id, the later one
		// replaces the earlier in the map.
		HashMap methods = new HashMap();
		List detailList = appInfo.goodsDetails;
		for (int i = 0; i < detailList.size(); i++) {
			GoodsDetail detail = (GoodsDetail)detailList.get(i);
			// Stores each detail's position in appInfo.goodsDetails on the detail object itself.
			detail.index = i;
			methods.put(detail.id, detail);
		}
		return methods;
	}
	 
	private HashMap buildChannels()
	{
		// Walks every pay-method id and puts each channel into the ALIPAY or PHONEPAY list. The
		// filters come from the operator and province stored in PayConfig, not from this
		// instance's fields.
		Iterator it = payMethods.keySet().iterator();
		HashMap payMethodChannels = new HashMap();
		ArrayList channelIds = null;
		PayConfig cfg = PayConfig.getInstance();
		String payType = cfg.getPayType();
		String token = cfg.getToken();
		while (it.hasNext()) {
			String payTypeId = (String)it.next();
			GoodsDetail detail = (GoodsDetail)payMethods.get(payTypeId);
			String operator = detail.operator;
			String province = detail.provinces;
			PayChannel payChannel = PayChannel.fromCode(payTypeId);
			PayMethod payMethod = null;
			// Only ALIPAY goes to PayMethod.ALIPAY, and the listed carrier and platform channels
			// go to PHONEPAY. Any other channel id throws IllegalArgumentException, which ends
			// parseOrder with an exception rather than an error code.
			if (payChannel == PayChannel.ALIPAY) {
				payMethod = PayMethod.ALIPAY;
			}
			else if (payChannel == PayChannel.MMPAY || payChannel == PayChannel.CMPAY
				|| payChannel == PayChannel.CUPAY || payChannel == PayChannel.CTPAY
				|| payChannel == PayChannel.CUPHONEPAY || payChannel == PayChannel.CMCARTOONPAY
				|| payChannel == PayChannel.MIGAME || payChannel == PayChannel.CTESTORE
				|| payChannel == PayChannel.CUREADING)
			{
				payMethod = PayMethod.PHONEPAY;
			}
			else {
				throw new IllegalArgumentException();
			}

			// The list is fetched or created for each id and always put back, so a method key is
			// present even when its filter rejected every id.
			channelIds = (ArrayList)payMethodChannels.get(payMethod);
			if (channelIds == null) {
				channelIds = new ArrayList();
			}

			switch (payMethod) {
			case ALIPAY:
				// An Alipay channel is used when its operator is "00" or its provinces contain the
				// configured token.
				if ("00".equals(operator) || // 运营商为"00"时认为是通用的
					province.contains(token)) {
					channelIds.add(payTypeId);
				}
				break;
			case PHONEPAY:
				// With no configured pay type, every phone channel is kept. Otherwise the operator
				// must match, and the provinces must contain the token or equal
				// Province.UNKNOWN.code.
				if (payType == null || payType.length() == 0 || //  针对所有运营商
					(payType.equals(operator) &&
					 (province.contains(token) ||
	   				  Province.UNKNOWN.code.equals(province))))
					channelIds.add(payTypeId);
				break;
			default:
				break;
			}

			payMethodChannels.put(payMethod, channelIds);
		}
		ArrayList phoneChannelIds = (ArrayList)payMethodChannels.get(PayMethod.PHONEPAY);
		if (phoneChannelIds != null) {
			// HashMap不保证顺序，此处按优先级排序
			Collections.sort(phoneChannelIds, new PriorityComparator(this));
		}
		return payMethodChannels;
	}
	
	private void payByChannel(String payTypeId)
	{
		// Stored before any checks, so reportPayResult reports the channel that was tried even
		// when the SDK call fails.
		this.payTypeId = payTypeId;
		JSONObject json = new JSONObject();
		PayChannel payChannel = PayChannel.fromCode(payTypeId);
		// The detail is looked up by the PayChannel's string form; a missing detail sends 1002 and
		// stops before any SDK is touched.
		GoodsDetail detail = (GoodsDetail)payMethods.get(payChannel.toString());
		if (detail == null) {
			DeviceInfo.sendMessage(handler, 1002, DeviceInfo.getString(activity, "tw_err_pay_nopaymethod"));
			return;
		}
		
		// The item is this channel's entry for the current goods, keyed by goodsId.
		GoodsItem item = (GoodsItem)detail.items.get(goodsId);
		// TODO: item might be null
		 
		String[] ids = DeviceInfo.getDeviceIds(activity);
		switch (payChannel) {
        case ALIPAY:
        	try {
	        	// Builds the Alipay request with merchant, application, order, price and device
	        	// identity fields. A JSONException leaves any field not yet written missing, and
	        	// the JSON is still handed to AlipayPayer together with handler for the result.
	        	json.put("op", "200001");
	        	json.put("merchantId", appInfo.merchantId);
				json.put("orderNumber", orderNumber);
				json.put("applicationId", appInfo.applicationId);
				json.put("channelsId", appInfo.channelsId);
				json.put("payTypeId", payTypeId);
				json.put("goodsId", item.goodsId);
				json.put("totalFee", item.price);
				json.put("currencyUnit", detail.currencyUnit);
				// TODO: 游戏和计费点的名称有长名字和短名字，此处使用哪个?
				json.put("subject", goods.name);
				json.put("body", goods.name);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				json.put("payRequestTime", dateFormat.format(new Date()));
				json.put("pageBackUrl", "");
				json.put("systemBackUrl", "");
	        	json.put("imei", ids[0]);
	        	json.put("imsi", ids[1]);
	        	json.put("iccid", PayConfig.getInstance().getSessionId());
	        	json.put("mac", ids[2]);
        	} catch (JSONException e) {
			}
			new AlipayPayer().pay(json.toString(), activity, handler);
        	break;
        case MMPAY:
        	try {
        		json.put("appid", detail.appId);
        		json.put("appkey", detail.appKey);
        		json.put("paycode", item.payCode);
        	} catch (JSONException e) {
			}
        	
			// The parameters are written to JSON and read back with getString, which throws if a
			// key is missing (org.json drops keys put with a null value), so a missing appid,
			// appkey or paycode shows up as 1014.
			MmPayImpl mmPay = new MmPayImpl();
			String jsonStr = json.toString();
			Activity act = activity;
			Handler hnd = handler;
			
			if (jsonStr != null && act != null && hnd != null)
			{
			try {
				JSONObject jInput = new JSONObject(jsonStr);
				MmPayImpl.appId = jInput.getString("appid");
				MmPayImpl.appKey = jInput.getString("appkey");
				MmPayImpl.payCode = jInput.getString("paycode");
			} catch (JSONException e1) {
				DeviceInfo.sendMessage(hnd, 1014, DeviceInfo.getString(act, "tw_err_pay_invalidpayinfo"));
				return;
			}
			
			try {
				// The MM purchase SDK is reached only through reflection, so it can be left out of
				// the build; a missing class, method or field is reported as 1033 with the
				// exception message.
				Class smsPurchaseClass = Class.forName("mm.sms.purchasesdk.SMSPurchase");
				
				Class listenerClass = Class.forName("mm.sms.purchasesdk.OnSMSPurchaseListener");
				Class pcClass = Class.forName("mm.sms.purchasesdk.PurchaseCode");
				Method smsPurMethod = smsPurchaseClass.getMethod("getInstance");
				Method smsOrderMethod = smsPurchaseClass.getMethod("smsOrder", Context.class, String.class, listenerClass);
				Method setAppInfoMethod = smsPurchaseClass.getMethod("setAppInfo", String.class, String.class, int.class);
				Method smsInitMethod = smsPurchaseClass.getMethod("smsInit", Context.class, listenerClass);
				Method getReasonMethod = smsPurchaseClass.getMethod("getReason", int.class);
		
				// Each PurchaseCode constant is copied into a static MmPayImpl field only while
				// that field still holds -1, so the reflective reads happen once per process.
				if (-1 == MmPayImpl.orderOk)
				{
					Field codeField = pcClass.getField("ORDER_OK");
					MmPayImpl.orderOk = (Integer)codeField.get(null);
				}
				if (-1 == MmPayImpl.orderOkTimeout)
				{
					Field codeField = pcClass.getField("ORDER_OK_TIMEOUT");
					MmPayImpl.orderOkTimeout = (Integer)codeField.get(null);
				}
				if (-1 == MmPayImpl.billCancelFail)
				{
					Field codeField = pcClass.getField("BILL_CANCEL_FAIL");
					MmPayImpl.billCancelFail = (Integer)codeField.get(null);
				}
				if (-1 == MmPayImpl.billNoOrder)
				{
					Field codeField = pcClass.getField("BILL_NOORDER");
					MmPayImpl.billNoOrder = (Integer)codeField.get(null);
				}
				if (-1 == MmPayImpl.billPaycodeErr)
				{
					Field codeField = pcClass.getField("BILL_PAYCODE_ERR");
					MmPayImpl.billPaycodeErr = (Integer)codeField.get(null);
				}
					
				if (-1 == MmPayImpl.billPaycodeNull)
				{
					Field codeField = pcClass.getField("BILL_PAYCODE_NULL");
					MmPayImpl.billPaycodeNull = (Integer)codeField.get(null);
				}
				if (-1 == MmPayImpl.billInvalidSign)
				{
					Field codeField = pcClass.getField("BILL_INVALID_SIGN");
					MmPayImpl.billInvalidSign = (Integer)codeField.get(null);
				}
				if (-1 == MmPayImpl.billSmsErr)
				{
					Field codeField = pcClass.getField("BILL_SMS_ERR");
					MmPayImpl.billSmsErr = (Integer)codeField.get(null);
				}
				
				// The SDK's listener interface is carried out by a dynamic proxy that passes
				// callbacks to MmPayListener. The listener also gets smsOrderMethod, because
				// outside debug mode this code only initialises and does not place the order
				// itself.
				MmPayImpl.listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, new MmPayListener(mmPay, hnd, getReasonMethod, smsOrderMethod, act));
				MmPayImpl.purchase = smsPurMethod.invoke(null);
				
				// In debug mode the order is placed at once without setAppInfo and smsInit;
				// otherwise the SDK is set up with appId and appKey and then initialised, and a
				// failure there sends 1000.
				if (PayConfig.getInstance().debug)
				{
					// 直接下单
					smsOrderMethod.invoke(MmPayImpl.purchase, act,MmPayImpl.payCode, MmPayImpl.listener);
				}
				else
				{
					try {
						// 设置AppId、AppKey后初始化
						setAppInfoMethod.invoke(MmPayImpl.purchase, MmPayImpl.appId, MmPayImpl.appKey, 1);
						smsInitMethod.invoke(MmPayImpl.purchase, act, MmPayImpl.listener);
					} catch (Exception e) {
						e.printStackTrace();
						DeviceInfo.sendMessage(hnd, 1000, "初始化失败");
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				DeviceInfo.sendMessage(hnd, 1033, e.getMessage());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				DeviceInfo.sendMessage(hnd, 1033, e.getMessage());
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				DeviceInfo.sendMessage(hnd, 1033, e.getMessage());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				DeviceInfo.sendMessage(hnd, 1033, e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				DeviceInfo.sendMessage(hnd, 1033, e.getMessage());
			}
			}
			break;
            
            
        case CMPAY:
            try {
            	json.put("gameName", appInfo.gameName);
            	json.put("companyName", appInfo.companyName);
            	json.put("cpServiceTel", appInfo.serviceTel);
            	json.put("buyName", detail.name);
            	json.put("buyMoney", item.price);
            	json.put("cmccCode", item.cmccCode);
            	json.put("isRepeat", item.isRepeat);
            } catch (JSONException e) {
			}

        	CmPayHelper payer = new CmPayHelper();
    		// These parameters take the same JSON round trip as the other channels, so a missing
    		// cmccCode or isRepeat sends 1014.
    		jsonStr = json.toString();
    		act = activity;
    		hnd = handler;

    		if (jsonStr == null || act == null || hnd == null) {
    			return;
    		}

    		payer.handler = hnd;
    		String cost = "";
    		String isRepeat = "";
    		
    		try {
    			JSONObject jInput = new JSONObject(jsonStr);
    			cost = jInput.getString("cmccCode");
    			isRepeat = jInput.getString("isRepeat");
    		} catch (JSONException e1) {
    			DeviceInfo.sendMessage(hnd, 1014, DeviceInfo.getString(act, "tw_err_pay_invalidpayinfo"));
    			return;
    		}

    		try {
    			// For a one-time item ("false"), when GameInterface reports the code as already
    			// activated, message 0 is sent, which handleResult reports as success, and no
    			// billing starts. Any isRepeat value other than "false" is billed as repeatable.
    			if ("false".equals(isRepeat)) {
    				if (GameInterface.getActivateFlag(cost)) {
    					Log.d("CMPayer", "重复购买道具：[" + cost + "]");
    					DeviceInfo.sendMessage(payer.handler, 0, null);
    					return;
    				}
    				Log.d("CMPayer", "硬计费点：" + cost);
    				isRepeat = "false";
    			}
    			else {
    				isRepeat = "true";
    			}
    			
    			// 支付
				Log.d("CMPayer.pay", "cmccCode: " + cost);
				// payer.payCallback gets the billing result and posts it through payer.handler,
				// which was set to this helper's handler above.
				GameInterface.doBilling(act, true, Boolean.parseBoolean(isRepeat), cost, null, payer.payCallback);
    		} catch (Exception e) {
    			e.printStackTrace();
    			DeviceInfo.sendMessage(hnd, 1000, "调用移动游戏基地SDK异常, cause:" + e.getCause() + " message:" + e.getMessage());
    		}
			break;
            
            
        case CUPAY:
            try {
            	json.put("gameName", appInfo.gameName);
            	json.put("companyName", appInfo.companyName);
            	json.put("cpServiceTel", appInfo.serviceTel);
            	json.put("Chinaunicon_cpId", detail.cpId);
            	json.put("Chinaunicon_appId", detail.appId);
            	json.put("buyName", goods.name);
            	json.put("buyMoney", item.price);
            	json.put("cuccCode", item.cuccCode);
            	json.put("cpCode", detail.cpCode);
            } catch (JSONException e) {
			}
            
            // Every parameter must come through the JSON round trip; a missing key sends 1014, and
            // a price that is not a number sends 1028.
            CuPayContext cuPayer = new CuPayContext();
    		jsonStr = json.toString();
    		act = activity;
    		hnd = handler;

    		if (jsonStr == null || act == null || hnd == null) {
    			return;
    		}

    		cuPayer.handler = hnd;
    		
    		String cuGameName = "";
    		String cuCompanyName = "";
    		String cuCpServiceTel = "";
    		String cuChinaunicon_cpId = "";
    		String cuChinaunicon_appId = "";
    		String cuGoodsName = "";
    		String cuBuyMoney = "";
    		String cuCuccCode = "";
    		String cuCpCode = "";
    		int intCuBuyMoney = 0;
    		
    		try {
    			JSONObject jInput = new JSONObject(jsonStr);
    			cuGameName = jInput.getString("gameName");
    			cuCompanyName = jInput.getString("companyName");
    			cuCpServiceTel = jInput.getString("cpServiceTel");
    			cuChinaunicon_cpId = jInput.getString("Chinaunicon_cpId");
    			cuChinaunicon_appId = jInput.getString("Chinaunicon_appId");
    			cuGoodsName = jInput.getString("buyName");
    			cuBuyMoney = jInput.getString("buyMoney");
    			cuCuccCode = jInput.getString("cuccCode");
    			cuCpCode = jInput.getString("cpCode");
        		// The price is parsed as a float and cut to an int before it is passed as text, so
        		// "6.5" becomes 6 and "6" stays 6.
        		intCuBuyMoney = (int)Float.parseFloat(cuBuyMoney);
    		} catch (JSONException e) {
    			e.printStackTrace();
    			Log.e("CUPayer", e.getStackTrace().toString());
    			DeviceInfo.sendMessage(hnd, 1014, DeviceInfo.getString(act, "tw_err_pay_invalidpayinfo"));
    			return;
    		} catch (NumberFormatException e1) {
        		e1.printStackTrace();
    			DeviceInfo.sendMessage(hnd, 1028, DeviceInfo.getString(act, "tw_err_pay_invalidpayinfo"));
        		return;	
    		}

    		try {
    			// The Unicom SDK is reached through reflection, and any failure in lookup or
    			// invocation sends 1032 with the exception message.
    			Class cuPayClass = Class.forName("com.unicom.dcLoader.Utils");
    			Class cuPayResultClass = Class.forName("com.unicom.dcLoader.Utils$UnipayPayResultListener");

    	        Method getInstancesMethod = cuPayClass.getMethod("getInstances");
    			
    			// 初始化：上下文、appId、商户代码、cpid、厂商名称、客服电话、游戏名称、支付结果回调
    			Method initMethod = cuPayClass.getMethod("init", Context.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, cuPayResultClass);

    			// 设置基本信息
    			Method setBaseInfoMethod = cuPayClass.getMethod("setBaseInfo", Context.class, boolean.class, boolean.class, String.class);
    			// 计费接口
    			Method payMethod = cuPayClass.getMethod("pay", Context.class, String.class, String.class, String.class, String.class, String.class, cuPayResultClass);

    			// The SDK's success, failure and cancel codes are copied into CuPayContext so that
    			// CuPayResultHandler can sort the results it gets through the proxy.
    			CuPayContext.PAY_SUCCESS_CODE = (Integer)cuPayClass.getField("SUCCESS_SMS").get(null);
    			CuPayContext.PAY_FAILED_CODE = (Integer)cuPayClass.getField("FAILED").get(null);
    			CuPayContext.PAY_CANCEL_CODE = (Integer)cuPayClass.getField("CANCEL").get(null);
    			
    			Object result = Proxy.newProxyInstance(cuPayResultClass.getClassLoader(), new Class[]{cuPayResultClass}, new CuPayResultHandler(cuPayer));

    			Object obj = getInstancesMethod.invoke(null);

				// The SDK calls must run in this order: init with the account and company details
				// and the result proxy, then setBaseInfo, then pay with the code, goods name,
				// whole-number price and a timestamp from cuPayer's date format.
				initMethod.invoke(obj, act, cuChinaunicon_appId, cuCpCode, cuChinaunicon_cpId, cuCompanyName, cuCpServiceTel, cuGameName, "", result);
				setBaseInfoMethod.invoke(obj, act, false, true, "");
				payMethod.invoke(obj, act, cuCuccCode, "", cuGoodsName, String.valueOf(intCuBuyMoney), cuPayer.dateFormat.format(new Date()), result);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				DeviceInfo.sendMessage(hnd, 1032, e.getMessage());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				DeviceInfo.sendMessage(hnd, 1032, e.getMessage());
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				DeviceInfo.sendMessage(hnd, 1032, e.getMessage());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				DeviceInfo.sendMessage(hnd, 1032, e.getMessage());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				DeviceInfo.sendMessage(hnd, 1032, e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				DeviceInfo.sendMessage(hnd, 1032, e.getMessage());
			}

			break;
			
        case CTPAY:
	        try {
	        	// Only feeCode is read back from this JSON; the other fields are built but are not
	        	// passed to the SDK.
	        	json.put("feeName", detail.name);
				json.put("feeCode", item.feeCode);
				json.put("tip", item.tip);
				json.put("okInfo", item.okInfo);
				json.put("isRepeat", item.isRepeat);
	        	json.put("telecom_cpId", detail.cpId);
	        } catch (JSONException e) {
	        	System.out.println("json " + e.toString());
	        }
	        
	        try {
	        	CtPayContext ctPayer = new CtPayContext();
	        	jsonStr = json.toString();
				act = activity;
				hnd = handler;
	
				if (jsonStr == null || act == null || hnd == null)
				{
					return;
				}
				
				ctPayer.handler = hnd;
	
				String feeCode = "";
				try {
					JSONObject jInput = new JSONObject(jsonStr);
					feeCode = jInput.getString("feeCode");
				} catch (JSONException e1) {
					DeviceInfo.sendMessage(hnd, 1014, DeviceInfo.getString(act, "tw_err_pay_invalidpayinfo"));
					return;
				}
	
				try {
					// The payment uses the activity stored in PayConfig. When the caller is
					// SelectPayMethodActivity, that activity is finished and the one already in
					// PayConfig is used; otherwise the caller is stored there first.
					if (act instanceof SelectPayMethodActivity)
						act.finish();
					else
						PayConfig.getInstance().activity = act;
			    	
			    	// EgamePay and its listener are loaded by reflection, and the listener proxy
			    	// passes results to CtPayResultHandler; any failure here sends 1029.
			    	Class igameListenerClass = Class.forName("cn.egame.terminal.paysdk.EgamePayListener");
			    	Object igameListener = Proxy.newProxyInstance(igameListenerClass.getClassLoader(), new Class[]{igameListenerClass}, new CtPayResultHandler(ctPayer));
			
					Class igamePayClass = Class.forName("cn.egame.terminal.paysdk.EgamePay");
					if (igamePayClass != null)
					{
						Method method = igamePayClass.getMethod("pay", Context.class, String.class,
								igameListenerClass);
						// pay is called as a static method, so the class object given as receiver
						// is ignored by Method.invoke.
						method.invoke(igamePayClass, PayConfig.getInstance().activity, feeCode, igameListener);
					}
					else {
						throw new Exception("relection failed for: cn.egame.terminal.paysdk.EgamePay");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DeviceInfo.sendMessage(hnd, 1029, e.getMessage());
				}
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			break;
			
        case CUPHONEPAY:
        	// The broadband payment happens in UnicomBroadbandActivity. The parameters are checked
        	// through the JSON round trip (1014 for a missing key, 1028 for a bad price) and then
        	// passed to that activity as Bundle extras.
        	try {
        		Log.d("PayHelper.pay", "China Unicom Broadbadn payment being called");
        		json.put("softcode", detail.softCode);
        		json.put("softkey", detail.softKey);
        		json.put("goodsubid", item.goodSubId);
        		json.put("goodname", goods.name);
        		json.put("company", appInfo.companyName);
        		json.put("costmoney", item.price);
        		json.put("gamename", appInfo.gameName);
        		json.put("servicephone", appInfo.serviceTel);

	    		CuBroadbandPayer cubPayer = new CuBroadbandPayer();
	    		jsonStr = json.toString();
	    		act = activity;
	    		hnd = handler;
	
	    		if (jsonStr == null || act == null || hnd == null) {
	    			return;
	    		}
	
	    		try {
	    			Log.d("CUBroadbandPayer.pay", "China Unicom Broadband payment being called.");
	    			JSONObject jInput = new JSONObject(jsonStr);
	
	    			cubPayer.softCode = jInput.getString("softcode");
	    			cubPayer.softKey = jInput.getString("softkey");
	    			cubPayer.servicePhone = jInput.getString("servicephone");
	    			cubPayer.costMoney = jInput.getString("costmoney");
	        		// Parsed only to check the price and to truncate it, as for CUPAY; the Bundle
	        		// gets the whole-number value.
	        		int costmoney = (int)Float.parseFloat(cubPayer.costMoney);
	    			cubPayer.company = jInput.getString("company");
	    			cubPayer.goodName = jInput.getString("goodname");
	    			cubPayer.gameName = jInput.getString("gamename");
	    			cubPayer.goodSubId = jInput.getString("goodsubid");
	    			
	    			// 通过全局变量将handler传递给联通宽带支付页面
	    			UnicomBroadbandActivity.resultHandler = hnd;
	    			
	    			// 联通宽带的立即支付界面
	    			Intent intent = new Intent(act, UnicomBroadbandActivity.class);
	    			Bundle bundle = new Bundle();
	    			bundle.putCharSequence("softcode", cubPayer.softCode);
	    			bundle.putCharSequence("goodname", cubPayer.goodName);
	    			bundle.putCharSequence("goodsubid", cubPayer.goodSubId);
	    			bundle.putCharSequence("company", cubPayer.company);
	    			bundle.putCharSequence("costmoney", costmoney + "");
	    			bundle.putCharSequence("gamename", cubPayer.gameName);
	    			bundle.putCharSequence("softkey", cubPayer.softKey);
	    			bundle.putCharSequence("servicephone", cubPayer.servicePhone);
	    			intent.putExtras(bundle);
	    			act.startActivity(intent);
	    			
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    			DeviceInfo.sendMessage(hnd, 1014, DeviceInfo.getString(act, "tw_err_pay_invalidpayinfo"));
	    			return;
	    		} catch (NumberFormatException e1) {
	        		e1.printStackTrace();
	    			DeviceInfo.sendMessage(hnd, 1028, DeviceInfo.getString(act, "tw_err_pay_invalidpayinfo"));
	        		return;	
	    		}
        	} catch (Exception e){
        		e.printStackTrace();
        	}
    		break;
    		
    	case MIGAME:
    		try {
    			json.put("appId", detail.appId);
    			json.put("appKey", detail.appKey);
    			json.put("productCode", item.productCode);
	    		
	    		MiPayer miPayer = new MiPayer();
	    		jsonStr = json.toString();
	    		act = activity;
	    		hnd = handler;
	    		
	            if (jsonStr == null || act == null || hnd == null) {
	            	DeviceInfo.sendMessage(hnd, 1022, "invalid input params, can not be null.");
	            	return;
	            }
	
	            miPayer.activity = act;
	            miPayer.handler = hnd;
	            
	            String miAppId = "";
	            String miAppKey = "";
	            
	            try {
	                JSONObject jInput = new JSONObject(jsonStr);
	                miAppId = jInput.getString("appId");
	                miAppKey = jInput.getString("appKey");
	                miPayer.productCode = jInput.getString("productCode");
	            } catch (JSONException e1) {
	    			DeviceInfo.sendMessage(hnd, 1014, DeviceInfo.getString(act, "tw_err_pay_invalidpayinfo"));
	    			return;
	    		}
	            
	            try {
	            	// MiCommplatform is initialised only once per process, guarded by
	            	// PayConfig.ready. The orientation is set only when the activity is in
	            	// landscape or portrait. The local MiAppInfo hides the static appInfo inside
	            	// this block.
	            	if (! PayConfig.getInstance().ready) {
	            		Log.i("MiPayer", "begin to init MiGame...");
	            		MiAppInfo appInfo = new MiAppInfo();
	            		//应用信息
	            		appInfo.setAppId(miAppId);
	            		appInfo.setAppKey(miAppKey);
	            		appInfo.setAppType(MiGameType.offline);
	            		//设置屏幕方向
	            		if(act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	            			appInfo.setOrientation(ScreenOrientation.horizontal);
	            		else if(act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	            			appInfo.setOrientation(ScreenOrientation.vertical);
	            		MiCommplatform.Init(act, appInfo);
	            		PayConfig.getInstance().ready = true;
	            	}
	            	Log.i("MiPayer", "begin to login MiGame");
	            	// Payment goes on from the login callback on miPayer, which holds the product
	            	// code, activity and handler set above.
	            	MiCommplatform.getInstance().miLogin(act, miPayer);
	            } catch (Exception e1) {
	            	e1.printStackTrace();
	            	DeviceInfo.sendMessage(hnd, 1033, e1.getMessage());
	            }
    		} catch (Exception e){
        		e.printStackTrace();
        	}
            break;
            
        case CTESTORE:
        	try {
        		// Builds the parameters for ESurfingActivity. The charge name is the name of the
        		// goods whose id equals goodsId, and an empty name throws so that no payment
        		// screen is opened.
        		json.put("price", item.price);//价格
        		json.put("priceType", "0");//价格类型
        		json.put("appCharageId", item.appChargeId); //计费点代码
        		json.put("requestId",item.requestId);
				json.put("channelId", PayConfig.getInstance().info.channelsId);//渠道号
				
				// chargeName 取与计费点对应的商品名称
				List gl = appInfo.getGoodsList();
				String name = "";
				for (int i = 0; i < gl.size(); i++) {
					Goods g = (Goods)gl.get(i);
					if (goodsId.equals(g.goodsId)) {
						name = g.name;
						break;
					}
				}
				
				if(TextUtils.isEmpty(name))
				{
					// This throw lands in the outer catch, which only prints the stack trace.
					throw new Exception("goods name not found.");
				}
				
				json.put("chargeName", name);
	    		jsonStr = json.toString();
	    		act = activity;
	    		hnd = handler;
	    		
	    		if(jsonStr != null && act != null && hnd != null)
	    		{
		    		try {
			    		JSONObject jInput = new JSONObject(jsonStr);
			    		String appcode = "";
			    		String cname = "";
			    		String price = "";
			    		String requestId = "";
			    		String channelId = "";
			    		channelId = jInput.getString("channelId");
			    		requestId = jInput.getString("requestId");
						appcode = jInput.getString("appCharageId");
						cname = jInput.getString("chargeName");
						price = jInput.getString("price");
			    		// Any orientation other than landscape counts as portrait.
			    		boolean isLandscape =false; //是否横屏显示计费界面，true为横屏，false为竖屏
			    		if(act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			    			isLandscape = true;
			    		else if(act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			    			isLandscape = false;
						Bundle params = new Bundle();
						params.putString("appcode", appcode);
						params.putString("channelId", channelId);
						params.putBoolean("ScreenHorizontal", isLandscape);
						params.putString("chargeName", cname);
						params.putInt("priceType", 0);
						params.putString("price", price);
						params.putString("requestId", requestId);
						
						// As with broadband, the handler reaches ESurfingActivity through a static
						// field, and a failure while building the launch sends 1000.
						ESurfingActivity.resultHandler = hnd;
						Intent intent = new Intent();
						intent.setClass(act, ESurfingActivity.class);
						intent.putExtras(params);
						act.startActivity(intent);
					} catch (Exception e) {
						DeviceInfo.sendMessage(hnd, 1000, DeviceInfo.getString(act, "tw_err_pay_invalidpayinfo"));
					}
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
    		break;
		
        case CUREADING:
			try {
				// Builds the WoUniPay request, with the order number as cpOrderId and the device
				// IMSI taken from TelephonyManager at pay time.
				json.put("cpId", detail.cpId);
				json.put("appId", detail.appId);
				json.put("myId", appInfo.merchantId);
				json.put("cpOrderId", orderNumber);
				json.put("consumeCode", item.cuccCode);
				json.put("subject", goods.name);
				json.put("productid", item.goodsId);
				json.put("consumePrice", item.price);
				json.put("provider", appInfo.companyName);
				json.put("providerTel", appInfo.serviceTel);
				json.put("channelid", appInfo.channelsId);
				CuPayRequestContext readingPayer = new CuPayRequestContext();
	    		jsonStr = json.toString();
	    		act = activity;
	    		hnd = handler;
	    		if(jsonStr != null && act != null && hnd != null)
	    		{
		    		readingPayer.activity = act;
		    		readingPayer.handler = hnd;
		    		try {
			    		TelephonyManager tm = (TelephonyManager) readingPayer.activity.getSystemService(Context.TELEPHONY_SERVICE);
			    		String imsi = tm.getSubscriberId();
			    		JSONObject jInput = new JSONObject(jsonStr);
			    		String cpId = jInput.getString("cpId");
			    		String appId = jInput.getString("appId");
			    		String myId = jInput.getString("myId");
			    		String cpOrderId = jInput.getString("cpOrderId");
			    		String consumeCode = jInput.getString("consumeCode");
			    		String subject = jInput.getString("subject");
						String productid = jInput.getString("productid");
			    		String consumePrice = jInput.getString("consumePrice");
			    		String provider = jInput.getString("provider");
						String providerTel = jInput.getString("providerTel");
			    		String channelId = jInput.getString("channelid");
			    		WoUniPay unipay = WoUniPay.getInstance(readingPayer.activity);
			    		Bundle b = new Bundle();
			    		b.putString("cpId", cpId);
						b.putString("imsi", imsi);
						b.putString("appId", appId);
						b.putString("myId", myId);
						b.putString("cpOrderId", cpOrderId);
		                b.putString("consumeCode", consumeCode);
						b.putString("subject", subject);
						b.putString("productid", productid);
						b.putString("consumePrice", consumePrice);
						b.putString("provider", provider);
						b.putString("providerTel", providerTel);
						b.putString("channelid", channelId);
						// CuPayRequestDelegate gets the outcome and reports it through
						// readingPayer's handler. A missing JSON key sends 1014, and any other
						// exception sends 1000.
						unipay.payAsDuanDai(b, new CuPayRequestDelegate(readingPayer));
					} catch (JSONException e) {
						e.printStackTrace();
		    			Log.e("CUReadingPayer", e.getStackTrace().toString());
		    			DeviceInfo.sendMessage(hnd, 1014, DeviceInfo.getString(act, "tw_err_pay_invalidpayinfo"));
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			DeviceInfo.sendMessage(hnd, 1000, DeviceInfo.getString(act, "tw_err_unkown"));
		    		}
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
        }
		 
	}
	
	// 上报支付结果，无网络时先保存记录
	 final void reportPayResult(String payStat)
	 {
		// Builds one record for the current channel and goods. Offline it is stored. Online it is
		// sent together with every stored PayRecord and InitRecord entry, so records kept while
		// offline are uploaded with the next result.
		JSONObject json = new JSONObject(); 
		// Keyed by the channel id stored in payByChannel; with no detail (no channel tried, or an
		// unknown id) nothing is recorded or sent.
		GoodsDetail detail = (GoodsDetail)payMethods.get(payTypeId);
		if (detail != null)
		{
			GoodsItem item = (GoodsItem)detail.items.get(goodsId);
			try {
				json.put("payTypeId", payTypeId);
				json.put("goodsId", item.goodsId);
				json.put("goodsNum", item.productNum);
				json.put("money", item.price);
				json.put("currencyUnit", detail.currencyUnit);
				json.put("orderNumber", orderNumber);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				json.put("payRequestTime", dateFormat.format(new Date()));
				json.put("payStat", payStat);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			boolean isNetworkConnected = false;
			ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Counts as online only when an active network exists and reports itself connected.
			if (info != null && info.isConnected()) {
				isNetworkConnected = true;
			}

			if (! isNetworkConnected) {
				// The record is saved under "PayRecord" and the method returns; it is sent with a
				// later report.
				PayRecordStore.saveRecord(activity.getApplicationContext(), json, "PayRecord", true);
				return;
			}

			config = PayConfig.getInstance();
			// The loaded records are kept in recordMap so that clearRecords can delete exactly
			// these after the server accepts them.
			recordMap = PayRecordStore.loadRecords(activity, new String[] {"PayRecord", "InitRecord"});
   
			JSONArray records = new JSONArray();
			for (Iterator iter = recordMap.values().iterator(); iter.hasNext();)
				 records.put(iter.next());
			// The current record goes last, after the stored records.
			records.put(json);
   
			if (records.length() == 0) {
				return;
			}
   
			String[] deviceInfos = DeviceInfo.getDeviceIds(activity);
			JSONObject jCom = new JSONObject();
			try {
				jCom.put("op", "200301");
				jCom.put("merchantId", config.info.merchantId);
				jCom.put("applicationId", config.info.applicationId);
				jCom.put("sdkVersion", config.info.versionCode);
				jCom.put("distributionChannels", "");
				jCom.put("iccid", config.getSessionId());
				jCom.put("province", config.getToken());
				jCom.put("operators", config.getPayType());
				jCom.put("records", records);
				jCom.put("imei", deviceInfos[0]);
				jCom.put("imsi", deviceInfos[1]);
				jCom.put("channelsId", config.info.channelsId);
				jCom.put("mac", deviceInfos[2]);
			} catch (Exception e) {
			}
			
			String orderStr;
			try {
				// The whole request is Base64-encoded and posted to config.info.url, and
				// RecordCallback gets the reply. Any exception here is printed and the stored
				// records stay in place.
				orderStr = Base64Util.encode(jCom.toString());
				DeviceInfo.postRequest(activity, orderStr, config.info.url, new RecordCallback(this));
			} catch (Exception e) {
				System.out.println(e);
				return;
			}
   		}
	}
	
	/**
	 * 处理支付结果消息：上报结果并通知调用方
	 */
	static void handleResult(PayHelper helper, Message message)
	{
		// Sorts a result message into the code passed to the caller. Codes 0 and 1006 are reported
		// as "0000" and give code 0; 1001, 1002, 1003 and 1027 are passed on without a report;
		// 1007 is reported but leaves the activity open; any other code is reported as its own
		// number and passed on.
		int code = 0;
		int what = message.what;
		String msg = (String)message.obj;
		boolean finishActivity = true;
		switch (message.what) {
		case 0:
		case 1006:
			helper.reportPayResult("0000");
			break;
		case 1000:
			helper.reportPayResult(String.valueOf(what));
			code = message.what;
			break;
		case 1001:
		case 1002:
		case 1003:
		case 1027:
			code = message.what;
			break;
		case 1007:
			helper.reportPayResult(String.valueOf(what));
			code = message.what;
			finishActivity = false;
			break;
		case 2000:
			code = 2000;
			helper.reportPayResult("2000");
			break;
		default:
			helper.reportPayResult(String.valueOf(what));
			code = message.what;
			break;
		}
		// A null message text is replaced by the tw_err_unkown resource string.
		if (msg == null) {
			msg = DeviceInfo.getString(helper.activity, "tw_err_unkown");
		}
		// With useMainThread true the caller is always notified and the activity is never finished
		// here. Otherwise both happen only when finishActivity is set; e.g. 1007 reports the
		// result but neither notifies nor finishes.
		if (helper.useMainThread) {
			MobilePayerImpl.notifyCallback(code, msg);
		} else if (finishActivity) {
			MobilePayerImpl.notifyCallback(code, msg);
			helper.activity.finish();
		}
	}
	 
	final boolean clearRecords(String code)
	{
		// Only the code "0000" deletes the records loaded by the last online report and empties
		// recordMap; any other code, or an exception while deleting, leaves them stored and
		// returns false.
		try {
			if ("0000".equals(code))
			{
				PayRecordStore.deleteRecords(activity, recordMap, new String[] {"PayRecord", "InitRecord"});
				recordMap = new HashMap();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
}
