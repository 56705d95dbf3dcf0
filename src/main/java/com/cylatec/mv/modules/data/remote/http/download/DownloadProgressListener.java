/*
 * Receives the running byte count, the total length and an end-of-stream flag after each read.
 */
package com.cylatec.mv.modules.data.remote.http.download;

public interface DownloadProgressListener {

    void update(long bytesRead, long contentLength, boolean done);
}
