package com.qualatec.securitypay;

import android.app.Activity;

import com.qualatec.securitypay.bean.AppInfo;

/**
 * <p>
 * 功能：支付配置信息<br>
 * 作用：保存支付商品列表，结果处理信息等<br>
 */
public class PayConfig {

    /**
     * 单件实例。
     */
    private static PayConfig instance;

    public Activity activity;
    public AppInfo info;
    String sessionId;
    String token;

    /**
     * 支付类型
     */
    String payType;


    /**
     * 支付是否成功初始化
     */
    public boolean initialized = false;
    // 调试标识。
    public boolean debug = false;
    /**
     * Set once the Xiaomi SDK is initialised, so later Xiaomi payments go straight to login.
     */
    public boolean ready = false;

    /**
     * 通过私有构造函数，禁止单例类的实例化。
     */
    private PayConfig() {}

    /**
     * 取得单例模式的唯一实例。
     * 
     * @return 配置唯一实例。
     */
    public static PayConfig getInstance() {
        // Double-checked locking; the field is not volatile, so safe publication across threads is
        // not assured.
        if (instance == null) {
            synchronized (PayConfig.class) {
                if (instance == null) {
                    instance = new PayConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 会话ID。
     */
    public final String getSessionId() {
        // Never returns null; a missing value becomes an empty string.
        return this.sessionId == null ? "" : this.sessionId;
    }

    /**
     * 游客识别码。
     */
    public final String getToken() {
        return this.token == null ? "" : this.token;
    }

    /**
     * 支付类型
     */
    public final String getPayType() {
        // Empty string when unset, as sent in the query message field "op".
        return this.payType == null ? "" : this.payType;
    }
}
