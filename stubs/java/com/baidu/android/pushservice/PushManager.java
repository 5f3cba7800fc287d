/*
 * Stand-in for Baidu's push SDK (push service), which is not rebuilt here: it keeps what the game
 * hands it, the api key it starts with, the notification builder and the tags set and removed.
 */
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
    private static String apiKey;
    private static CustomPushNotificationBuilder notificationBuilder;
    private static final Set<String> tags = new LinkedHashSet<String>();

    public static void startWork(Context context, int loginType, String key) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    public static CustomPushNotificationBuilder getNotificationBuilder() {
        return notificationBuilder;
    }

    public static void activityStarted(Activity activity) {
        // The stand-in has no server to report the activity's token to.
    }

    public static void setTags(Context context, List<String> newTags) {
        tags.addAll(newTags);
    }

    public static void delTags(Context context, List<String> oldTags) {
        tags.removeAll(oldTags);
    }

    public static Set<String> getTags() {
        return tags;
    }
}
