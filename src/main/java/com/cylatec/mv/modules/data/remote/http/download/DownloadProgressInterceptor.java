/*
 * OkHttp interceptor that lets each request proceed unchanged, then swaps the response body for a
 * DownloadProgressResponseBody carrying this listener; with a null listener, progress goes to
 * EventBus.
 */
package com.cylatec.mv.modules.data.remote.http.download;

import com.cylatec.mv.utils.LogUtils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;

public class DownloadProgressInterceptor implements Interceptor {

    private DownloadProgressListener listener = null;

    public DownloadProgressInterceptor(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.d("OkHttpLogInfo", "DownloadProgressInterceptor, intercept");
        Response originalResponse = chain.proceed(chain.request());
        // Progress is reported later, as the caller reads the wrapped body, not while intercept
        // runs; newBuilder keeps the original status and headers.
        return originalResponse.newBuilder().body(new DownloadProgressResponseBody(originalResponse.body(), listener))
                .build();
    }
}
