/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause. The preview starts only once both the camera and the surface exist, from whichever of
 * onResume or surfaceCreated comes second. Each preview frame is decoded from its luminance plane.
 * The first decoded text detaches the frame callback, beeps, shows a toast and returns the text
 * with RESULT_OK.
 */
package com.obdetra.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obdetra.shoubuliaoDK.R;

import java.io.IOException;

/**
 * The QR scan screen: the back camera previews under the viewfinder and each preview frame is
 * decoded; the first text found beeps, shows, becomes the result (extra "result") and ends the
 * screen.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	private final QRCodeReader reader = new QRCodeReader();
	private Camera camera = null;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by the surface callbacks; it lets onResume start the preview when the surface already
	 * exists, for example after a pause.
	 */
	private boolean hasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The frame callback is cleared before release so that no frame reaches onPreviewFrame
			// after the camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			Log.e(TAG, "cannot preview", e);
			return;
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole preview as the scan area; the first width×height bytes of an NV21 frame
		// are the luminance that the reader needs.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		String text;
		try {
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// No code in this frame: keep scanning.
			return;
		} finally {
			// Runs whether or not decoding succeeds, so the reader carries no state from this
			// frame into the next.
			reader.reset();
		}
		// Detaching first stops later frames from being decoded again and finishing the screen
		// twice.
		camera.setPreviewCallback(null);
		beep();
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}

	private void beep() {
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player == null) {
			return;
		}
		// Each beep creates its own player, which is released when playback completes.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
