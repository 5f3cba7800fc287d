package com.obdetra.shoubuliao;

/**	
 * Defines some static id used in AlixPay.<br>
 * 定义在AlixPay中使用的一些静态ID.	 
 *
 */
public final class AlixId {	
	
	/**
	 * Base value of AlixPay id.<br>
	 * AlixPay ID从此处开始.	 
	 */
    public static final int BASE_ID					= 0;
        
	
	/**
	 * Request from AlixPay required to pay.<br>
	 * AlixPay根据订单请求支付	 
	 */
    public static final int RQF_PAY					= BASE_ID + 1; 

    /**
	 * Request from AlixPay required to install.<br>
	 * AlixPay安装支付控件	 
	 */
    public static final int RQF_INSTALL_CHECK			= BASE_ID + 2;
    
}
