/*
 * Wraps three Retrofit clients over one base URL and exposes each server call as an RxJava
 * Subscription. The constructor uses getRetrofit to build three clients: a cloud client that adds
 * the stored token and logs bodies, a download client that reports byte progress, and an upload
 * client with doubled timeouts. Most call methods run the request on the IO scheduler, stop it
 * when the given activity is destroyed, and deliver to the caller's Observer on the main thread.
 * The download methods write the body to a file on an IO thread before the Observer sees it, and
 * downloadFile reports progress through a callback field shared by every call on the instance.
 */
package com.cylatec.mv.modules.data.remote.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.data.beans.NewBaseResponseBean;
import com.cylatec.mv.modules.data.remote.http.adapter.IntegerDefault0Adapter;
import com.cylatec.mv.modules.data.remote.http.download.DownloadProgressCallback;
import com.cylatec.mv.modules.data.remote.http.download.DownloadProgressInterceptor;
import com.cylatec.mv.modules.data.remote.http.download.DownloadProgressItem;
import com.cylatec.mv.modules.data.remote.http.download.DownloadProgressListener;
import com.cylatec.mv.modules.data.remote.http.download.HttpDownloadInterface;
import com.cylatec.mv.utils.DateUtil;
import com.cylatec.mv.utils.FileUtils;
import com.cylatec.mv.utils.LogUtils;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * One instance owns all three clients, and the progress callback is instance state, so concurrent
 * downloadFile calls on one instance all report to whichever callback was set last.
 */
public class HttpRemoteDataRepository {
    private static final String TAG = "OkHttpLogInfo";
    /**
     * Seconds. Used for connect, read and write on the cloud and download clients, and doubled to
     * 30 for the upload client.
     */
    private static final int DEFAULT_TIMEOUT = 15;

    private Retrofit cloudRetrofit;
    private HttpCloudInterface cloudHttpApiInterface;
    private Retrofit downloadRetrofit;
    private HttpDownloadInterface downloadApiInterface;
    private Retrofit uploadRetrofit;
    private HttpUploadInterface uploadApiInterface;
    /**
     * Set only by downloadFile when it gets a non-null argument and never cleared, so a later call
     * that passes null keeps reporting to the earlier callback.
     */
    private DownloadProgressCallback downloadProgressCallback;

    public HttpRemoteDataRepository() {
        // The API address is one setting: the system property cylatec.api.url points a run at
        // another server.
        String baseUrl = System.getProperty("cylatec.api.url", "https://v.example/");
        // The int selects the client setup in getRetrofit: 0 is cloud, 1 is download, 2 is upload.
        cloudRetrofit = getRetrofit(baseUrl, 0);
        cloudHttpApiInterface = cloudRetrofit.create(HttpCloudInterface.class);

        // Field initializers run before this constructor body, so downloadProgressListener already
        // exists when getRetrofit hands it to the download interceptor.
        downloadRetrofit = getRetrofit(baseUrl, 1);
        downloadApiInterface = downloadRetrofit.create(HttpDownloadInterface.class);

        uploadRetrofit = getRetrofit(baseUrl, 2);
        uploadApiInterface = uploadRetrofit.create(HttpUploadInterface.class);
    }


