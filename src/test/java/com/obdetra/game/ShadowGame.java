/*
 * Stands in for the activity's native methods under Robolectric, recording each call as one line
 * of text in calls. Tests and Start compare or print that list to see what reached the game.
 */
package com.obdetra.game;

import com.obdetra.shoubuliao.shoubuliao;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The game's C++ side as the activity's native methods reach it: each call is recorded. */
@Implements(shoubuliao.class)
public class ShadowGame extends ShadowActivity {
    /**
     * Static, so it lasts across tests; mountStorage clears it. Download threads add to it while
     * the test thread reads it, hence the copy-on-write list.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    @Implementation
    protected static void exitApp() {
        calls.add("exitApp");
    }

    @Implementation
    protected static void register(String userInfo, String openIdString, String basepath) {
        calls.add("register " + userInfo + " " + openIdString + " " + basepath);
    }

    @Implementation
    protected static void imagedata(byte[] data) {
        // Only the byte count is kept, e.g. "imagedata 3000".
        calls.add("imagedata " + data.length);
    }

    @Implementation
    protected static void getdownloadRate(int rate, int total, int type) {
        // Recorded as "getdownloadRate rate/total type", the form the download tests wait on.
        calls.add("getdownloadRate " + rate + "/" + total + " " + type);
    }

    @Implementation
    protected static void addHorn(String horn) {
        calls.add("addHorn " + horn);
    }
}
