/*
 * Robolectric tests of the game's chat against a ChatServer started for each test. The game is
 * driven by numbered commands, and a second socket.io client plays another player in the room.
 * Results are read from the chat WebView's last loaded javascript URL, from the game's views and
 * from the server's room membership. Commands used here: 26 then 22 give the room and the name and
 * connect, 23 hides the chat line, and 24 and 25 show and hide the chat panel.
 */
package com.obdetra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obdetra.chat.ChatServer;
import com.obdetra.shoubuliao.Constant;
import com.obdetra.shoubuliao.shoubuliao;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The system line the game posts once connected; its presence on the page marks a finished
     * join.
     */
    private static final String CONNECTED = "已连接,可以开始聊天了!";
    /**
     * Not final, because the reconnect test replaces it with a fresh server.
     */
    private ChatServer server = new ChatServer();
    private ActivityController<shoubuliao> controller;
    private shoubuliao game;
    private Socket peer;
    /**
     * Messages the peer hears, handed from the socket's thread to the test through a blocking
     * queue.
     */
    private final BlockingQueue<JSONObject> peerReceived = new LinkedBlockingQueue<JSONObject>();

    @Before
    public void setUp() throws Exception {
        Game.mountStorage();
        server.start();
        controller = Game.launch();
        game = controller.get();
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.close();
        }
        server.stop();
    }

    /** Another player, in the room under the name, who hears the room's messages. */
    private void peer(String user, String room) throws Exception {
        peer = IO.socket(Constant.chat_server);
        peer.on("user message", args -> peerReceived.add((JSONObject) args[0]));
        peer.connect();
        peer.emit("join", new JSONObject().put("user", user).put("room", room));
        // Waiting until the server lists the peer keeps later emits from racing the join.
        Game.waitFor(() -> server.usersIn(room).contains(user));
    }

    private void joinAsJack() throws Exception {
        Game.send(26, "room1");
        Game.send(22, "jack");
        // Waiting on both the page and the server makes sure jack is in room1 before any peer
        // talks.
        waitForPage("'系统','" + CONNECTED);
        Game.waitFor(() -> server.usersIn("room1").contains("jack"));
    }

    private String page() {
        WebView page = ReflectionHelpers.getField(game, "chat_wv_webview");
        // Messages reach the page as javascript: calls to insertMessage, so the last loaded URL,
        // unescaped, shows what was inserted.
        return Game.unescape(shadowOf(page).getLastLoadedUrl());
    }

    private void waitForPage(String text) throws Exception {
        Game.waitFor(() -> page().contains(text));
    }

    private View view(String field) {
        return ReflectionHelpers.getField(game, field);
    }

    private void send(String text) {
        ((EditText) view("sendMsg")).append(text);
        view("sendBtn").performClick();
        Game.idle();
    }

    @Test
    public void roomAndNameConnectTheChatLineAndCommandsToggleLineAndPanel() throws Exception {
        joinAsJack();
        assertTrue(view("chat_txtview").isShown());
        Game.send(23, "");
        assertFalse(view("chat_txtview").isShown());

        String[] panel = {"chat_wv_webview", "sendMsg", "faceBtn", "sendBtn"};
        Game.send(24, "");
        for (String part : panel) {
            assertTrue(part, view(part).isShown());
        }
        Game.send(25, "");
        for (String part : panel) {
            assertFalse(part, view(part).isShown());
        }
    }

    @Test
    public void messageFromTheRoomReachesThePageAndTheChatLine() throws Exception {
        joinAsJack();
        peer("tom", "room1");
        peer.emit("user message", "hello");
        // The page gets the peer's text with a leading space, while the chat line shows it as
        // "user: text".
        waitForPage("insertMessage('tom',' hello',true,false,false)");
        assertEquals("tom: hello", ((TextView) view("chat_txtview")).getText().toString());
    }

    @Test
    public void sendGoesToTheRoomWithFacesAsImages() throws Exception {
        joinAsJack();
        peer("tom", "room1");
        Game.send(24, "");
        ((EditText) view("sendMsg")).append("hi");
        view("faceBtn").performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        GridView faces = (GridView) shadowOf(picker).getView();
        // The picker offers 107 faces; clicking position 7 inserts the token {-[face007]-}, which
        // the input shows as one ImageSpan.
        assertEquals(107, faces.getAdapter().getCount());
        shadowOf(faces).performItemClick(7);
        EditText input = (EditText) view("sendMsg");
        assertEquals("hi{-[face007]-}", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

        view("sendBtn").performClick();
        Game.idle();
        // On sending, each face token becomes an img tag for the asset image with the same number,
        // so face007 becomes images/f007.png.
        String sent = "hi<img src=\"file:///android_asset/images/f007.png\"/>";
        JSONObject heard = peerReceived.poll(10, TimeUnit.SECONDS);
        assertEquals("jack", heard.getString("user"));
        assertEquals(sent, heard.getString("message"));
        // The sender's own message appears under 我, with flags that differ from a received
        // message's.
        waitForPage("insertMessage('我','" + sent + "',true,true,false)");
        assertEquals("", input.getText().toString());

        // An empty send must put nothing in the queue, so the next message heard is "again".
        send("");
        send("again");
        assertEquals("again", peerReceived.poll(10, TimeUnit.SECONDS).getString("message"));
    }

    @Test
    public void pageInterfaceSendsTheSameWay() throws Exception {
        joinAsJack();
        peer("tom", "room1");
        WebView page = ReflectionHelpers.getField(game, "chat_wv_webview");
        Object pageInterface = shadowOf(page).getJavascriptInterface("JSInterface");
        // The page's JSInterface.sendMessage must apply the same face conversion and room delivery
        // as the send button.
        ReflectionHelpers.callInstanceMethod(pageInterface, "sendMessage",
                ReflectionHelpers.ClassParameter.from(String.class, "yo{-[face010]-}"),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        String sent = "yo<img src=\"file:///android_asset/images/f010.png\"/>";
        assertEquals(sent, peerReceived.poll(10, TimeUnit.SECONDS).getString("message"));
        waitForPage("insertMessage('我','" + sent + "',true,true,false)");
    }

    @Test
    public void sendWithoutAConnectionSaysItIsReconnecting() throws Exception {
        Game.send(24, "");
        send("hi");
        // Without a join, a send shows the reconnecting notice on the page.
        assertTrue(page().startsWith("javascript:insertMessage('我','与服务器断开连接,正在重新连接..."));
    }

    private void sysfeed(String feed) throws Exception {
        // The feed travels as a JSON string inside "message", so the game parses its fields.
        peer.emit("sysfeed", new JSONObject().put("message", feed));
    }

    @Test
    public void sysfeedForThisRoomFillsItsTemplateAndTicksInTheFeed() throws Exception {
        joinAsJack();
        peer("tom", "room1");
        // jack is in room1, so this room2 feed must be ignored; the later check is that "Ann"
        // never appears.
        sysfeed("{\"room\":\"room2\",\"type\":1,\"no\":13,\"a1\":\"Ann\"}");
        // Type 2 with no 4 fills a template with a1 and a2 in coloured spans; type 99 shows a99's
        // text directly.
        sysfeed("{\"room\":\"room1\",\"type\":2,\"no\":4,\"a1\":\"Tom\",\"a2\":\"Dragon\"}");
        waitForPage("insertMessage('系统','玩家<span><font color=\"#FF00FF\">Tom</font></span>抽到了传说级小伙伴"
                + "<span><font color=\"#FF00FF\">Dragon</font></span>，这是走了狗屎运吗?");
        sysfeed("{\"room\":\"room1\",\"type\":99,\"a99\":\"维护通知\"}");
        waitForPage("insertMessage('系统','维护通知<img");
        assertFalse(page().contains("Ann"));

        // The ticker shows the queued lines one at a time, then stops.
        TextView ticker = (TextView) view("feed_txtview");
        // The connected notice shows first, since it was queued on joining.
        Game.waitFor(() -> ticker.isShown() && ticker.getText().toString().contains(CONNECTED));
        Game.waitFor(() -> ticker.getText().toString().contains("玩家Tom抽到了传说级小伙伴Dragon"));
        Game.waitFor(() -> ticker.getText().toString().contains("维护通知"));
        Game.waitFor(() -> !ticker.isShown());
        // Once the queue has run out, the feed timer field is cleared.
        assertEquals(null, ReflectionHelpers.getField(game, "timerforfeed"));
    }

    @Test
    public void hornFeedGoesToTheGame() throws Exception {
        joinAsJack();
        peer("tom", "room1");
        // A type 98 feed reaches the game's addHorn unchanged, as ShadowGame records.
        String horn = "{\"room\":\"room1\",\"type\":98,\"a98\":\"tom: hi all\"}";
        sysfeed(horn);
        Game.waitFor(() -> ShadowGame.calls.contains("addHorn " + horn));
    }

    @Test
    public void failedConnectionIsTriedAgainAndClosingLeavesTheRoom() throws Exception {
        server.stop();
        Game.send(26, "room1");
        Game.send(22, "jack");
        // The first attempt fails while no server runs; a new server on the same address must then
        // receive the retried join.
        Game.run(300);
        server = new ChatServer();
        server.start();
        waitForPage("'系统','" + CONNECTED);
        Game.waitFor(() -> server.usersIn("room1").contains("jack"));

        // Pausing, stopping and destroying the game must leave the room and empty the server's
        // member list.
        controller.pause().stop().destroy();
        Game.waitFor(() -> server.usersIn("room1").isEmpty());
    }
}
