/*
 * Holds fixed string constants for payment requests: a merchant partner id, a seller account, a
 * private key in PKCS#8 form and the payment platform's public key, all static and final.
 */
package com.android.alipay;

public final class Keys {

    // 商户PID
    public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";

    // 商户收款账号
    public static final String DEFAULT_SELLER = "YOUR_SELLER_ID";

    // 商户私钥，pkcs8格式
    public static final String PRIVATE = "YOUR_PRIVATE_KEY";

    // 支付宝公钥
    public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
