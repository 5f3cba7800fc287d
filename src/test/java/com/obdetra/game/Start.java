/*
 * Runs the app by hand from Maven: it sets up storage, the network, media playback and the
 * optional DK sign-in and web folder from system properties, launches the activity and feeds it
 * the commands. The chat server runs for the whole session, and both servers are stopped in the
 * finally block even when a command fails. After the last command, printScreen writes what a user
 * would see and what the app handed to the platforms and to the game.
 */
package com.obdetra.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.duoku.platform.DkPlatform;
import com.obdetra.chat.ChatServer;
import com.obdetra.shoubuliao.JniHelper;
import com.obdetra.shoubuliao.shoubuliao;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app and plays the host's and the native game's part; no test. Run as
 * mvn -q test -Dtest=Start -Dcommands="26:room1;22:jack;24:" (each code:argument goes through
 * JniHelper.showTipDialog). -Dnetwork=WIFI|MOBILE|NONE sets the network (WIFI), -Ddk.account=UID
 * signs that account in on the DK stand-in, -Dserve=DIR serves DIR at http://127.0.0.1:8080/,
 * -Ddl.info=N writes N into .shoubuliao/dl.info as the game would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The chat server is started before launch and stopped in the finally block.
        ChatServer server = new ChatServer();
        server.start();
        String serve = System.getProperty("serve");
        // Unlike the tests, this uses the fixed port 8080 so that commands can name URLs ahead of
        // time.
        RangeServer web = serve == null ? null : new RangeServer(new File(serve), 8080);
        try {
            Game.mountStorage();
            String network = System.getProperty("network", "WIFI");
            // "NONE" leaves the device with no connected network; WIFI and MOBILE are passed
            // through.
            Game.network("NONE".equals(network) ? null : network);
            // The speaker plays files that exist and any URL.
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                String path = ReflectionHelpers.getField(source, "dataSource");
                return path.startsWith("http") || new File(path).isFile() ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null;
            });
            if (System.getProperty("dk.account") != null) {
                DkPlatform.getInstance().signIn(System.getProperty("dk.account"));
            }
            shoubuliao activity = Game.launch().get();
            // Written after launch, since start-up itself writes dl.info.
            if (System.getProperty("dl.info") != null) {
                // The game's C++ writes dl.info: 0 download, 1 unzip the download, 4 unzip the bundle.
                Files.write(new File(Game.ALBUM, "dl.info").toPath(), System.getProperty("dl.info").getBytes());
            }
            for (String command : System.getProperty("commands", "").split(";")) {
                // Entries without a colon, or with nothing before it, are skipped; "24:" is sent
                // as code 24 with an empty argument.
                int colon = command.indexOf(':');
                if (colon > 0) {
                    System.out.println("> " + command);
                    JniHelper.showTipDialog(command.substring(colon + 1), command.substring(0, colon).trim());
                    // Each command gets 1.5 seconds for its looper tasks and app threads before
                    // the next one.
                    Game.run(1500);
                }
            }
            printScreen(activity);
        } finally {
            server.stop();
            if (web != null) {
                web.stop();
            }
        }
    }

    /**
     * Prints the visible views, the showing dialog, the latest toast and the started activity,
     * then the recorder, tags, events, orders and native calls, each only when present.
     */
    private static void printScreen(shoubuliao activity) {
        System.out.println("=== screen");
        printViews(activity.getWindow().getDecorView());
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle()
                    + (dialog instanceof AlertDialog ? " / " + shadowOf((AlertDialog) dialog).getMessage() : ""));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The activity's own started intent is checked first, then the application's.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (started != null) {
            System.out.println("activity started: " + started);
        }
        // The recorder's microphone and player are private fields, read by reflection.
        MediaRecorder microphone = ReflectionHelpers.getField(shoubuliao.recorder, "mRecorder");
        if (microphone != null) {
            System.out.println("microphone: recording into " + shadowOf(microphone).getOutputPath());
        }
        MediaPlayer speaker = ReflectionHelpers.getField(shoubuliao.recorder, "mPlayer");
        if (speaker != null) {
            System.out.println("speaker: " + shadowOf(speaker).getState());
        }
        if (!PushManager.getTags().isEmpty()) {
            System.out.println("push tags: " + PushManager.getTags());
        }
        if (!StatService.getEvents().isEmpty()) {
            System.out.println("statistics events: " + StatService.getEvents());
        }
        for (DkPlatform.Order order : DkPlatform.getInstance().getOrders()) {
            System.out.println("DK order: " + order.amount + " " + order.coinName + " at " + order.exchangeRatio
                    + ", serial " + order.serial + ", " + order.extraInfo);
        }
        for (String call : ShadowGame.calls) {
            System.out.println("to the game: " + call);
        }
    }

    /**
     * A hidden view hides its whole subtree, so the walk stops there.
     */
    private static void printViews(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            // The web view's URL is unescaped so that the chat page's script text prints readably.
            System.out.println("WebView: " + Game.unescape(shadowOf((WebView) view).getLastLoadedUrl()));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i));
            }
        } else {
            // Leaf views print their class name, plus their text when they are TextViews.
            String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
            System.out.println(view.getClass().getSimpleName() + text);
        }
    }
}
