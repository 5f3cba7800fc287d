/*
 * Stand-in for Baidu's statistics SDK (statistics service), which is not rebuilt here: it records
 * the events the game reports and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    private static final List<String> events = new ArrayList<String>();

    public static void setSessionTimeOut(int seconds) {
    }

    public static void setOn(Context context, int flags) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        events.add(eventId);
    }

    public static List<String> getEvents() {
        return events;
    }
}
