package com.cylatec.mv.modules.data.remote.http.download;

import com.cylatec.mv.utils.LogUtils;

import java.io.IOException;

import okhttp3.af;
import okhttp3.y;

/**
 * Wraps every response so its body reports download progress as it is read.
 */
public class DownloadProgressInterceptor implements y {

    private DownloadProgressListener listener = null;

    public DownloadProgressInterceptor(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public af intercept(a chain) throws IOException {
        LogUtils.d("OkHttpLogInfo", "DownloadProgressInterceptor, intercept");
        // The request goes on unchanged; only the response body is swapped afterwards.
        af originalResponse = chain.d(chain.request());
        // Headers and status are kept; only the body is replaced, and a null listener makes it
        // post progress events instead.
        return originalResponse.vo().a(new DownloadProgressResponseBody(originalResponse.vq(), listener))
                .vy();
    }
}
