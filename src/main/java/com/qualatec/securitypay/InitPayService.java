/*
 * Picks a signed pay configuration, fills the shared PayConfig singleton with it and with device
 * identity values, and then uploads stored pay records. Configs are stored as base64 XML, a
 * hyphen, and a signature checked against the embedded public key. parseConfigString verifies and
 * decodes a config, parseConfigStream builds a DOM from it, and parseConfigElement copies its
 * attributes into an AppInfo. On start, initPayConfig compares the bundled asset config with the
 * saved file copy, stores an init record, and calls syncRecords. syncRecords sends a settings GET
 * and posts all stored records, keeping them in pendingRecords until handleSyncResult sees a
 * success code and deletes them.
 */
package com.qualatec.securitypay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.qualatec.common.Base64Util;
import com.qualatec.common.DeviceInfo;
import com.qualatec.common.FileUtil;
import com.qualatec.common.ResponseCallback;
import com.qualatec.securitypay.bean.AppInfo;
import com.qualatec.securitypay.bean.Goods;
import com.qualatec.securitypay.bean.GoodsDetail;
import com.qualatec.securitypay.bean.GoodsItem;
import com.qualatec.securitypay.record.PayRecordStore;

public class InitPayService extends Service{
	
	/**
	 * Set in onCreate from the application context; every method below uses it, so onCreate must
	 * run before initPayConfig.
	 */
	public Context context;
	
	/**
	 * Shared singleton that receives the chosen AppInfo, the device identity values and the
	 * initialized flag.
	 */
	PayConfig payState;
	
	/**
	 * Parsed from the bundled twpay.xml asset; it is the only config that parseConfigString will
	 * accept without a valid signature.
	 */
	private AppInfo defaultConfig;
	/**
	 * Parsed from the saved twConfig.xml; it is used only when its channelsId matches the default
	 * and its versionTime is not older.
	 */
	private AppInfo fileConfig;
	
	/**
	 * Filled by parseConfigElement only from a paytype whose id is "100001", either from its
	 * attributes or from its channelpropertys.
	 */
	public String appId = null;
	public String appKey = null;
	
	/**
	 * Id of the paytype being parsed at the moment, so the appId and appKey checks can tell
	 * whether to copy values into the service fields.
	 */
	private String currentPayTypeId=null;
	
