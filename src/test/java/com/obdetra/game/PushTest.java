package com.obdetra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.obdetra.shoubuliao.shoubuliao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Robolectric's application for this test, which receives the broadcasts and records the
     * activities they start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<shoubuliao> controller;
    private shoubuliao game;

    @Before
    public void setUp() throws Exception {
        // The platforms keep their sign-in, orders and tags in static state, so they are reset
        // before each launch.
        DkPlatform.getInstance().signOut();
        DkPlatform.getInstance().getOrders().clear();
        PushManager.getTags().clear();
        Game.mountStorage();
        controller = Game.launch();
        game = controller.get();
    }

    /** A push broadcast as the push service sends it; what the receiver starts reaches the running game. */
    private Intent push(Intent broadcast) {
        app.sendBroadcast(broadcast);
        Game.idle();
        // Returns the started intent even when it targets another activity, so tests can check the
        // receiver's own response intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null && game.getClass().getName().equals(started.getComponent().getClassName())) {
            controller.newIntent(started);
            Game.idle();
        }
        return started;
    }

    /**
     * The error code goes in as an int extra and the content as UTF-8 bytes, the form the receiver
     * parses.
     */
    private Intent bind(int errorCode, String content) {
        return push(new Intent("com.baidu.android.pushservice.action.RECEIVE")
                .putExtra("method", "method_bind").putExtra("error_msg", errorCode)
                .putExtra("content", content.getBytes()));
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void messageReachesTheGameIndentedWhenJson() throws Exception {
        push(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "{\"title\":\"hi\"}"));
        // A JSON message is shown indented by four spaces after a tab; plain text is shown as it
        // is.
        assertEquals("Receive message from server:\n\t" + new JSONObject("{\"title\":\"hi\"}").toString(4), dialogMessage());
        push(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "plain news"));
        assertEquals("Receive message from server:\n\tplain news", dialogMessage());
    }

    @Test
    public void bindResponseKeepsTheUserAndSaysHowItWent() {
        // On code 0 the response_params are kept: user_id goes to the activity's baidu_userid, and
        // all three values go to the default preferences.
        bind(0, "{\"response_params\":{\"appid\":\"a1\",\"channel_id\":\"c1\",\"user_id\":\"u1\"}}");
        assertEquals("u1", ReflectionHelpers.getField(game, "baidu_userid"));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("a1", preferences.getString("appid", null));
        assertEquals("c1", preferences.getString("channel_id", null));
        assertEquals("u1", preferences.getString("user_id", null));
        assertEquals("Bind Success", ShadowToast.getTextOfLatestToast());

        // A nonzero code gives the failure toast with the code, here 30607.
        bind(30607, "{}");
        assertEquals("Bind Fail, Error Code: 30607", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindContentWithoutParamsIsOnlyLogged() {
        // Content without response_params starts only the bccsclient response activity, and no
        // user id is kept.
        Intent response = bind(30607, "{\"request_id\":\"r1\"}");
        assertEquals("bccsclient.action.RESPONSE", response.getAction());
        assertNull(ReflectionHelpers.getField(game, "baidu_userid"));
    }

    @Test
    public void notificationClickReopensTheGame() {
        // Clicking a notification starts the game's activity with the notification's title and
        // content as extras.
        Intent reopen = push(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
                .putExtra("notification_title", "活动").putExtra("notification_content", "双倍经验"));
        assertEquals(game.getClass().getName(), reopen.getComponent().getClassName());
        assertEquals("活动", reopen.getStringExtra("notification_title"));
        assertEquals("双倍经验", reopen.getStringExtra("notification_content"));
    }

    @Test
    public void commands17To19KeepTheUserSetTagsAndRecordEvents() {
        // Command 17 keeps the push user id, 18 splits its comma list into tags and 19 records a
        // statistics event.
        Game.send(17, "u9");
        assertEquals("u9", ReflectionHelpers.getField(game, "baidu_userid"));
        Game.send(18, "a,b,c");
        assertEquals(new ArrayList<String>(Arrays.asList("a", "b", "c")), new ArrayList<String>(PushManager.getTags()));
        // delUserTag takes the same comma form and removes only the listed tags, leaving "c".
        game.delUserTag("a,b");
        assertEquals(new ArrayList<String>(Arrays.asList("c")), new ArrayList<String>(PushManager.getTags()));
        Game.send(19, "level_up");
        assertEquals("level_up", StatService.getEvents().get(StatService.getEvents().size() - 1));
    }

    @Test
    public void signInRegistersTheAccountWithTheGame() {
        // With no DK account signed in, sign-in reports a cancel and nothing reaches the game.
        Game.send(4, "");
        assertEquals("用户取消登录", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowGame.calls.isEmpty());

        DkPlatform.getInstance().signIn("1001");
        Game.send(17, "u9");
        Game.send(4, "");
        // The call carries the user id from command 17 as JSON, the DK uid prefixed with "DK-" as
        // OpenId, and the album path with a trailing slash.
        assertEquals(Arrays.asList("register {\"user_id\":\"u9\"} {\"OpenKey\":\"\",\"OpenId\":\"DK-1001\"} "
                + Game.ALBUM.getPath() + "/"), ShadowGame.calls);
    }

    @Test
    public void rechargeOrdersCrystalsForEachTag() {
        DkPlatform.getInstance().signIn("1001");
        // The room from command 26 is joined with the DK open id in each order's extra info, e.g.
        // "room1|DK-1001".
        Game.send(26, "room1");
        Game.send(4, "");
        List<Integer> amounts = new ArrayList<Integer>();
        // Recharge tags 1 to 7 map to 10, 20, 50, 100, 200, 500 and 650 crystals, as the final
        // assert shows.
        for (int tag = 1; tag <= 7; tag++) {
            Game.send(10, String.valueOf(tag));
        }
        for (DkPlatform.Order order : DkPlatform.getInstance().getOrders()) {
            amounts.add(order.amount);
            assertEquals(1, order.exchangeRatio);
            assertEquals("水晶", order.coinName);
            // Each serial is 32 lowercase hex digits; the message shows the serial if it does not
            // match.
            assertTrue(order.serial, order.serial.matches("[0-9a-f]{32}"));
            assertEquals("room1|DK-1001", order.extraInfo);
        }
        assertEquals(Arrays.asList(10, 20, 50, 100, 200, 500, 650), amounts);
    }

    @Test
    public void startUpHandsItsSettingsToThePlatformsAndLogoutExits() {
        // The settings that start-up passed to the push service and the DK platform.
        assertEquals("YOUR_PUSH_API_KEY", PushManager.getApiKey());
        assertEquals(Notification.FLAG_AUTO_CANCEL, PushManager.getNotificationBuilder().getNotificationFlags());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
                PushManager.getNotificationBuilder().getNotificationDefaults());
        assertEquals(DkPlatformSettings.GameCategory.ONLINE_Game, DkPlatform.getInstance().getSettings().getGameCategory());
        assertEquals(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE, DkPlatform.getInstance().getScreenOrientation());

        // Signing out of DK makes the activity call exitApp.
        DkPlatform.getInstance().signIn("1001");
        DkPlatform.getInstance().signOut();
        assertEquals(Arrays.asList("exitApp"), ShadowGame.calls);
    }
}
