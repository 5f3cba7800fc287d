/*
 * Holds at most one MediaRecorder and one MediaPlayer. Every start first stops and releases the
 * previous one. When setup fails, the error is logged and the half-built object is released. The
 * worldhorn, npctalk and URL variants go through the same two objects, so they also replace one
 * another.
 */
package com.obdetra.shoubuliao;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * Records voice messages from the microphone into a file and plays voice messages, local files or
 * URLs. One recording and one playback at a time; a new one stops the last.
 */
public class Recorder {
	private static final String TAG = "Recorder";
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;

	public void startRecording(Context context, String path) {
		stopRecorder();
		// Creates missing parent folders so that setOutputFile has a place to write; a bare file
		// name has no parent and is left as it is.
		File folder = new File(path).getParentFile();
		if (folder != null) {
			folder.mkdirs();
		}
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, then format, encoder and output file, then
			// prepare and start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e(TAG, "cannot record into " + path, e);
			stopRecorder();
		}
	}

	public void stopRecording(Context context, String msg, String path) {
		stopRecorder();
	}

	public void startPlay(Context context, String path, String room) {
		play(path);
	}

	public void startPlay_npctalk(Context context, String path) {
		play(path);
	}

	public void playUrlMusic(String url, String room) {
		play(url);
	}

	public void startRecordingworldhorn(Context context, String path) {
		startRecording(context, path);
	}

	public void stopRecordingworldhorn(Context context, String msg, String path) {
		stopRecording(context, msg, path);
	}

	public void playUrlMusicworldhorn(String url, String room) {
		playUrlMusic(url, room);
	}

	/**
	 * Stops both recording and playback and leaves no media object held.
	 */
	public void onInitRecoder(String id) {
		stopRecorder();
		stopPlayer();
	}

	private void play(String source) {
		stopPlayer();
		mPlayer = new MediaPlayer();
		try {
			// setDataSource accepts either a path or a URL string, so local files and remote
			// sources share this method; prepare() is synchronous and blocks until the source is
			// ready.
			mPlayer.setDataSource(source);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + source, e);
			stopPlayer();
		}
	}

	private void stopRecorder() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// Nothing was recorded yet; the recorder is released all the same.
		}
		mRecorder.release();
		mRecorder = null;
	}

	private void stopPlayer() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.release();
		mPlayer = null;
	}
}