	/**
	 * Base64 key passed to DeviceInfo.verifySignature for both the stored config and updated
	 * configs.
	 */
	private static String publicKey="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC85Jwi+kieRFMioDig3UihihCaJYdVi6gQxQMBIoYA87CMGJuNzZXL76x38eFN+iHz1GrbwLNEJP/v4634/pXfcGMQ1mC2WxL1N0qL1Ipxk1NUIwY6EFVGA2Q5Qvk6HFza0R3WmEhhT6+wgA63gpGqesY7DNCi83iPlERNoyCh4QIDAQAB"; 
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		this.context=this.getApplicationContext();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Configuration is rebuilt on every start command, so each start also adds another init
		// record and runs a new sync.
		initPayConfig();
	}
	
	/**
	 * Records loaded by syncRecords for upload; handleSyncResult deletes exactly these from the
	 * store once the server reports success.
	 */
	private HashMap pendingRecords=new HashMap();
	
	/**
	 * 初始化支付配置
	 * 比较assets中的配置与本地存储的配置，选用有效的一份
	 */
	public final void initPayConfig() {
		payState=PayConfig.getInstance();
		//默认配置
		defaultConfig=new AppInfo();
		// Must run before the file config is compared, because the channelsId and versionTime
		// checks below read defaultConfig.
		loadAssetConfig();
		//文件存储配置
		String configStr="";
		FileUtil.storageType=FileUtil.getStorageType(context);
		// Storage type 1 reads the saved file and then falls through into default. Any type other
		// than 1 or 2 reaches default with configStr still "", so the bundled config is used. Type
		// 2 only shows a toast and skips the whole setup.
		switch(FileUtil.storageType){
		case 1:
		{
			configStr=FileUtil.readFile(context.getFilesDir().getPath()+"/twConfig.xml");
		}
		default:
		{
			// An empty string means no saved file was read, so the bundled config is used.
			if("".equals(configStr)){
				this.payState.info=this.defaultConfig;
			}else{
				fileConfig=new AppInfo();
				parseConfigString(configStr, fileConfig);
				// A saved config from another channel is ignored. For example, a file with
				// channelsId "B" loses to an asset with channelsId "A", as does a file that has no
				// channelsId at all.
				if(fileConfig.channelsId==null||!fileConfig.channelsId.equals(defaultConfig.channelsId)){
					this.payState.info=this.defaultConfig;
				}else{
					// A file that is strictly older than the asset loses to it. If either
					// versionTime is missing, or the times are equal, the saved file is kept.
					if(fileConfig.versionTime!=null&&defaultConfig.versionTime!=null
							&&fileConfig.versionTime.compareTo(defaultConfig.versionTime)<0){
						this.payState.info=this.defaultConfig;
					}else{
						this.payState.info=this.fileConfig;
					}
				}
			}
			DeviceInfo dInfo=new DeviceInfo(context);
			this.payState.sessionId=dInfo.getSubscriberId();
			this.payState.token=dInfo.getUniqueToken();
			// The operator id is the first choice for payType and is replaced below when the
			// subscriber data looks unusable.
			this.payState.payType=dInfo.getOperatorId();
			// The network type takes over when the subscriber id is null or six characters or
			// fewer (a value such as "12345" qualifies), or when the operator id is null.
			if(dInfo.getSubscriberId()==null||dInfo.getSubscriberId().length()<=6||dInfo.getOperatorId()==null){
				this.payState.payType=DeviceInfo.getNetworkType(context);
			}
			// Set only on the setup path; storage type 2 leaves the flag unchanged.
			this.payState.initialized=true;
			//存储IMEI号码
			FileUtil.saveNumberFile(context.getFilesDir().getPath()+"/number.text",context);
			//添加初始化记录
			JSONObject initRecord=new JSONObject();
			try {
				initRecord.put("payTypeId", "0");
				initRecord.put("goodsId", "0");
				initRecord.put("goodsNum", "0");
				initRecord.put("money", "0");
				initRecord.put("currencyUnit", "0");
				initRecord.put("orderNumber", "0");
				// The zeroed fields and payStat "9999" mark this as an init entry rather than a
				// real payment. Only the request time varies between entries.
				initRecord.put("payRequestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				initRecord.put("payStat", "9999");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Saved under the "InitRecord" group so that syncRecords, which loads the PayRecord
			// and InitRecord groups, uploads it along with the pay records.
			PayRecordStore.saveRecord(context.getApplicationContext(), initRecord, "InitRecord", true);
			// Runs only after payState.info has been chosen, because the URL and the upload
			// message are built from its fields.
			syncRecords();
			break;
		}
		case 2:
			// The storage error path shows a short toast and does nothing else: no config, no
			// records, no sync.
			Toast.makeText(context, "\u5b58\u50a8\u8bbe\u5907\u5f02\u5e38", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * 同步记录
	 */
	private void syncRecords(){
		//获取在线的最新配置文件
		try{
			Context ctx=this.context;
			StringBuffer param=new StringBuffer();
			// The settings URL is built as
			// base/sign/merchantId/applicationId/versionCode/channelsId.html. A null field is
			// appended as the text "null".
			param.append("http://pay.example/PayMobilePbs/servlet");
			param.append("/");
			param.append(PayRequestType.CHECK_PAY_SETTING_REQUEST_SIGN);
			param.append("/");
			param.append(payState.info.merchantId);
			param.append("/");
			param.append(payState.info.applicationId);
			param.append("/");
			param.append(payState.info.versionCode);
			param.append("/");
			param.append(payState.info.channelsId);
			param.append(".html");
			String path=param.toString();
			// The response to the settings GET goes to InitParamsHandler through ResponseCallback.
			// The request is asynchronous, so record upload below does not wait for it.
			InitParamsHandler handle=new InitParamsHandler(this);
			if(ctx==null){
				System.out.println("context is null");
			}else{
				AsyncHttpClient aClient=new AsyncHttpClient();
				// User agent is device name, model and OS release, separated by spaces.
				aClient.setUserAgent(DeviceInfo.getDeviceName(ctx)+" "+android.os.Build.MODEL+"  "+android.os.Build.VERSION.RELEASE);
				aClient.get(ctx, path, new ResponseCallback(handle,path));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		//获取往次时间记录
		pendingRecords=PayRecordStore.loadRecords(context, new String[]{"PayRecord","InitRecord"});
		// Every loaded record is copied into one JSON array. The map keys are not sent.
		JSONArray records=new JSONArray();
		Iterator en=pendingRecords.values().iterator();
		while(en.hasNext()){
			JSONObject e=(JSONObject) en.next();
			records.put(e);
		}
		// With no stored records nothing is posted, and pendingRecords is left as the empty map
		// that was just loaded.
		if(records.length()==0) return;
		// Read as imei, imsi and mac at indexes 0, 1 and 2, so the returned array needs at least
		// three entries.
		String[] attrs=DeviceInfo.getDeviceIds(context);
		JSONObject message=new JSONObject();
		try {
			message.put("op", "200301");
			message.put("merchantId", payState.info.merchantId);
			message.put("applicationId", payState.info.applicationId);
			message.put("sdkVersion", payState.info.versionCode);
			message.put("distributionChannels", "");
			// The iccid, province and operators keys carry the session id, token and pay type
			// gathered in initPayConfig.
			message.put("iccid", payState.getSessionId());
			message.put("province", payState.getToken());
			message.put("operators", payState.getPayType());
			message.put("records", records);
			message.put("imei",attrs[0]);
			message.put("imsi",attrs[1]);
			message.put("channelsId", payState.info.channelsId);
			message.put("mac", attrs[2]);
		} catch (Exception e) {
		}
		// The whole JSON message is base64 encoded and posted to the sync url from the active
		// config. InitSyncHandler receives the reply.
		try{
			//服务器地址
			String url=payState.info.url;
			//记录内容进行base64编码
			String msg=Base64Util.encode(message.toString());
			//发送
			DeviceInfo.postRequest(context, msg, url,new InitSyncHandler(this));
		}catch(Exception ce){
			System.out.println(ce);
		}
	}
	
	/**
	 * 验证签名并保存更新的配置文件
	 * @param updateCfg
	 */
	final boolean verifyAndSaveConfig(String updateCfg){
		// Stays false if the signature fails, any step throws, or the storage type is not 1.
		boolean b=false;
		// The text before the first hyphen is the base64 config and the rest is the signature; for
		// example, "abc-xyz" splits into "abc" and "xyz". With no hyphen, substring throws and the
		// method returns false.
		try {
			//取得xml的base64编码部分
			String message=updateCfg.substring(0, updateCfg.indexOf("-"));
			//取得签名
			String sign=updateCfg.substring(updateCfg.indexOf("-")+1,updateCfg.length());
			//验证签名
			boolean verify=DeviceInfo.verifySignature(message, sign, InitPayService.publicKey);
			//数据验签是否成功
			if(verify){
				// Decoded only after the signature check passes, so unsigned updates never reach
				// payState.
				String xml=Base64Util.decode(message);
				//将更新的配置文件进行验证
				ByteArrayInputStream is=new ByteArrayInputStream(xml.getBytes());
				try{
					DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
					//获得DocumentBuilder对象
					DocumentBuilder builder=factory.newDocumentBuilder();
					//通过DocumentBuilder对象获得Document对象并解析定义文件
					Document doc=builder.parse(is);
					//得到根元素
					Element root=doc.getDocumentElement();
					//设置配置文件的data
					AppInfo appInfo=new AppInfo();
					// Parsed into a fresh AppInfo so that values from the old config do not carry
					// over into the new one.
					parseConfigElement(root,appInfo);
					// The new config takes effect in memory before it is written. If parsing
					// throws, payState.info keeps its old value, but the file write below still
					// runs.
					payState.info=appInfo;
				}
				catch(Exception e){
					e.printStackTrace();
				}
				switch(FileUtil.storageType){
				case 1:
					// The original signed string is saved rather than the decoded XML, so
					// initPayConfig can verify it again on the next start.
					b=FileUtil.writeStream(new ByteArrayInputStream(updateCfg.getBytes()), context.getFilesDir().getPath()+"/twConfig.xml");
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * 更新同步
	 */
	final boolean handleSyncResult(String result){
		try {
			// Only the exact code "0000" counts as success. A null or any other result keeps the
			// records so the next sync uploads them again.
			if("0000".equals(result)){
				// Deletes only the records uploaded in the last sync, so records saved after that
				// load survive.
				PayRecordStore.deleteRecords(context, pendingRecords, new String[]{"PayRecord","InitRecord"});
				// Cleared so that a repeated success reply cannot delete the same records twice.
				pendingRecords=new HashMap();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 装载本地配置信息
	 */
	private boolean loadAssetConfig(){
		AssetManager manager = context.getAssets();
		try {
			InputStreamReader inputReader=null;
			// Lines are joined without separators, which suits the single-line base64 and
			// signature form that parseConfigString expects.
			inputReader = new InputStreamReader(manager.open("twpay.xml"), "UTF-8");
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line="";
			String Result="";
			while((line = bufReader.readLine()) != null){
				Result += line;
			}
			inputReader.close();
			bufReader.close();
			// The asset may be signed or plain base64. parseConfigString accepts the unsigned form
			// only for defaultConfig, which is the target here.
			parseConfigString(Result,this.defaultConfig);
			// Returns false on success and on an IOException alike, so the result says nothing
			// about the outcome.
			return false;
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		return false;
	}
	
	/**
	 * 解析xml配置文件
	 * @param is
	 */
	private boolean parseConfigStream(InputStream is,AppInfo appInfo){
		try{
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			//获得DocumentBuilder对象
			DocumentBuilder builder=factory.newDocumentBuilder();
			//通过DocumentBuilder对象获得Document对象并解析定义文件
			Document doc=builder.parse(is);
			//得到根元素
			Element root=doc.getDocumentElement();
			//设置配置文件的data
			parseConfigElement(root,appInfo);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Parse errors are printed and swallowed, so appInfo may be left partly filled with
		// whatever was set before the failure.
		return false;
	}
	
	/**
	 * 解析xml元素节点
	 * @param root
	 * @param appInfo
	 */
	private void parseConfigElement(Element root,AppInfo appInfo){
		//获取根节点下面所有节点
		NodeList nodelist=root.getChildNodes();
		// Only direct children of the root are scanned. An element with a matching name elsewhere
		// in the tree is ignored.
		int length=nodelist.getLength();
		for(int i=0;i<length;i++){
			//获取一个子节点
			Node node=nodelist.item(i);
			String nodeName=node.getNodeName();
			// Each known element sets only the attributes it carries. Missing attributes leave the
			// AppInfo fields at their earlier values.
			if(nodeName.equals("merchant")&&node.getNodeType()==Node.ELEMENT_NODE){
				NamedNodeMap merchantMap=node.getAttributes();
				Node merchantIdNode=merchantMap.getNamedItem("merchantId");
				if(merchantIdNode!=null)appInfo.merchantId=merchantIdNode.getNodeValue();
				Node merchantNameNode=merchantMap.getNamedItem("merchantName");
				if(merchantNameNode!=null)appInfo.companyName=merchantNameNode.getNodeValue();
			}
			if(nodeName.equals("application")&&node.getNodeType()==Node.ELEMENT_NODE){
				NamedNodeMap applicationMap=node.getAttributes();
				Node applicationIdNode=applicationMap.getNamedItem("applicationId");
				if(applicationIdNode!=null)appInfo.applicationId=applicationIdNode.getNodeValue();
				Node applicationNameNode=applicationMap.getNamedItem("applicationName");
				if(applicationNameNode!=null)appInfo.gameName=applicationNameNode.getNodeValue();
			}
			if(nodeName.equals("channels")&&node.getNodeType()==Node.ELEMENT_NODE){
				NamedNodeMap channelsMap=node.getAttributes();
				Node channelsIdNode=channelsMap.getNamedItem("channelsId");
				if(channelsIdNode!=null)appInfo.channelsId=channelsIdNode.getNodeValue();
			}
			if(nodeName.equals("portal")&&node.getNodeType()==Node.ELEMENT_NODE){
				NamedNodeMap operatorMap=node.getAttributes();
				Node operatorNode=operatorMap.getNamedItem("operator");
				if(operatorNode!=null)appInfo.payMode=operatorNode.getNodeValue();
			}
			if(nodeName.equals("sync")&&node.getNodeType()==Node.ELEMENT_NODE){
				NamedNodeMap syncMap=node.getAttributes();
				Node syncNode=syncMap.getNamedItem("url");
				if(syncNode!=null) appInfo.url=syncNode.getNodeValue();
			}
			if(nodeName.equals("params")&&node.getNodeType()==Node.ELEMENT_NODE){
				NamedNodeMap paramsMap=node.getAttributes();
				Node versionTimeNode=paramsMap.getNamedItem("versionTime");
				if(versionTimeNode!=null){
					// The time must use the yyyy-MM-dd HH:mm:ss pattern. If parsing fails,
					// versionTime stays unset, and initPayConfig then keeps the file config.
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dstr=versionTimeNode.getNodeValue();
					try{
						appInfo.versionTime=sdf.parse(dstr);
					}catch(ParseException e){
						e.printStackTrace();
					}
				}
			}
			if(nodeName.equals("version")&&node.getNodeType()==Node.ELEMENT_NODE){
				NamedNodeMap versionMap=node.getAttributes();
				Node versionCodeNode=versionMap.getNamedItem("versionCode");
				if(versionCodeNode!=null) appInfo.versionCode=versionCodeNode.getNodeValue();
			}
			if(nodeName.equals("service")&&node.getNodeType()==Node.ELEMENT_NODE){
				NamedNodeMap serviceMap=node.getAttributes();
				Node telephoneNode=serviceMap.getNamedItem("telephone");
				if(telephoneNode!=null) appInfo.serviceTel=telephoneNode.getNodeValue();
			}
			// Unlike the elements above, goodses and payments are matched by name only, without an
			// element-type check.
			if(nodeName.equals("goodses")){
				//获取商品的元素节点
				NodeList goodList=node.getChildNodes();
				for(int k=0;k<goodList.getLength();k++){
					Node goods=goodList.item(k);
					if(goods.getNodeName().equals("goods")){
						Goods good=new Goods();
						NamedNodeMap goodsMap=goods.getAttributes();
						Node goodsIdNode=goodsMap.getNamedItem("goodsId");
						if(goodsIdNode!=null)good.goodsId=goodsIdNode.getNodeValue();
						Node goodsName=goodsMap.getNamedItem("goodsName");
						if(goodsName!=null)good.name=goodsName.getNodeValue();
						Node price=goodsMap.getNamedItem("price");
						if(price!=null)good.price=price.getNodeValue();
						appInfo.getGoodsList().add(good);
					}
				}
			}
			// Each paytype becomes one GoodsDetail, built from its attributes first and then from
			// nested channelpropertys and paygoods.
			if(nodeName.equals("payments")){
				NodeList payTypeList=node.getChildNodes();
				for(int k=0;k<payTypeList.getLength();k++){
					Node payType=payTypeList.item(k);
					if(payType.getNodeName().equals("paytype")){
						GoodsDetail goodsDetail=new GoodsDetail();
						NamedNodeMap payTypeMap=payType.getAttributes();
						Node payTypeIdNode=payTypeMap.getNamedItem("id");
						if(payTypeIdNode!=null){
							goodsDetail.id=payTypeIdNode.getNodeValue();
							// Remembered so the appId and appKey checks below, and those inside
							// channelpropertys, know which paytype they belong to.
							currentPayTypeId=payTypeIdNode.getNodeValue();
						}
						Node payTypeName=payTypeMap.getNamedItem("name");
						if(payTypeName!=null)goodsDetail.name=payTypeName.getNodeValue();
						Node currencyUnit=payTypeMap.getNamedItem("currencyUnit");
						if(currencyUnit!=null)goodsDetail.currencyUnit=currencyUnit.getNodeValue();
						Node appId=payTypeMap.getNamedItem("appId");
						if(appId!=null){
							goodsDetail.appId=appId.getNodeValue();
							// Only paytype "100001" copies its appId into the service field. When
							// several such paytypes exist, the last one parsed wins.
							if(currentPayTypeId.equals("100001"))this.appId=appId.getNodeValue();
						}
						Node appKey=payTypeMap.getNamedItem("appKey");
						if(appKey!=null){
							goodsDetail.appKey=appKey.getNodeValue();
							if(currentPayTypeId.equals("100001"))this.appKey=appKey.getNodeValue();
						}
						Node cpid=payTypeMap.getNamedItem("cpid");
						if(cpid!=null)goodsDetail.cpId=cpid.getNodeValue();
						Node operators=payTypeMap.getNamedItem("operators");
						if(operators!=null)goodsDetail.operator=operators.getNodeValue();
						Node province=payTypeMap.getNamedItem("province");
						if(province!=null)goodsDetail.provinces=province.getNodeValue();
						Node priority=payTypeMap.getNamedItem("priority");
						// A value that is not numeric throws NumberFormatException. This ends the
						// parse in parseConfigStream, so later paytypes and elements are not read.
						if(priority!=null)goodsDetail.priority=Integer.parseInt(priority.getNodeValue());
						NodeList chPropsList=payType.getChildNodes();
						for(int m=0;m<chPropsList.getLength();m++){
							Node item=chPropsList.item(m);
							if(item.getNodeName().equals("channelpropertys")){
								for(int n=0;n<item.getChildNodes().getLength();n++){
									Node perItem=item.getChildNodes().item(n);
									if(perItem.getNodeName().equals("property")){
										Node propertyName=perItem.getAttributes().getNamedItem("name");
										if(propertyName!=null&&propertyName.getNodeValue().equals("appId")){
											// A property is read after the attributes, so a
											// channelpropertys appId, appKey or cpid overrides the
											// attribute of the same name.
											goodsDetail.appId=(perItem.getAttributes().getNamedItem("value").getNodeValue());
											if(currentPayTypeId.equals("100001"))this.appId=perItem.getAttributes().getNamedItem("value").getNodeValue();
										}
										if(propertyName!=null&&propertyName.getNodeValue().equals("appKey")){
											goodsDetail.appKey=(perItem.getAttributes().getNamedItem("value").getNodeValue());
											if(currentPayTypeId.equals("100001"))this.appKey=perItem.getAttributes().getNamedItem("value").getNodeValue();
										}
										if(propertyName!=null&&propertyName.getNodeValue().equals("cpid")){
											goodsDetail.cpId=(perItem.getAttributes().getNamedItem("value").getNodeValue());
										}
										if(propertyName!=null&&propertyName.getNodeValue().equals("cpcode")){
											goodsDetail.cpCode=(perItem.getAttributes().getNamedItem("value").getNodeValue());
										}
										if(propertyName!=null&&propertyName.getNodeValue().equals("softcode")){
											goodsDetail.softCode=(perItem.getAttributes().getNamedItem("value").getNodeValue());
										}
										if(propertyName!=null&&propertyName.getNodeValue().equals("softkey")){
											goodsDetail.softKey=(perItem.getAttributes().getNamedItem("value").getNodeValue());
										}
									}
								}
							}
						}
						NodeList goodList=payType.getChildNodes();
						for(int m=0;m<goodList.getLength();m++){
							Node item=goodList.item(m);
							if(item.getNodeName().equals("paygoods")){
								for(int n=0;n<item.getChildNodes().getLength();n++){
									Node perItem=item.getChildNodes().item(n);
									if(perItem.getNodeName().equals("paygood")){
										GoodsItem goodsItem=new GoodsItem();
										NamedNodeMap goodsidMap=perItem.getAttributes();
										Node itemGoodsIdNode=goodsidMap.getNamedItem("goodsId");
										if(itemGoodsIdNode!=null){
											goodsItem.goodsId=itemGoodsIdNode.getNodeValue();
										}
										Node money=goodsidMap.getNamedItem("money");
										if(money!=null){
											goodsItem.price=(money.getNodeValue());
										}
										Node payCode=goodsidMap.getNamedItem("payCode");
										if(payCode!=null){
											goodsItem.payCode=(payCode.getNodeValue());
										}
										Node nextCycle=goodsidMap.getNamedItem("nextCycle");
										if(nextCycle!=null){
											nextCycle.getNodeValue();
										}
										Node cmccCode=goodsidMap.getNamedItem("cmccCode");
										if(cmccCode!=null)goodsItem.cmccCode=(cmccCode.getNodeValue());
										Node cuccCode=goodsidMap.getNamedItem("cuccCode");
										if(cuccCode!=null)goodsItem.cuccCode=(cuccCode.getNodeValue());
										Node feeCode=goodsidMap.getNamedItem("feeCode");
										if(feeCode!=null)goodsItem.feeCode=(feeCode.getNodeValue());
										Node ctccCode=goodsidMap.getNamedItem("ctccCode");
										if(ctccCode!=null)ctccCode.getNodeValue();
										Node isRepeat=goodsidMap.getNamedItem("isRepeat");
										if(isRepeat!=null)goodsItem.isRepeat=isRepeat.getNodeValue();
										Node tip=goodsidMap.getNamedItem("tip");
										if(tip!=null)goodsItem.tip=(tip.getNodeValue());
										Node okInfo=goodsidMap.getNamedItem("okInfo");
										if(okInfo!=null)goodsItem.okInfo=okInfo.getNodeValue();
										Node productNum=goodsidMap.getNamedItem("productNum");
										if(productNum!=null)goodsItem.productNum=(productNum.getNodeValue());
										//paygood没有子节点时不存在paypropertys
										Node perItemProps=((Element)perItem).getElementsByTagName("paypropertys").item(0);
										// getElementsByTagName searches all descendants but only
										// item(0) is used, so only the first paypropertys block
										// under a paygood has any effect.
										if(perItemProps!=null&&perItemProps.getNodeName().equals("paypropertys")){
											for(int p=0;p<perItemProps.getChildNodes().getLength();p++){
												Node propsItem=perItemProps.getChildNodes().item(p);
												if(propsItem.getNodeName().equals("property")){
													Node itemAttName=propsItem.getAttributes().getNamedItem("name");
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("payCode")){
														goodsItem.payCode=propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("nextCycle")){
														propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("productNum")){
														goodsItem.productNum=propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("cmccCode")){
														goodsItem.cmccCode=propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("cuccCode")){
														goodsItem.cuccCode=propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("ctccCode")){
														propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("feeCode")){
														goodsItem.feeCode=propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("contentCode")){
														propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("productId")){
														propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("goodsubid")){
														goodsItem.goodSubId=propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("productCode")){
														goodsItem.productCode=propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("requestId")){
														goodsItem.requestId=propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("appCharageId")){
														goodsItem.appChargeId=propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
													if(itemAttName!=null&&itemAttName.getNodeValue().equals("isRepeat")){
														goodsItem.isRepeat=propsItem.getAttributes().getNamedItem("value").getNodeValue();
													}
												}
											}
										}
										// Items are keyed by goodsId, so a paygood without a
										// goodsId is keyed by null.
										goodsDetail.items.put(goodsItem.goodsId, goodsItem);
									}
								}
							}
						}
						// Added after all nested goods are read. A paytype with no paygoods is
						// still added, with an empty item set.
						appInfo.goodsDetails.add(goodsDetail);
					}
				}
			}
		}
	}
	
	/**
	 * 解析字符串的xml配置文件
	 * @param xml
	 */
	private void parseConfigString(String xml,AppInfo appInfo){
		try {
			// Same hyphen split as verifyAndSaveConfig. With no hyphen, substring throws and
			// control moves to the catch block below.
			String message=xml.substring(0, xml.indexOf("-"));
			String sign=xml.substring(xml.indexOf("-")+1,xml.length());
			// A failed signature check throws nothing and parses nothing, so appInfo stays empty
			// for every config, including the default.
			boolean verify=DeviceInfo.verifySignature(message, sign, InitPayService.publicKey);
			//数据验签是否成功
			if(verify){
				// Only the part before the hyphen is decoded; the signature is discarded after the
				// check.
				xml=Base64Util.decode(message);
				parseConfigStream(new ByteArrayInputStream(xml.getBytes()),appInfo);
			}
		} catch (Exception e) {
			//只有包内的默认配置可以不带签名
			if(appInfo!=this.defaultConfig) return;
			// This path is reached only for defaultConfig, so the whole asset string is treated as
			// plain base64 with no signature.
			try{
				xml=Base64Util.decode(xml);
			}catch(Exception e2){
				return;
			}
			// Any decode failure returns silently above, leaving defaultConfig empty.
			parseConfigStream(new ByteArrayInputStream(xml.getBytes()),appInfo);
		}
	}
}
