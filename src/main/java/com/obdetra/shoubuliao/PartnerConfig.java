/*
 * Holds the merchant identifiers, key material and payment plugin file name as static string
 * constants.
 */
package com.obdetra.shoubuliao;

public class PartnerConfig {
    //合作伙伴ID(商户ID)
	public static final String PARTNER = "YOUR_PARTNER_ID";
    //商户收款账号
	public static final String SELLER = "YOUR_SELLER_ID";
    // 商户私钥
	public static final String RSA_PRIVATE = "";
	/**
	 * Joined from three literals into one compile-time constant, so the pieces must stay in this
	 * order.
	 */
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCT84E6ehAVnnIXxKrk4CmjpSYiM/DWWfK7X1D " + 
        "tgfr+R9zl2XrRbNtYU1VFuHhD+borSp8j/wszoc3mIjTvTpNfbvIDbS/ZUqCAfG7g0D3G8Up068Y " +
        "6bqQsmj/HVvGfavK4kpVOEZv3ZHw2VVRZMJZi9DWY6eCJVWU45oQ1hG6EwIDAQAB";
    
    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
}
