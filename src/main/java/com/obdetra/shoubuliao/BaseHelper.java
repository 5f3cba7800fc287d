package com.obdetra.shoubuliao;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a plain message dialog with an icon.
 */
public class BaseHelper {

	public static void showDialog(Activity context, String title, String message, int icon) {
		new AlertDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}
}