    /**
     * Routes OkHttp log lines to LogUtils.d under TAG; at level BODY these include headers and
     * full bodies.
     */
    class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            LogUtils.d(TAG,message);
        }
    }

    /**
     * Public and static so other code can parse JSON with the same settings Retrofit uses. Dates
     * are read and written as year-month-day hour:minute:second, and one IntegerDefault0Adapter is
     * registered for both Integer and int, so boxed and primitive fields both pass through it.
     */
    public static Gson buildGson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                .create();
    }

    /**
     * Fed by DownloadProgressInterceptor on the download client. Each update builds a fresh
     * DownloadProgressItem and forwards it to the current callback.
     */
    private DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
        @Override
        public void update(long bytesRead, long contentLength, boolean done) {
            DownloadProgressItem item = new DownloadProgressItem();
            item.setTotalFileSize(contentLength);
            item.setCurrentFileSize(bytesRead);
            // Guards against an unknown (-1) or zero content length, reporting 0; e.g. 2,500 of
            // 10,000 bytes gives 25. The multiply happens in long, so large files do not overflow
            // before the division.
            int progress = contentLength <= 0 ? 0 : (int) (bytesRead * 100 / contentLength);
            item.setProgress(progress);
            // While no callback has been set, each update is built and then dropped.
            if(downloadProgressCallback != null) {
                downloadProgressCallback.callback(item);
            }
        }
    };

    /**
     * Builds a separate OkHttp client for each status, each with its own logging interceptor
     * instance. Any status other than 0, 1 or 2 gets a plain logged client with the default
     * timeouts and no token step.
     */
    private Retrofit getRetrofit(String baseUrl, int status) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger());
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if(status == 0) {
            // The token step is an application interceptor and logging is a network interceptor,
            // so OkHttp runs the token step first and the log shows the request with the token
            // already added.
            builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .addNetworkInterceptor(interceptor)
                    .addInterceptor(new HttpRequestEncryptInterceptor())
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        } else if(status == 1) {
            DownloadProgressInterceptor downLoadInterceptor = new DownloadProgressInterceptor(downloadProgressListener);
            // This client has no logging interceptor, so download bodies are not written to the
            // log; progress comes only from the progress interceptor.
            builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .addInterceptor(downLoadInterceptor);
        } else if(status == 2) {
            // Uploads get 30-second connect, read and write limits, twice those of the other
            // clients, and logging but no token interceptor.
            builder.connectTimeout(DEFAULT_TIMEOUT * 2, TimeUnit.SECONDS)
                    .addNetworkInterceptor(interceptor)
                    .readTimeout(DEFAULT_TIMEOUT * 2, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT * 2, TimeUnit.SECONDS);
        } else {
            builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .addNetworkInterceptor(interceptor)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        }

        // All three clients share the Gson from buildGson, and their service methods return RxJava
        // Observables through the call adapter.
        return new Retrofit.Builder().client(builder
                .build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(buildGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
    /**
     * 获取视频下载的 URL 地址
     */
    public Subscription getDownVideoUrl(BaseActivity baseActivity, Observer subscriber, Map<String,String> map){
        // Each call does network work on Schedulers.io(), is cut off when the activity is destroyed,
        // and delivers results on the main thread to the subscriber; the returned Subscription lets the caller
        // unsubscribe early.
        return cloudHttpApiInterface.getDownVideoUrl(map)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    /**
     * Same chain as getDownVideoUrl; the map goes unchanged to the service method.
     */
    public Subscription getCurrentMusicByVideoId(BaseActivity baseActivity, Observer subscriber, Map<String,String> map){
        return cloudHttpApiInterface.getCurrentMusicByVideoId(map)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    public Subscription getMusicList(BaseActivity baseActivity, Observer subscriber, Map<String,String> map){
        return cloudHttpApiInterface.getMusicList(map)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    public Subscription getEditItem(BaseActivity baseActivity, Observer subscriber, Map<String,String> map){
        return cloudHttpApiInterface.getEditItem(map)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    /**
     * Takes a ready RequestBody instead of a map. If it is sent as a POST with a FormBody, the
     * token interceptor rebuilds it with its fields plus token; any other body type keeps its
     * content and gets the token only in the URL.
     */
    public Subscription setMusic(BaseActivity baseActivity, Observer subscriber, RequestBody requestBody){
        return cloudHttpApiInterface.setMusic(requestBody)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    /**
     * Unlike the other calls, this one applies no schedulers and no lifecycle binding, so the
     * request runs on the subscribing thread and keeps going after the activity is destroyed.
     */
    public Subscription requestQiNiuToken(BaseActivity baseActivity, Observer subscriber, Map<String,String> map){
        return cloudHttpApiInterface.requestQiNiuToken(map)
                .subscribe(subscriber)
                ;
    }

    public Subscription saveSceneList(BaseActivity baseActivity, Observer subscriber, RequestBody requestBody){
        return cloudHttpApiInterface.saveSceneList(requestBody)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    public Subscription createNewVideo(BaseActivity baseActivity, Observer subscriber, RequestBody requestBody){
        return cloudHttpApiInterface.createNewVideo(requestBody)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    public Subscription exportNewVideo(BaseActivity baseActivity, Observer subscriber, RequestBody requestBody){
        return cloudHttpApiInterface.exportNewVideo(requestBody)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    /**
     * Login and payment calls use the same cloud client, so once a token is stored it is attached
     * to them too.
     */
    public Subscription appWechatLogin(BaseActivity baseActivity, Observer subscriber, Map<String,String> map){
        return cloudHttpApiInterface.appWechatLogin(map)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    public Subscription appBuyMember(BaseActivity baseActivity, Observer subscriber, Map<String,String> map){
        return cloudHttpApiInterface.appBuyMember(map)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    public Subscription appRecharge(BaseActivity baseActivity, Observer subscriber, RequestBody requestBody){
        return cloudHttpApiInterface.appRecharge(requestBody)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    public Subscription payVideo(BaseActivity baseActivity, Observer subscriber, Map<String,String> map){
        return cloudHttpApiInterface.payVideo(map)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    public Subscription getUserInfo(BaseActivity baseActivity, Observer subscriber, Map<String,String> map){
        return cloudHttpApiInterface.getUserInfo(map)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    public Subscription getVersionCheck(BaseActivity baseActivity, Observer subscriber, Map<String,String> map){
        return cloudHttpApiInterface.getVersionCheck(map)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    public Subscription startReRendering(BaseActivity baseActivity, Observer subscriber, RequestBody requestBody){
        return cloudHttpApiInterface.startReRendering(requestBody)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
                ;
    }

    /**
     * Streams a file through the download client so that progress reaches
     * downloadProgressCallback. There is no lifecycle binding, so the download and the file write
     * continue after the activity is destroyed unless the caller unsubscribes. The Observer's
     * onNext receives the ResponseBody only after the file has been written.
     */
    public Subscription downloadFile(BaseActivity baseActivity, Observer subscriber, String cacheFileUrl,final File file
            ,DownloadProgressCallback downloadProgressCallback) {
        // A null argument leaves the previous callback in place.
        if(downloadProgressCallback != null) {
            this.downloadProgressCallback = downloadProgressCallback;
        }
        return downloadApiInterface.download(cacheFileUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        // A write failure goes to the subscriber's onError, not on as a finished file.
                        try {
                            LogUtils.d("CylatecMV", "ResponseBody, writeFile,file=" + file.getPath());
                            // Consumes the whole stream into the file before the body passes
                            // downstream.
                            FileUtils.writeFile(responseBody.byteStream(), file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Goes through the cloud client, not the download client, so no progress is reported, the
     * token interceptor applies, and bodies are logged at BODY level. Because it is bound to
     * activity destruction, destroying the activity stops both the download and the write.
     */
    public Subscription downloadFileSilent(BaseActivity baseActivity, Observer subscriber, String cacheFileUrl, final File file) {
        return cloudHttpApiInterface.downloadSilent(cacheFileUrl)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            LogUtils.d(TAG, "downloadFileSilent, writeFile,file=" + file.getPath());
                            FileUtils.writeFile(responseBody.byteStream(), file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fire-and-forget: the message is prefixed with the DateUtil date-time string and a colon,
     * then sent on IO. The empty subscriber discards the reply and any error, so callers get no
     * signal either way.
     */
    public void uploadLoginInfoToServer(String msgStr) {
        String dateTime = DateUtil.getDateTimeFromCurrent();

        // Not bound to any activity, so the request completes even if the screen that sent it
        // closes.
        cloudHttpApiInterface.uploadingLogInfo(dateTime + ":" + msgStr)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<NewBaseResponseBean<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(NewBaseResponseBean<String> newBaseResponseBean) {
                    }
                });
    }
}
