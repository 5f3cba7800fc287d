package com.obdetra.shoubuliao;

public class Constant{
	/**
	 * A compile-time String constant, so callers copy its value in when they are built.
	 */
	public static final String server_url = "https://msp.alipay.com/x.htm";    
}
