/*
 * Checks what the launcher activity shows and creates at start-up and how it handles the back key
 * and the view commands 3, 11 to 13 and 15. Each test mounts fresh storage, then changes storage
 * or network before Game.launch where a start-up branch depends on them. Dialogs are read from
 * Robolectric's latest AlertDialog, and native calls from ShadowGame.calls.
 */
package com.obdetra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obdetra.shoubuliao.shoubuliao;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void mount() {
        Game.mountStorage();
    }

    /**
     * Fails unless the latest dialog is still showing with exactly this title and message.
     */
    private static void assertDialog(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void startUpMakesTheGameFoldersWithoutADialog() throws Exception {
        Game.launch();
        // Start-up writes dl.info and makes the maintk and recordvoice folders under the album.
        assertTrue(new File(Game.ALBUM, "dl.info").isFile());
        assertTrue(new File(Game.ALBUM, "maintk").isDirectory());
        assertTrue(new File(Game.ALBUM, "recordvoice").isDirectory());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startUpWithoutStorageSaysSo() throws Exception {
        // Set after mountStorage and before launch; because storage is not mounted, launch does
        // not wait for the recordvoice folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Game.launch();
        assertDialog("系统提示", "内存空间不足！");
    }

    @Test
    public void startUpOfflineAsksForANetwork() throws Exception {
        // With no network, neither Wi-Fi nor mobile is connected and there is no active network.
        Game.network(null);
        Game.launch();
        assertDialog("系统提示", "请检查你的网络连接哦，亲！");
    }

    @Test
    public void backKeyAsksBeforeLeavingTheGame() throws Exception {
        shoubuliao activity = Game.launch().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertDialog("系统提示", "确定要退出吗");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog; exitApp must not reach the game.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowGame.calls.contains("exitApp"));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back press opens a new dialog, and its positive button calls exitApp.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertTrue(ShadowGame.calls.contains("exitApp"));
    }

    @Test
    public void command15ShowsTheNetworkErrorDialog() throws Exception {
        Game.launch();
        Game.send(15, "");
        assertDialog("金教授说", "傻帽！你的网络掉厕所里了！");
    }

    @Test
    public void commands11To13ShowLoadAndRemoveAWebView() throws Exception {
        shoubuliao activity = Game.launch().get();
        // The JSON gives the page's rectangle: the x and y points become the left and top margins,
        // and the width and height the layout size.
        Game.send(11, "{\"xpoint\":10,\"ypoint\":20,\"width\":300,\"height\":200}");
        // The page is reached through the activity's private field, read by reflection.
        WebView page = ReflectionHelpers.getField(activity, "m_webView");
        assertTrue(page.isShown());
        LinearLayout.LayoutParams rect = (LinearLayout.LayoutParams) page.getLayoutParams();
        assertEquals(10, rect.leftMargin);
        assertEquals(20, rect.topMargin);
        assertEquals(300, rect.width);
        assertEquals(200, rect.height);

        Game.send(12, "http://127.0.0.1/activity.html");
        assertEquals("http://127.0.0.1/activity.html", shadowOf(page).getLastLoadedUrl());
        // The page's script reaches test_showTips and none of the activity's other methods.
        Object bridge = shadowOf(page).getJavascriptInterface("pShoubuniao");
        // Methods from Object and the "$$robo$" methods that Robolectric adds are filtered out, so
        // the list holds only what the page's script can reach.
        assertEquals(Arrays.asList("test_showTips"), Arrays.stream(bridge.getClass().getMethods())
                .filter(m -> m.getDeclaringClass() != Object.class && !m.getName().startsWith("$$robo$"))
                .map(Method::getName).collect(Collectors.toList()));
        ReflectionHelpers.callInstanceMethod(bridge, "test_showTips");
        assertDialog("金教授说", "傻帽！你的网络掉厕所里了！");

        // Command 13 detaches the page from its parent and destroys it.
        Game.send(13, "");
        assertNull(page.getParent());
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void command3UnzipsTheBundledResources() throws Exception {
        Game.launch();
        Game.send(3, "");
        File welcome = new File(Game.ALBUM, "res/welcome.txt");
        // The unzip of the bundle ends with a type 1 progress call at 3 of 3, as in the downloaded
        // case.
        Game.waitFor(() -> ShadowGame.calls.contains("getdownloadRate 3/3 1"));
        assertTrue(new File(Game.ALBUM, "res/version.txt").isFile());
        // Decoded as UTF-8 because the text is Chinese.
        assertEquals("欢迎进入兽不了世界\n", new String(Files.readAllBytes(welcome.toPath()), "UTF-8"));
    }
}
