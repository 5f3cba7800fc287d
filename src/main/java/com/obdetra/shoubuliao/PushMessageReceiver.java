/*
 * Handles three push-service broadcast actions by starting the shoubuliao activity with the
 * relevant extras. Message broadcasts forward the message text. Bind replies are parsed for the
 * user id, which goes to JniHelper.showTipDialog, and then the method, error code and raw content
 * are forwarded. Notification clicks forward the title and content. Any other action is ignored.
 */
package com.obdetra.shoubuliao;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class
			.getSimpleName();
    AlertDialog.Builder builder;

	@Override
	public void onReceive(final Context context, Intent intent) {

		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString(
					"message_string");
			Intent i = new Intent("com.baiud.pushdemo.action.MESSAGE");
			i.putExtra("message", message);
			i.setClass(context, shoubuliao.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			// 处理绑定等方法的返回数据
			String method = intent.getStringExtra("method");

			// Defaults to 0 when the extra is absent.
			int errorCode = intent.getIntExtra("error_msg", 0);
			String content = new String(intent
					.getByteArrayExtra("content"));
            System.out.println("-------------------content :");
            System.out.println(content);
            // A parse failure is only logged, and the response intent below is still sent with the
            // raw content.
            try {
                JSONObject bindOrUnbindJson = 
                    new JSONObject(content).getJSONObject("response_params");
                // The results are discarded; these calls make a reply that lacks either key fall
                // into the catch before the user id is used.
                bindOrUnbindJson.getString("appid");
                bindOrUnbindJson.getString("channel_id");
                String userid = bindOrUnbindJson.getString("user_id");
                
                // Reached only when all three keys are present in response_params.
                JniHelper.showTipDialog(userid, "17");

                System.out.println("baidu userid:");
                System.out.println(userid);

            } catch (JSONException e) {
                Log.e("PushDemoActivity", "Parse bind json infos error: " + e);
            }
			Intent i = new Intent("bccsclient.action.RESPONSE");
			i.putExtra("method", method);
			i.putExtra("errcode", errorCode);
			i.putExtra("content", content);
			i.setClass(context, shoubuliao.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			Intent aIntent = new Intent();
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aIntent.setClass(context, shoubuliao.class);
			String title = intent.getStringExtra("notification_title");
			aIntent.putExtra("notification_title", title);
			String content = intent.getStringExtra("notification_content");
			aIntent.putExtra("notification_content", content);
			context.startActivity(aIntent);
		}

	}
	
}
