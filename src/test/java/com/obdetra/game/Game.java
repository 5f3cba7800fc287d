package com.obdetra.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.obdetra.shoubuliao.JniHelper;
import com.obdetra.shoubuliao.shoubuliao;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Plays Android's part (storage, launcher, main looper) and the native game's (commands). */
public class Game {
    public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
    public static final File ALBUM = new File(SDCARD, ".shoubuliao");

    /** External storage mounted at target/sdcard, emptied. */
    public static void mountStorage() {
        delete(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowGame.calls.clear();
    }

    /** The device's network: connected over "WIFI" or "MOBILE", or none when null. */
    public static void network(String connected) {
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", connected);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(wifi.isConnected() ? wifi : mobile.isConnected() ? mobile : null);
    }

    private static NetworkInfo networkInfo(int type, String name, String connected) {
        boolean on = name.equals(connected);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Starts the app's launcher activity as Android's launcher does and waits for its start-up work. */
    @SuppressWarnings("unchecked")
    public static ActivityController<shoubuliao> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<shoubuliao> activity = (Class<shoubuliao>) Class.forName(intent.getComponent().getClassName());
        ActivityController<shoubuliao> controller = Robolectric.buildActivity(activity, intent).setup();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            waitFor(() -> new File(ALBUM, "recordvoice").isDirectory());
        }
        return controller;
    }

    /** A command as the game's native code sends it, handled on the main looper. */
    public static void send(int code, String argument) {
        JniHelper.showTipDialog(argument, String.valueOf(code));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** Lets the main looper and the app's threads run for a while. */
    public static void run(long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= deadline);
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The chat page's script calls carry their text as \\uXXXX escapes. */
    public static String unescape(String script) {
        if (script == null) {
            return null;
        }
        Matcher escape = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(script);
        StringBuffer text = new StringBuffer();
        while (escape.find()) {
            escape.appendReplacement(text, Matcher.quoteReplacement(
                    String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
        }
        return escape.appendTail(text).toString();
    }
}
