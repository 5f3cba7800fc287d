/*
 * Drives the app's download paths end to end: resource zips fetched in byte ranges and unzipped,
 * the mobile-data prompt, the choices read from dl.info, the installer package, activity images
 * and unreachable hosts. setUp rebuilds a served folder holding a three-entry zip, a 3000-byte
 * package and a real PNG, serves it through RangeServer, then launches the activity. Each test
 * sends a numbered command and waits on ShadowGame.calls or on files under Game.ALBUM. Uncaught
 * exceptions from the app's own threads are gathered and checked in tearDown, so a crash off the
 * test thread still fails the test.
 */
package com.obdetra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Root of the served folder; it is deleted and rebuilt in every setUp, so no test sees
     * another's files.
     */
    private static final File WWW = new File("target/www").getAbsoluteFile();
    /**
     * Filled from any thread by the default handler set in setUp.
     */
    private final List<Throwable> crashes = new ArrayList<Throwable>();
    private Thread.UncaughtExceptionHandler handler;
    private RangeServer web;
    private File zip;

    @Before
    public void setUp() throws Exception {
        // Kept so that tearDown can restore the handler used by later test classes.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Storage goes before launch: Game.launch waits for the recordvoice folder only when
        // storage is mounted.
        Game.mountStorage();
        Game.network("WIFI");
        Game.delete(WWW);
        new File(WWW, "apk").mkdirs();
        zip = new File(WWW, "update.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Three entries in all, a folder and two files, which is what the "3/3" in
            // waitForUnzip counts.
            out.putNextEntry(new ZipEntry("ui/"));
            out.putNextEntry(new ZipEntry("ui/a.txt"));
            out.write(new byte[5000]);
            out.putNextEntry(new ZipEntry("ui/b.txt"));
            out.write("b".getBytes());
        }
        Files.write(new File(WWW, "apk/game.apk").toPath(), new byte[3000]);
        // A real PNG, so the image command has bytes that decode.
        Files.copy(new File("src/main/res/drawable/f001.png").toPath(), new File(WWW, "act.png").toPath());
        // Port 0 lets the system pick a free port; web.url reads it back.
        web = new RangeServer(WWW, 0);
        Game.launch();
    }

    @After
    public void tearDown() {
        web.stop();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Comparing with an empty list, not only the size, makes a failure print the exceptions
        // themselves.
        assertEquals(Arrays.asList(), crashes);
    }

    /**
     * Writes dl.info as the game's native side would, which decides what command 8 does.
     */
    private static void dlInfo(String text) throws Exception {
        Files.write(new File(Game.ALBUM, "dl.info").toPath(), text.getBytes());
    }

    /**
     * Type 1 with 3 of 3 marks the end of unzipping; the two file checks then prove the 5000 zero
     * bytes and the "b" were written in full.
     */
    private void waitForUnzip() throws Exception {
        Game.waitFor(() -> ShadowGame.calls.contains("getdownloadRate 3/3 1"));
        assertEquals(5000, new File(Game.ALBUM, "ui/a.txt").length());
        assertEquals("b", new String(Files.readAllBytes(new File(Game.ALBUM, "ui/b.txt").toPath())));
    }

    @Test
    public void resourceUpdateOnWifiDownloadsInThreeRangesThenUnzips() throws Exception {
        dlInfo("0");
        Game.send(8, web.url("update.zip"));
        waitForUnzip();
        // On Wi-Fi the zip is fetched as three Range requests, each recorded by the server.
        assertEquals(3, web.ranges.size());
        long size = zip.length();
        // Type 0 is download progress; it must reach the zip's full byte count, e.g.
        // "getdownloadRate 312/312 0" for a 312-byte zip.
        assertTrue(ShadowGame.calls.contains("getdownloadRate " + size + "/" + size + " 0"));
        // The downloaded zip on the SD card is deleted once it has been unzipped.
        Game.waitFor(() -> !new File(Game.SDCARD, "update.zip").exists());
    }

    @Test
    public void resourceUpdateOnMobileDataAsksFirst() throws Exception {
        // Over mobile data nothing is fetched until the player accepts the prompt.
        Game.network("MOBILE");
        dlInfo("0");
        Game.send(8, web.url("update.zip"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统提示", shadowOf(dialog).getTitle().toString());
        assertEquals("游戏有更新，建议在wifi下更新", shadowOf(dialog).getMessage().toString());
        assertTrue(web.ranges.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForUnzip();
    }

    @Test
    public void resourceCommandFollowsDlInfo() throws Exception {
        // With an empty dl.info, command 8 neither downloads nor reports progress.
        dlInfo("");
        Game.send(8, web.url("update.zip"));
        Game.run(700);
        assertTrue(web.ranges.isEmpty());
        assertTrue(ShadowGame.calls.isEmpty());

        // With dl.info "1" the zip already on the SD card is unzipped, with no download.
        Files.copy(zip.toPath(), new File(Game.SDCARD, "update.zip").toPath());
        dlInfo("1");
        Game.send(8, web.url("update.zip"));
        waitForUnzip();
        Game.waitFor(() -> !new File(Game.SDCARD, "update.zip").exists());

        // With "4" the bundled resources are unzipped instead (res/welcome.txt), again with no
        // request to the server.
        dlInfo("4");
        Game.send(8, web.url("update.zip"));
        Game.waitFor(() -> new File(Game.ALBUM, "res/welcome.txt").isFile());
        assertTrue(web.ranges.isEmpty());
    }

    /**
     * Under ALBUM, the entry "../outside.txt" would resolve to SDCARD/outside.txt; that file must
     * not appear.
     */
    @Test
    public void resourceZipEntriesStayInTheGameFolder() throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(Game.SDCARD, "update.zip")))) {
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("x".getBytes());
        }
        dlInfo("1");
        Game.send(8, web.url("update.zip"));
        Game.run(700);
        assertFalse(new File(Game.SDCARD, "outside.txt").exists());
    }

    @Test
    public void appUpdateDownloadsTheApkThenStartsTheInstaller() throws Exception {
        // A folder's URL: the file's name comes from Content-Disposition.
        Game.send(9, web.url("apk/"));
        File apk = new File(Game.SDCARD, "game.apk");
        // The installer is started from a download thread, so the test polls for it.
        Game.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals(3000, apk.length());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void activityImageIsFetchedOnceAndSaved() throws Exception {
        // gone.png does not exist, so the server answers 404 and the game gets no imagedata call.
        Game.send(14, "{\"name\":\"gone.png\",\"downUrl\":\"" + web.url("gone.png") + "\"}");
        // Bytes that are no image reach the game but are not saved.
        Game.send(14, "{\"name\":\"game.apk\",\"downUrl\":\"" + web.url("apk/game.apk") + "\"}");
        File saved = new File(Game.ALBUM, "maintk/act.png");
        String image = "{\"name\":\"act.png\",\"downUrl\":\"" + web.url("act.png") + "\"}";
        Game.send(14, image);
        // Exactly two calls: the 3000 bytes of the package, then the PNG's length; gone.png added
        // none.
        assertEquals(Arrays.asList("imagedata 3000", "imagedata " + new File(WWW, "act.png").length()), ShadowGame.calls);
        Game.waitFor(() -> saved.length() > 0);

        // Sending the saved image again adds no call, and maintk holds only act.png, so the bytes
        // that were not an image were not stored.
        Game.send(14, image);
        Game.run(300);
        assertEquals(2, ShadowGame.calls.size());
        assertEquals(Arrays.asList("act.png"), Arrays.asList(saved.getParentFile().list()));
    }

    @Test
    public void unreachableDownloadDoesNotCrashTheGame() throws Exception {
        dlInfo("0");
        // Nothing listens on port 1, so both connections fail at once.
        Game.send(8, "http://127.0.0.1:1/update.zip");
        Game.send(9, "http://127.0.0.1:1/game.apk");
        Game.run(1000);
        assertTrue(ShadowGame.calls.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
