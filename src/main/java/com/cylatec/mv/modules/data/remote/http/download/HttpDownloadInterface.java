/*
 * Retrofit download service taking a full URL; @Streaming leaves the body unbuffered so the caller
 * reads it as a stream.
 */
package com.cylatec.mv.modules.data.remote.http.download;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface HttpDownloadInterface {

    /**
     * 文件下载
     *
     * @return 下载文件
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(
            @Url String url
    );
}
