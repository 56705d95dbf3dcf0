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

import okhttp3.ae;
import okhttp3.ag;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.c_2;

/**
 * 云端服务请求接口
 */
public interface HttpCloudInterface {

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/member_public/appWechatLogin")
    c_2<NewBaseResponseBean<String>> appWechatLogin(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/account/getUserInfo")
    c_2<NewBaseResponseBean<UserInfoItem>> getUserInfo(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("api/qiniu/qiniuToken")
    c_2<NewBaseResponseBean<String>> requestQiNiuToken(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/editor/getVideoData")
    c_2<NewBaseResponseBean<EditItem>> getEditItem(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/editor/updateAllSceneData")
    c_2<NewBaseResponseBean<String>> saveSceneList(@Body ae body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/editor/setMusic")
    c_2<NewBaseResponseBean<String>> setMusic(@Body ae body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/editor/exportVideo")
    c_2<NewBaseResponseBean<String>> exportNewVideo(@Body ae body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/editor/create")
    c_2<NewBaseResponseBean<String>> createNewVideo(@Body ae body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/member/reRender")
    c_2<NewBaseResponseBean<String>> startReRendering(@Body ae body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/member/downVideoUrl")
    c_2<NewBaseResponseBean<VideoUrlItem>> getDownVideoUrl(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/editor/getMusicList")
    c_2<NewBaseResponseBean<NewBasePageListBean<MusicItem>>> getMusicList(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/editor/getCurrentMusic")
    c_2<NewBaseResponseBean<CurrentMusicItem>> getCurrentMusicByVideoId(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @POST("m/pay_v2/appRecharge")
    c_2<NewBaseResponseBean<CylatecPayItem>> appRecharge(@Body ae body);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/pay_v2/payVideo")
    c_2<NewBaseResponseBean<CylatecPayItem>> payVideo(@QueryMap Map<String, String> querys);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/pay_v2/appBuyMember")
    c_2<NewBaseResponseBean<CylatecPayItem>> appBuyMember(@QueryMap Map<String, String> querys);

    @GET
    @Streaming
    c_2<ag> downloadSilent(@Url String fileUrl);

    @FormUrlEncoded
    @POST("/m/editor/logInfo")
    c_2<NewBaseResponseBean<String>> uploadingLogInfo(@Field("logInfo") String logInfo);

    @Headers({
            "Content-Type:application/json;charset=UTF-8",
            "Accept-Encoding:identity"
    })
    @GET("m/app/getVersion")
    c_2<NewBaseResponseBean<VersionCheckItem>> getVersionCheck(@QueryMap Map<String, String> querys);
}
