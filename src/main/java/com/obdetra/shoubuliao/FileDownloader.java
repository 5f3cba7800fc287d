/*
 * Downloads one HTTP resource into saveDir by splitting it into byte ranges that are fetched in
 * parallel. The constructor makes a first request to learn the size and file name. download() then
 * presizes the file, starts one RangeThread per range and polls them every REPORT_INTERVAL ms. On
 * each poll it passes the shared byte counter to the listener, until every thread has ended or one
 * has stored an error.
 */
package com.obdetra.shoubuliao;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads one file into a folder in byte ranges, one thread each, and reports the running total.
 */
public class FileDownloader {
	private static final String TAG = "FileDownloader";
	private static final int REPORT_INTERVAL = 500;
	private final String downloadUrl;
	private final File saveDir;
	private final int threadNum;
	/**
	 * Stays 0 when the first request fails or answers other than 200, and is -1 when the server
	 * gives no length; download() refuses to start in either case.
	 */
	private int fileSize = 0;
	private String fileName;
	/**
	 * Each RangeThread adds to it as bytes land, and the polling loop reads it, hence atomic.
	 */
	private final AtomicInteger downloadSize = new AtomicInteger();

	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.threadNum = threadNum;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == 200) {
				fileSize = conn.getContentLength();
				fileName = shoubuliao.getFileName(downloadUrl, conn);
			}
			conn.disconnect();
		} catch (IOException e) {
			Log.e(TAG, "cannot reach " + downloadUrl, e);
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public int download(DownloadProgressListener listener) throws Exception {
		if (fileSize <= 0) {
			throw new IOException("no file to download at " + downloadUrl);
		}
		File saveFile = new File(saveDir, fileName);
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Presizing lets each thread seek to its own offset and write without waiting for the
		// ranges before it.
		file.setLength(fileSize);
		file.close();
		// Ceiling division: fileSize 1000 with threadNum 3 gives block 334 and the ranges 0-333,
		// 334-667 and 668-999, the last clipped by Math.min.
		int block = (fileSize + threadNum - 1) / threadNum;
		List<RangeThread> threads = new ArrayList<RangeThread>();
		for (int start = 0; start < fileSize; start += block) {
			RangeThread thread = new RangeThread(saveFile, start, Math.min(fileSize, start + block) - 1);
			threads.add(thread);
			thread.start();
		}
		int reported = 0;
		boolean finished = false;
		while (!finished) {
			Thread.sleep(REPORT_INTERVAL);
			finished = true;
			for (RangeThread thread : threads) {
				// A download is finished only when every thread has stopped; an error stored by
				// any range ends download() with that exception.
				finished &= !thread.isAlive();
				if (thread.error != null) {
					throw thread.error;
				}
			}
			// Only a new total is reported, so the last one reaches the listener once.
			int size = downloadSize.get();
			if (size != reported) {
				reported = size;
				listener.onDownloadSize(size);
			}
		}
		return reported;
	}

	private class RangeThread extends Thread {
		private final File saveFile;
		private final int start;
		private final int end;
		private volatile IOException error;

		RangeThread(File saveFile, int start, int end) {
			this.saveFile = saveFile;
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				InputStream in = conn.getInputStream();
				RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
				// Each thread opens its own file handle and seeks to its range start, so writes
				// from different threads land in separate regions; the Range header's end is
				// inclusive, matching the end computed in download().
				out.seek(start);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					downloadSize.addAndGet(len);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				Log.e(TAG, "range " + start + "-" + end + " of " + downloadUrl + " failed", e);
				error = e;
			}
		}
	}
}
