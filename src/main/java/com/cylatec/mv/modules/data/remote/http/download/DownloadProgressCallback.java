/*
 * Receives one DownloadProgressItem progress snapshot per notification.
 */
package com.cylatec.mv.modules.data.remote.http.download;

public interface DownloadProgressCallback {

    void callback(DownloadProgressItem progressItem);
}
