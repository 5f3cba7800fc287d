package com.obdetra.shoubuliao;

import android.os.Handler;
import android.os.Message;

/**
 * The game's native code calls into Java here: each command reaches the activity's handler as
 * SHOW_DIALOG with its argument as title and its number as msg.
 */
public class JniHelper {
	private static Handler mHandler;

	public static void init(Handler handler) {
		mHandler = handler;
	}

	public static void showTipDialog(String title, String msg) {
		DialogMessage dm = new DialogMessage();
		dm.title = title;
		dm.msg = msg;
		Message message = mHandler.obtainMessage(shoubuliao.SHOW_DIALOG, dm);
		message.sendToTarget();
	}
}
