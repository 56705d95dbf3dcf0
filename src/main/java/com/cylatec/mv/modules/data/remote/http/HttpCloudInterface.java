/*
 * Declares the cloud service's HTTP endpoints for Retrofit, each returning an RxJava Observable
 * that sends its request when subscribed. Most wrap their payload in NewBaseResponseBean, whose
 * code CustomSubscriber checks. GET calls take their parameters as a query map and POST calls take
 * a prebuilt RequestBody. Relative paths resolve against the base URL of the Retrofit instance
 * that creates this interface.
 */
package com.cylatec.mv.modules.data.remote.http;

import com.cylatec.mv.modules.data.beans.NewBasePageListBean;
import com.cylatec.mv.modules.data.beans.NewBaseResponseBean;
import com.cylatec.mv.modules.loginregister.UserInfoItem;
import com.cylatec.mv.modules.mainpage.edit.EditItem;
import com.cylatec.mv.modules.mainpage.edit.VideoUrlItem;
import com.cylatec.mv.modules.mainpage.edit.music.CurrentMusicItem;
import com.cylatec.mv.modules.mainpage.edit.music.MusicItem;
import com.cylatec.mv.modules.mainpage.main.VersionCheckItem;
import com.cylatec.mv.modules.webh5.prompthandler.CylatecPayItem;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 云端服务请求接口
 */
public interface HttpCloudInterface {

    /**
     * Each map entry becomes a query parameter. Accept-Encoding identity asks the server for an
     * uncompressed body, and with that header set OkHttp does no transparent gzip decoding.
     */
    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/member_public/appWechatLogin")
    Observable<NewBaseResponseBean<String>> appWechatLogin(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/account/getUserInfo")
    Observable<NewBaseResponseBean<UserInfoItem>> getUserInfo(@QueryMap Map<String, String> querys);

    /**
     * The token arrives as the String payload of the response bean.
     */
    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("api/qiniu/qiniuToken")
    Observable<NewBaseResponseBean<String>> requestQiNiuToken(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/editor/getVideoData")
    Observable<NewBaseResponseBean<EditItem>> getEditItem(@QueryMap Map<String, String> querys);

    /**
     * The caller builds the JSON RequestBody, and Retrofit sends it without further conversion.
     */
    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/editor/updateAllSceneData")
    Observable<NewBaseResponseBean<String>> saveSceneList(@Body RequestBody body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/editor/setMusic")
    Observable<NewBaseResponseBean<String>> setMusic(@Body RequestBody body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/editor/exportVideo")
    Observable<NewBaseResponseBean<String>> exportNewVideo(@Body RequestBody body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/editor/create")
    Observable<NewBaseResponseBean<String>> createNewVideo(@Body RequestBody body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/member/reRender")
    Observable<NewBaseResponseBean<String>> startReRendering(@Body RequestBody body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/member/downVideoUrl")
    Observable<NewBaseResponseBean<VideoUrlItem>> getDownVideoUrl(@QueryMap Map<String, String> querys);

    /**
     * The payload nests a NewBasePageListBean of MusicItem inside the response bean.
     */
    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/editor/getMusicList")
    Observable<NewBaseResponseBean<NewBasePageListBean<MusicItem>>> getMusicList(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/editor/getCurrentMusic")
    Observable<NewBaseResponseBean<CurrentMusicItem>> getCurrentMusicByVideoId(@QueryMap Map<String, String> querys);

    /**
     * Recharge sends a JSON body while payVideo and appBuyMember pass query parameters, yet all
     * three return a CylatecPayItem payload.
     */
    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/pay_v2/appRecharge")
    Observable<NewBaseResponseBean<CylatecPayItem>> appRecharge(@Body RequestBody body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/pay_v2/payVideo")
    Observable<NewBaseResponseBean<CylatecPayItem>> payVideo(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/pay_v2/appBuyMember")
    Observable<NewBaseResponseBean<CylatecPayItem>> appBuyMember(@QueryMap Map<String, String> querys);

    @GET
    @Streaming
    Observable<ResponseBody> downloadSilent(@Url String fileUrl);

    /**
     * Sends logInfo as a form-encoded field rather than JSON, and the leading slash makes Retrofit
     * resolve the path from the host root instead of under any path in the base URL.
     */
    @FormUrlEncoded
    @POST("/m/editor/logInfo")
    Observable<NewBaseResponseBean<String>> uploadingLogInfo(@Field("logInfo") String logInfo);

    /**
     * Version data comes back as a VersionCheckItem payload.
     */
    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/app/getVersion")
    Observable<NewBaseResponseBean<VersionCheckItem>> getVersionCheck(@QueryMap Map<String, String> querys);
}
