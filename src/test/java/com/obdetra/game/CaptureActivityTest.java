/*
 * Robolectric tests of the QR scan screen, reached the way the game reaches it. The game activity
 * is launched and command 16 is sent. The intent it starts is used to build CaptureActivity, and
 * the surface callbacks are then fired by hand. The tests cover the camera and preview wiring,
 * decoding a generated QR frame, cancel and pause, and the viewfinder's drawing.
 */
package com.obdetra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdetra.shoubuliaoDK.R;
import com.obdetra.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * Every MediaPlayer created during a test, collected by the shadow's create listener so that
     * the beep can be inspected.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private Intent intent;
    private ActivityController<CaptureActivity> controller;
    private CaptureActivity scan;
    private SurfaceView preview;

    @Before
    public void setUp() throws Exception {
        Game.mountStorage();
        // Registered before the scan screen exists, so the beep's player is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity game = Game.launch().get();
        Game.send(16, "");
        intent = shadowOf(game).getNextStartedActivity();
        // setup() runs create, start and resume, so the camera is already open when the surface
        // callbacks below fire.
        controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        scan = controller.get();
        preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        // The surface is made once the screen shows, as the device does.
        SurfaceHolder holder = preview.getHolder();
        // Firing surfaceCreated on each registered callback reaches CaptureActivity, which then
        // starts the preview because the camera is open.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private Camera camera() {
        // Read by reflection; it is null once onPause has released the camera.
        return ReflectionHelpers.getField(scan, "camera");
    }

    /** A preview frame (NV21) whose luminance shows text as a QR code, or a blank frame. */
    private byte[] frame(String text) throws Exception {
        Camera.Size size = camera().getParameters().getPreviewSize();
        // NV21 size is a full luminance plane plus a half-size chroma plane: 640×480 gives 307200
        // + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All white, so a null text gives a frame with nothing to decode.
        java.util.Arrays.fill(frame, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Only the luminance plane is written, with dark modules at 0 and the rest
                    // left at 255; the decoder reads only this plane.
                    frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }

    @Test
    public void command16OpensTheScanScreenPreviewingUnderTheViewfinder() {
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        // The no-argument Camera.open() in onResume is recorded as camera id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertSame(preview.getHolder(), shadowOf(camera()).getPreviewDisplay());
        ViewGroup screen = (ViewGroup) preview.getParent();
        // The viewfinder has a higher child index, so it is drawn after the preview and over it.
        assertTrue(screen.indexOfChild(scan.findViewById(R.id.viewfinder_view)) > screen.indexOfChild(preview));
    }

    @Test
    public void frameWithAQrCodeBeepsShowsAndReturnsItsText() throws Exception {
        // Registers the beep resource with the shadow media player so that MediaPlayer.create can
        // load and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(150, 0));
        // A blank frame must neither finish the screen nor create the beep player.
        shadowOf(camera()).invokePreviewCallback(frame(null));
        assertFalse(scan.isFinishing());
        assertTrue(players.isEmpty());

        shadowOf(camera()).invokePreviewCallback(frame("http://127.0.0.1/invite?code=42"));
        // players.get(0) is the beep, since no player is created before a code is found.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals("http://127.0.0.1/invite?code=42", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("http://127.0.0.1/invite?code=42", shadowOf(scan).getResultIntent().getStringExtra("result"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void cancelFinishesAndPauseReleasesTheCamera() {
        // The camera is taken before pausing, because onPause clears the field.
        Camera camera = camera();
        scan.findViewById(R.id.btn_cancel_scan).performClick();
        assertTrue(scan.isFinishing());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(camera());
    }

    /**
     * Native graphics mode is needed so that the bitmap holds the pixels actually drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewfinderMasksAroundTheFrameAndDrawsItsBorderAndLaser() {
        View viewfinder = scan.findViewById(R.id.viewfinder_view);
        int width = viewfinder.getWidth();
        int height = viewfinder.getHeight();
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        viewfinder.draw(new Canvas(screen));
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        Resources resources = scan.getResources();
        assertEquals(resources.getColor(R.color.viewfinder_mask), screen.getPixel(1, 1));
        assertEquals(resources.getColor(R.color.viewfinder_frame), screen.getPixel(left, height / 2));
        // The first laser is drawn at top + 4 + 5, because laserOffset advances by LASER_STEP
        // before drawing.
        assertEquals(resources.getColor(R.color.viewfinder_laser), screen.getPixel(width / 2, top + 4 + 5));
        // The middle of the frame is left unpainted (transparent, 0), so the preview shows
        // through.
        assertEquals(0, screen.getPixel(width / 2, height / 2));
    }
}
