package com.obdetra.shoubuliao;

public class Constant{
	/**
	 * A compile-time String constant, so callers copy its value in when they are built.
	 */
	public static final String server_url = "https://msp.alipay.com/x.htm";    
	/**
	 * The chat server (socket.io) that Chat connects to: this machine.
	 */
	public static final String chat_server = "http://127.0.0.1:3000";
}
