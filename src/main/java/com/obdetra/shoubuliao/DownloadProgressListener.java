/*
 * Callback that reports how much of a download has been received.
 */
package com.obdetra.shoubuliao;

public interface DownloadProgressListener {
    /**
     * 报告已接收的下载大小
     */
    public void onDownloadSize(int receivedSize);
}
