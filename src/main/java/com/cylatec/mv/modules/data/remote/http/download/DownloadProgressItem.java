/*
 * Holds one snapshot of a download: a progress value plus the total and downloaded sizes, each set
 * through a plain setter.
 */
package com.cylatec.mv.modules.data.remote.http.download;

/**
 * How far a download has come; also posted on EventBus.
 */
public class DownloadProgressItem {
    public int progress;
    public long totalFileSize;
    public long currentFileSize;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public void setCurrentFileSize(long currentFileSize) {
        this.currentFileSize = currentFileSize;
    }
}
