/*
 * Runs the app's web main page on BaseWebActivity and links page events to MainH5Presenter.
 * onCreate starts several SDKs and schedules a version check. Login goes through
 * onEventWXAuthLogin, which saves the auth code and then either hands the user data to the page or
 * asks the presenter to log in. wxLoginResultInUI then either opens the bind page or stores the
 * token, copies it into cookies through saveTokenToH5Cookie and loads another page. Picture
 * sharing runs from the picker result through an EventBus post to onEventChoosePicForShare and the
 * presenter's upload, and uploadSharePicResult passes a non-empty result to the page.
 */
package com.cylatec.mv.modules.mainpage.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.google.gson.JsonObject;
import com.cylatec.commonservice.a.c;
import com.cylatec.mv.alipay.AliPayManager;
import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.musicplay.MediaPlayerManager;
import com.cylatec.mv.modules.selectpic.PictureSelectorUtils;
import com.cylatec.mv.modules.webh5.BaseWebActivity;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.utils.SharedPreferencesUtils;
import com.cylatec.mv.views.titlebar.TitlebarUtils;
import com.cylatec.mv.wxapi.EventWXAuthCode;
import com.cylatec.mv.wxapi.weixin.WeiXinManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainH5Activity extends BaseWebActivity {

    /**
     * The same key is used to read cookies in onCreate and to write them in saveTokenToH5Cookie,
     * so both address one cookie set.
     */
    String cookieName = "https://mv-site.example/";// H5存储cookie的domain字段值
    private MainH5Presenter mainH5Presenter;

    @Override
    public void initDataAndTitleBar() {
        web_key = "";
        mWeb_url = "https://mv-site.example/mobile/#/HomeIndex";
        TitlebarUtils.initTitleBarWithNoBack(this, web_key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainH5Presenter = new MainH5Presenter(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // The value read here only feeds the debug log.
        String cookieStr = cookieManager.getCookie(cookieName);
        Log.d("SampleMV", "MainH5Activity, cookieStr=" + cookieStr);

        // 延迟检查版本更新
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainH5Presenter.checkVersion();
            }
        }, 500);

        /** 初始化异常捕获三方SDK Bugly */
        CrashReport.initCrashReport(getApplicationContext());//只需要初始化一次



        // 微信sdk初始化
        WeiXinManager.getInstance().init(getApplicationContext());

        // 支付宝sdk初始化
        AliPayManager.getInstance().init(getApplicationContext());

        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(false);
        // 初始化 JPush
        JPushInterface.init(this);

        //百度sdk，同意隐私应用设置
        StatService.setAuthorizedState(this, true);
        //开启百度统计
        StatService.start(this);

        // isRefusePermission defaults to false when it was never stored.
        boolean permissionState = (boolean) SharedPreferencesUtils.getParam(this, "isRefusePermission", false);
        if (permissionState) {
            LogUtils.d("SplashPresenter", "requestAllPermissions,aBoolean = refuse");
            return;
        }
    }

    public void saveTokenToH5Cookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        String uid = DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().getUID();
        String token = DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().getCloudToken();
        // Without a token no cookie is written, but cookie acceptance below is still switched on.
        if (!TextUtils.isEmpty(token)) {//存在token
            JSONObject jsonObject = new JSONObject();
            try {
                // uid is added only when present, then userToken. Each is passed in its own
                // setCookie call, because one call sets one cookie.
                List<String> cookiesList = new ArrayList<>();
                if (!TextUtils.isEmpty(uid)) {
                    jsonObject.put("uid", uid);
                    cookiesList.add("uid=" + uid);
                }

                jsonObject.put("userToken", token);
                cookiesList.add("userToken=" + token);

                for (String cookies : cookiesList) {
                    cookieManager.setCookie(cookieName, cookies);
                }
                // flush persists the cookies on API 21 and later; older versions sync through
                // CookieSyncManager instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
    }

    /**
     * 微信登录结果
     * @param loginResult 登录返回的token，或新用户标记 dreg
     */
    public void wxLoginResultInUI(String loginResult) {
        // The "dreg" branch uses the eventWXAuthCode saved by onEventWXAuthLogin, so that event
        // must arrive before this callback.
        if ("dreg".equals(loginResult)) {
            // 新微信用户，跳转注册绑定页
            Log.d("SampleMV", "gotoNewWXUser");
            String bind_url = "https://mv-site.example/mobile/#/RegisterAccount?bind=1";
            mWebView.loadUrl(bind_url);
            setDelayCallH5InBindWXRegister("setUserInfo", eventWXAuthCode);
        } else {
            // 返回 token
            Log.d("SampleMV", "WX login success, token=" + loginResult);
            // The token and login status are stored and the cookies written before loadUrl, so the
            // loaded page can read them.
            DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().setCloudToken(loginResult);
            DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().setCloudLoginStatus(true);
            saveTokenToH5Cookie();// 传递token到H5 cookie
            // This local variable shadows the finishWebUrl field that onEventWXAuthLogin reads, so
            // that field is not updated here.
            String finishWebUrl = "https://mv-site.example/mobile/#/HomeMine";
            mWebView.loadUrl(finishWebUrl);
        }
    }

    private EventWXAuthCode eventWXAuthCode;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWXAuthLogin(EventWXAuthCode code) {
        // The code is saved first so that a later "dreg" result can pass it on to the bind page.
        eventWXAuthCode = code;
        // && binds tighter than ||, so either URL that is non-null and contains "#/GetCash"
        // qualifies. In that case the user data goes to the page's getUid method and no login
        // request is made.
        if (finishWebUrl != null && finishWebUrl.contains("#/GetCash")
                || mWeb_url != null && mWeb_url.contains("#/GetCash")) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id", code.unionid);
            jsonObject.addProperty("avatar", code.headimgurl);
            jsonObject.addProperty("name", code.nickname);
            String jsMethodNameInBindWX = "getUid";
            final String jsParams = jsonObject.toString();
            promptHandler.callH5(mWebView, jsMethodNameInBindWX, jsParams);
            return;
        }

        mainH5Presenter.weChatLogin(code.unionid, code.headimgurl, code.nickname);
    }


    /**
     * 打开相册选择一张图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventChangePicForCrop(com.cylatec.commonservice.a.a event) {
        PictureSelectorUtils.openPhoto(myActivity, false, 3, null, null, 1);
    }


    /**
     * 上传选中的图片
     *
     * @param eventBusPicPath
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventChoosePicForShare(c eventBusPicPath) {
        // A null event or an empty path starts no upload.
        if (eventBusPicPath == null || TextUtils.isEmpty(eventBusPicPath.filePath)) {
            return;
        }
        mainH5Presenter.startUpload(eventBusPicPath.filePath, true);
    }

    /**
     * 上传成功之后，将图片结果地址传到h5
     *
     * @param picUploadResult
     */
    public void uploadSharePicResult(String picUploadResult) {
        // An empty result sends nothing to the page.
        if (!TextUtils.isEmpty(picUploadResult)) {
            String methodName = "PicUploadData";
            String methodPamars = picUploadResult;
            promptHandler.callH5(mWebView, methodName, methodPamars);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 5:
                if (data != null) {
                    // backType feeds only the log line, where it defaults to HomeWorks. Whenever
                    // data is present, the page is told to run refreshHomeWorks.
                    String backType = data.getStringExtra("KEY_EDIT_RESULT_BACK_TYPE");
                    LogUtils.d("SampleMV", "onActivityResult, backType=" + backType
                            + ",reloadUrl = " + "https://mv-site.example/mobile/#/" + (TextUtils.isEmpty(backType) ? "HomeWorks" : backType));
                    promptHandler.callH5(mWebView, "refreshHomeWorks");
                }
                break;
            // 188 is the picture picker's request code (H5 command 15): the cropped picture is
            // handed on for upload.
            case 188:
                // Only the first picked item's cut path is used. It is posted on EventBus, where
                // onEventChoosePicForShare receives it on the main thread and starts the upload.
                List<LocalMedia> picked = PictureSelector.obtainMultipleResult(data);
                if (!picked.isEmpty()) {
                    EventBus.getDefault().post(new c(picked.get(0).getCutPath()));
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After super, the saved auth code is dropped, WeiXinManager's latest pay type is reset to
        // null, and the shared media player is released.
        eventWXAuthCode = null;
        WeiXinManager.getInstance().setLatestPayType(null);
        MediaPlayerManager.getInstance().release();
    }
}
