/*
 * Wraps an OkHttp response body so that every read through its source reports download progress.
 * Content type and length are taken from the wrapped body. source() builds one buffered, counting
 * source that keeps a running byte total. After each read the total goes either to the listener
 * given at construction or, when that listener is null, to the default EventBus as a
 * DownloadProgressItem with a whole-number percentage.
 */
package com.cylatec.mv.modules.data.remote.http.download;

import java.io.IOException;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.EventBus;

public class DownloadProgressResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private DownloadProgressListener progressListener;
    private BufferedSource bufferedSource;

    public DownloadProgressResponseBody(ResponseBody responseBody, DownloadProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built on first call and cached, so later calls return the same source: the running total
        // carries on and the underlying stream is wrapped only once.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                if (progressListener != null) {
                    // done is true on a read that returns -1 (end of stream); contentLength can be
                    // -1 when the length is unknown.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }else{
                    long totalFileSize = responseBody.contentLength();
                    DownloadProgressItem progressItem = new DownloadProgressItem();
                    progressItem.setTotalFileSize(totalFileSize);
                    progressItem.setCurrentFileSize(totalBytesRead);
                    // Example: 500 of 2000 bytes gives 100*500/2000 = 25. A length of 0 or -1
                    // gives 0 instead of dividing. The multiply comes first, in long, so the
                    // integer division does not drop the value to 0.
                    int progress = totalFileSize > 0 ? (int) (100 * totalBytesRead / totalFileSize) : 0;
                    progressItem.setProgress(progress);
                    EventBus.getDefault().post(progressItem);
                }
                return bytesRead;
            }
        };
    }
}
