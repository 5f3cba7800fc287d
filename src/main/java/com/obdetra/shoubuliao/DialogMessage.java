/*
 * Mutable holder pairing a dialog title with its message text, both starting as null.
 */
package com.obdetra.shoubuliao;

public class DialogMessage{
	public String title;
	public String msg;
	
	public DialogMessage(){
		title = null;
		msg = null;
	}
}
