/*
 * Bridges a hosted H5 page to native features: prompt text from a web view is parsed as a JSON
 * command, and its type selects an action. Actions include opening the editor, sharing, logging
 * out, starting a payment, downloading a video or picture, and saving a QR code. Payment,
 * user-info, re-render and download requests go through the DataRepository HTTP layer, and their
 * CustomSubscriber callbacks branch on the result code. Video download progress travels from the
 * download callback over the global EventBus back into this object's onUpdateDownloadProgress,
 * which updates dialog views kept in fields. Push alias registration is chained after a user-info
 * fetch and retried every minute through a Handler, while the isJpushRegister flag stops a second
 * attempt from starting during a pending one.
 */
package com.cylatec.mv.modules.webh5.prompthandler;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cylatec.mv.R;
import com.cylatec.mv.alipay.AliPayManager;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.data.beans.NewBaseResponseBean;
import com.cylatec.mv.modules.data.local.file.FileConfig;
import com.cylatec.mv.modules.data.remote.http.CustomSubscriber;
import com.cylatec.mv.modules.data.remote.http.download.DownloadProgressCallback;
import com.cylatec.mv.modules.data.remote.http.download.DownloadProgressItem;
import com.cylatec.mv.modules.jpush.IOMJpushManager;
import com.cylatec.mv.modules.loginregister.UserInfoItem;
import com.cylatec.mv.modules.mainpage.edit.EditMainActivity;
import com.cylatec.mv.modules.mainpage.edit.VideoUrlItem;
import com.cylatec.mv.modules.selectpic.PictureSelectorUtils;
import com.cylatec.mv.modules.webh5.BaseWebActivity;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.FileUtils;
import com.cylatec.mv.utils.CylaTecUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.utils.ZXingUtils;
import com.cylatec.mv.views.dialog.CommonAskConfirmDialog;
import com.cylatec.mv.views.dialog.CopySuccessDialog;
import com.cylatec.mv.views.dialog.DownloadChooseDialog;
import com.cylatec.mv.wxapi.weixin.WeiXinManager;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * One instance serves one hosting BaseActivity; every dialog, toast, intent and request below uses
 * that activity as context and lifecycle owner, and deinit must run before the activity goes away
 * because construction registers with EventBus.
 */
public class PromptHandler {

    /**
     * Views of the current video download dialog; startDowonloadVideo assigns them and
     * onUpdateDownloadProgress writes into them, so they stay null until the first download starts
     * and afterwards point at the most recent dialog.
     */
    TextView updateCurrentTextView;
    TextView updatePercentTextView;
    TextView updateTotalTextView;
    ProgressBar mProgress;

    /**
     * Handle of the running video download; the dialog's close button, its cancel listener and
     * deinit unsubscribe it, which stops the transfer.
     */
    private Subscription downlaodSubscription;

    //用来绑定activity生命周期
    private BaseActivity myActivity;

    //推送注册
    private Handler myHandler = new Handler() {
        // Only registerPushTag queues messages here, so every message is a push registration
        // retry; the handler runs on the looper of the thread that built this object, and the
        // message code is not checked.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The attempt that queued this retry has ended.
            isJpushRegister = false;
            // The flag must be cleared first, otherwise startRegisterPush would see a registration
            // still in progress and return without retrying.
            startRegisterPush();
        }
    };

    /**
     * 推送是否正在注册
     */
    private boolean isJpushRegister = false;

    /**
     * Registers with EventBus right away, so a download progress event can reach this instance
     * from construction until deinit.
     */
    public PromptHandler(BaseActivity activity) {
        this.myActivity = activity;
        init();
    }

    /**
     * EventBus rejects registering the same subscriber twice, so call this again only after
     * deinit.
     */
    public void init() {
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes init and stops background work: unregisters from EventBus (any exception, such as not
     * being registered, is swallowed), drops queued push retries so none fire after teardown, and
     * cancels a running video download.
     */
    public void deinit() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        // A null token removes every pending callback and message of this handler, which cancels
        // any scheduled push retry.
        myHandler.removeCallbacksAndMessages(null);
        try {
            if (downlaodSubscription != null && !downlaodSubscription.isUnsubscribed()) {
                LogUtils.d("CylatecMV", "downlaodSubscription.unsubscribe");
                downlaodSubscription.unsubscribe();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a javascript: URL and loads it to call a page function. Each argument is wrapped in
     * single quotes as given and joined by commas; e.g. methodName f with a and b gives
     * javascript:f('a','b'). Calling with no extra arguments passes an empty array, not null, and
     * yields javascript:f() just like the null branch.
     */
    public void callH5(WebView webView, String methodName, String... params2H5) {

        String jsMethod = "";
        if (params2H5 == null) {
            jsMethod = "javascript:" + methodName + "()";
        } else {
            String params = "";
            int i = 0;

            // i tracks the position so no comma follows the last argument.
            for (String param : params2H5) {
                params += "'" + param + "'";
                if (i != params2H5.length - 1)
                    params += ",";
                ++i;
            }
            jsMethod = "javascript:" + methodName + "(" + params + ")";
        }
        Log.d("CylatecMV", "callH5, jsCommand = " + jsMethod);
        // WebView methods must be called on the thread the web view belongs to, normally the main
        // thread.
        webView.loadUrl(jsMethod);
    }

    /**
     * Handles prompt text from the page and returns true when it was taken as a command, or false
     * for empty text, invalid JSON, a missing type or an unknown type. Most commands start
     * asynchronous work, so true means the action was started, not that it finished.
     */
    public boolean onPrompt(WebView view, String message) {
        //明确调用方法
        if (TextUtils.isEmpty(message))
            return false;
        H5JSEvent h5JsEvent;
        try {
            // Gson maps JSON keys to H5JSEvent fields by name, and keys with no matching field are
            // ignored.
            h5JsEvent = new Gson().fromJson(message, H5JSEvent.class);
        } catch (JsonSyntaxException e) {
            return false;
        }
        // Not a command of this app: the page's prompt is left to the web view.
        if (h5JsEvent == null || h5JsEvent.type == null)
            return false;

        //判断是那种行为
        switch (h5JsEvent.type) {
            //进入相应的模块里的功能
            case "1": {
                //跳转到编辑界面（以新人模板作为视频基础）
                Intent intent = new Intent();
                // Types 1 and 2 do the same thing: open the editor with the page's videoCode,
                // passing 5 to startActivityByExtra.
                intent.putExtra("KEY_EDIT_VIDEO_CODE", h5JsEvent.videoCode);
                myActivity.startActivityByExtra(intent, EditMainActivity.class, 5);
                return true;
            }
            case "2": {
                //跳转到编辑界面（以VideoCode为基础，强烈推荐）
                Intent intent = new Intent();
                intent.putExtra("KEY_EDIT_VIDEO_CODE", h5JsEvent.videoCode);
                myActivity.startActivityByExtra(intent, EditMainActivity.class, 5);
                return true;
            }
            case "3": {
                //分享
                WeiXinManager.getInstance().startToShare(myActivity, h5JsEvent.title, h5JsEvent.desc, h5JsEvent.link, h5JsEvent.imgUrl);
                return true;
            }
            // Types 4 and 13 start the same login flow through WeiXinManager.
            case "4": {
                //微信登录
                WeiXinManager.getInstance().startToWXLogin(myActivity);
                return true;
            }
            // Types 5 and 11 log out: stored preferences are wiped, every cookie is removed so the
            // page loses its session, the login page is loaded into this web view, and the push
            // alias is dropped when it is recorded as registered.
            case "5":
            case "11": {
                //退出登录
                //1 清除WebCookie
                //同步cookie之前清除所有缓存
                DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().clearAllSP();
                // On Lollipop and later the cookie manager removes cookies and flush persists the
                // change; older releases persist through CookieSyncManager, whose instance has to
                // be created before getInstance is used.
                CookieSyncManager.createInstance(myActivity);
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeSessionCookies(null);
                    cookieManager.removeAllCookie();
                    cookieManager.flush();
                } else {
                    cookieManager.removeSessionCookie();
                    cookieManager.removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                }
                //重新载入登录界面
                gotoLogin(view);
                //2 取消推送注册
                if (DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().getPushRegistered()) {
                    // Clearing the stored flag lets a later login register the alias again through
                    // startRegisterPush.
                    IOMJpushManager.getInstance().unregisterAlias(myActivity);
                    DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().setPushRegistered(false);
                }
                return true;
            }
            //以下为支付功能
            case "7": {
                //充值
                //支付方式 （ appAlipay 是支付宝，其他为微信）
                appRecharge(h5JsEvent.price, h5JsEvent.payType);
                return true;
            }
            case "8": {
                //购买会员
                appBuyMember(h5JsEvent.cat, h5JsEvent.guige, h5JsEvent.payType);
                return true;
            }
            case "9": {
                //支付视频
                payVideo(h5JsEvent.videoCode, h5JsEvent.resolution, h5JsEvent.payType);
                return true;
            }
            // Type 10 stores the page's token, marks the cloud login, then fetches user info,
            // which in turn stores the user id and starts push registration.
            case "10": {
                //云视频自动登录
                //1 保存token
                DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().
                        setCloudToken(h5JsEvent.token);

                //2 标记云登录状态
                DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().
                        setCloudLoginStatus(true);

                //3获取用户信息
                getUserInfo();
                return true;
            }
            case "13": {
                //微信登录
                WeiXinManager.getInstance().startToWXLogin(myActivity);
                return true;
            }
            // Type 14 offers two choices on the video link: result 1 copies videoUrl and shows a
            // notice, result 2 asks the server for a download URL by videoId, and any other result
            // does nothing.
            case "14": {
                //视频下载
                new DownloadChooseDialog.Builder(myActivity)
                        .setTitle("下载").setUrl(h5JsEvent.videoUrl)
                        .setCallBack(new DownloadChooseDialog.ImageChooseCallbackInterface() {
                            @Override
                            public void imageChooseCallback(String result) {
                                if (result.equals("1")) {
                                    //复制视频链接
                                    copyToSystemClipBoard(myActivity, h5JsEvent.videoUrl);

                                    //复制成功提示框
                                    final CopySuccessDialog dialog =
                                            new CopySuccessDialog.Builder(myActivity)
                                                    .setIconRes(R.drawable.icon_copy_success)
                                                    .setMessage("已复制到剪贴板").build();
                                    dialog.show();
                                    //1.5s后隐藏
                                    Observable.timer(1500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).compose(myActivity.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Long>() {
                                        @Override
                                        public void call(Long aLong) {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                } else if (result.equals("2")) {
                                    //开始下载
                                    //1 获取视频链接
                                    getDownVideoUrl(h5JsEvent.videoId);
                                }
                            }
                        }).build().show();
                return true;
            }
            // Type 15 opens the picture selector with one 1000 by 1000 entry in each size list;
            // the other arguments go to PictureSelectorUtils.openPhoto as given.
            case "15": {
                //图片选择
                ArrayList<Integer> widthsList = new ArrayList<>();
                ArrayList<Integer> heightList = new ArrayList<>();
                widthsList.add(1000);
                heightList.add(1000);
                PictureSelectorUtils.openPhoto(myActivity, true, 4, widthsList, heightList, 1);
                return true;
            }
            // Type 16 saves the page's codeImg into the Pictures folder without a progress dialog.
            case "16": {
                //图片下载
                downloadPicSilent(myActivity, h5JsEvent.codeImg);
                return true;
            }
            // Types 17 and 18 launch the installed app with the package named below and stop
            // there. If that app is missing, or if it fails to start (which also shows a toast),
            // the page's downUrl is opened in a viewer instead.
            case "17":
            case "18": {
                //打开对应应用
                //1 检查应用是否安装，直接启动，启动之后返回
                if (CommonUtils.checkHasInstalledByPackageName("com.cylatec.app")) {
                    //存在
                    if (CommonUtils.startAppByPackageName(myActivity, "com.cylatec.app")) {
                        //启动成功
                        return true;
                    } else {
                        //启动失败
                        myActivity.showToast("启动失败");
                    }
                }

                //2 浏览器打开下载页面
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(h5JsEvent.downUrl));
                // resolveActivity returns null when no app can handle the URL; then nothing opens,
                // yet the command still counts as handled.
                if (intent.resolveActivity(myActivity.getPackageManager()) != null) {
                    myActivity.startActivity(intent);
                }
                return true;
            }
            case "19": {
                //分享图片到微信
                WeiXinManager.getInstance().shareOnlyPicToWX(myActivity, h5JsEvent.img);
                return true;
            }
            // Type 20 encodes the img text as an 800 by 800 QR image named from the current time
            // in milliseconds, e.g. CylatecMV_QR_<millis>.png, and reports the outcome with a
            // toast.
            case "20": {
                //保存二维码到相册
                if (createQRImage(myActivity, h5JsEvent.img, 800, 800, "CylatecMV_QR_" + System.currentTimeMillis())) {
                    myActivity.showToast("二维码已成功保存到相册");
                } else {
                    myActivity.showToast("二维码保存失败");
                }
                return true;
            }
            // Type 21 repeats type 9, and type 22 repeats type 8.
            case "21": {
                //支付视频
                payVideo(h5JsEvent.videoCode, h5JsEvent.resolution, h5JsEvent.payType);
                return true;
            }
            case "22": {
                //开通会员
                appBuyMember(h5JsEvent.cat, h5JsEvent.guige, h5JsEvent.payType);
                return true;
            }
        }

        // Unknown types end here and leave the prompt to the web view.
        return false;
    }

    /**
     * Command payload parsed from the prompt JSON; type picks the action, and each other field is
     * read only by the types that need it, e.g. videoCode by 1, 2, 9 and 21, and payType by the
     * payment types 7, 8, 9, 21 and 22.
     */
    public class H5JSEvent {
        public String type = "";
        public String videoCode = "";
        public String platform = "";
        public String title = "";
        public String desc = "";
        public String link = "";
        public String imgUrl = "";
        public String token = "";
        public String cat = "";
        public String guige = "";
        public String videoId = "";
        public String videoUrl = "";
        public String resolution = "";
        public String payType = "";
        public String url = "";
        public String price;
        public String codeImg = "";
        public String downUrl = "";
        public String img = "";
    }

    /**
     * Loads the hosted fast-login page into the same web view that sent the logout command.
     */
    private void gotoLogin(WebView webView) {
        Log.d("CylatecMV", "gotoLogin");
        webView.loadUrl("https://v.app-host.example/mobile/#/FastLogin");
    }

    /**
     * 购买会员
     */
    public void appBuyMember(String cat, String guige, String payType) {
        // Requests a membership order for cat and guige; the chosen pay channel decides how the
        // server's order data is handed on.
        HashMap<String, String> hashMap = CylaTecUtils.createBaseHashMapForHttp();
        hashMap.put("cat", cat);
        hashMap.put("guige", guige);

        //设置支付渠道,默认为微信
        CylatecPayItem.PayChannel payChannel;
        // payType appAlipay in any letter case selects the AliPayManager channel, while every
        // other value, null included, selects the WeiXinManager channel; e.g. APPALIPAY picks
        // AliPayManager. payType is sent to the server only when it is not null.
        if (payType != null) {
            if ("appAlipay".equalsIgnoreCase(payType)) {
                payChannel = CylatecPayItem.PayChannel.CHANNEL_ALI;
            } else {
                payChannel = CylatecPayItem.PayChannel.CHANNEL_WX;
            }
        } else {
            payChannel = CylatecPayItem.PayChannel.CHANNEL_WX;
        }
        if (payType != null)
            hashMap.put("payType", payType);

        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository()
                .appBuyMember(myActivity, new CustomSubscriber<NewBaseResponseBean<CylatecPayItem>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<CylatecPayItem> t) {
                        // Only code 200 starts a payment: the WeiXinManager path receives the
                        // whole data object serialized back to JSON, the AliPayManager path only
                        // its inner data field. Any other code shows the server message.
                        if (t.code.equals("200")) {
                            if (payChannel == CylatecPayItem.PayChannel.CHANNEL_WX) {
                                WeiXinManager.getInstance().startToWXPay(myActivity,
                                        new Gson().toJson(t.data), CylatecPayItem.PayType.PAY_TYPE_BUY_MEMBER);
                            } else if (payChannel == CylatecPayItem.PayChannel.CHANNEL_ALI) {
                                AliPayManager.getInstance().startToAliPay(myActivity, t.data.data,
                                        CylatecPayItem.PayType.PAY_TYPE_BUY_MEMBER);
                            }
                        } else {
                            myActivity.showToast(t.msg);
                        }
                    }

                    // Error reporting is left to CustomSubscriber's own onError.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {

                    }
                }, hashMap);
    }

    /**
     * 账户充值
     */
    public void appRecharge(String price, String payType) {
        // Same channel rules and result handling as appBuyMember, but the parameters go out as a
        // JSON body built by hashMap2JsonBody instead of as the map.
        HashMap<String, String> hashMap = CylaTecUtils.createBaseHashMapForHttp();
        hashMap.put("price", price);

        //设置支付渠道,默认为微信
        CylatecPayItem.PayChannel payChannel;
        if (payType != null) {
            if ("appAlipay".equalsIgnoreCase(payType)) {
                payChannel = CylatecPayItem.PayChannel.CHANNEL_ALI;
            } else {
                payChannel = CylatecPayItem.PayChannel.CHANNEL_WX;
            }
        } else {
            payChannel = CylatecPayItem.PayChannel.CHANNEL_WX;
        }
        if (payType != null)
            hashMap.put("payType", payType);

        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository()
                .appRecharge(myActivity, new CustomSubscriber<NewBaseResponseBean<CylatecPayItem>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<CylatecPayItem> t) {
                        if (t.code.equals("200")) {
                            if (payChannel == CylatecPayItem.PayChannel.CHANNEL_WX) {
                                //微信支付
                                WeiXinManager.getInstance().startToWXPay(myActivity,
                                        new Gson().toJson(t.data), CylatecPayItem.PayType.PAY_TYPE_ACCOUNT_RECHARGE);
                            } else if (payChannel == CylatecPayItem.PayChannel.CHANNEL_ALI) {
                                //支付宝支付
                                AliPayManager.getInstance().startToAliPay(myActivity, t.data.data,
                                        CylatecPayItem.PayType.PAY_TYPE_ACCOUNT_RECHARGE);
                            }
                        } else {
                            myActivity.showToast(t.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {

                    }
                }, CylaTecUtils.hashMap2JsonBody(hashMap));
    }

    /**
     * 支付视频
     *
     * @param videoCode  视频值
     * @param resolution 分辨率
     * @param payType    支付渠道
     */
    public void payVideo(String videoCode, String resolution, String payType) {
        // Sends videoCode, resolution and payType; channel selection and result handling match
        // appBuyMember, with PAY_TYPE_BUY_VIDEO as the purpose passed to the pay manager.
        HashMap<String, String> hashMap = CylaTecUtils.createBaseHashMapForHttp();
        hashMap.put("videoCode", videoCode);
        hashMap.put("resolution", resolution);
        hashMap.put("payType", payType);

        //设置支付渠道,默认为微信
        CylatecPayItem.PayChannel payChannel;
        if (payType != null) {
            if ("appAlipay".equalsIgnoreCase(payType)) {
                payChannel = CylatecPayItem.PayChannel.CHANNEL_ALI;
            } else {
                payChannel = CylatecPayItem.PayChannel.CHANNEL_WX;
            }
        } else {
            payChannel = CylatecPayItem.PayChannel.CHANNEL_WX;
        }
        if (payType != null)
            hashMap.put("payType", payType);

        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository()
                .payVideo(myActivity, new CustomSubscriber<NewBaseResponseBean<CylatecPayItem>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<CylatecPayItem> t) {
                        if (t.code.equals("200")) {
                            if (payChannel == CylatecPayItem.PayChannel.CHANNEL_WX) {
                                WeiXinManager.getInstance().startToWXPay(myActivity,
                                        new Gson().toJson(t.data), CylatecPayItem.PayType.PAY_TYPE_BUY_VIDEO);
                            } else if (payChannel == CylatecPayItem.PayChannel.CHANNEL_ALI) {
                                AliPayManager.getInstance().startToAliPay(myActivity, t.data.data,
                                        CylatecPayItem.PayType.PAY_TYPE_BUY_VIDEO);
                            }
                        } else {
                            myActivity.showToast(t.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {
                    }
                }, hashMap);
    }

    /**
     * 复制到系统剪贴板
     *
     * @param context 上下文
     * @param msg     复制的内容
     */
    public static void copyToSystemClipBoard(Context context, String msg) {
        // The text form of setText replaces whatever the clipboard held before.
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setText(msg);
    }

    /**
     * 下载视频
     */
    public void getDownVideoUrl(String videoId) {
        // An empty videoId returns before any request is made.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        HashMap<String, String> hashMap = CylaTecUtils.createBaseHashMapForHttp();
        hashMap.put("videoId", videoId);
        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository()
                .getDownVideoUrl(myActivity, new CustomSubscriber<NewBaseResponseBean<VideoUrlItem>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<VideoUrlItem> t) {
                        // A missing body, data or url is ignored silently. The url timeout, in any
                        // letter case, means the rendered file has expired: the user is asked to
                        // confirm, and confirming calls reRenderVideo for the same id; any other
                        // url starts the download.
                        if (t != null && t.data != null && !TextUtils.isEmpty(t.data.url)) {
                            if ("timeout".equalsIgnoreCase(t.data.url)) {
                                //弹框
                                new CommonAskConfirmDialog.Builder(myActivity)
                                        .setTitleString("温馨提示")
                                        .setContentString("视频已过期，如需下载请重新渲染")
                                        .setCallBack("取消", "确认", new CommonAskConfirmDialog.BtnCallBackInterface() {
                                            @Override
                                            public void cancelCallBack() {

                                            }

                                            @Override
                                            public void submitCallBack() {
                                                reRenderVideo(videoId);
                                            }
                                        }).build().show();
                            } else {
                                //链接正常
                                startDowonloadVideo(t.data.name, t.data.url);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {

                    }
                }, hashMap);
    }

    /**
     * 重新渲染视频
     *
     * @param videoId
     */
    private void reRenderVideo(String videoId) {
        // Shows a loading dialog that onCustomNext closes; on code 200 the page is reloaded when
        // the host is a BaseWebActivity. The request body is JSON built from the map.
        HashMap<String, String> hashMap = CylaTecUtils.createBaseHashMapForHttp();
        hashMap.put("videoId", videoId);
        myActivity.showLoadingDialog();

        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository().startReRendering(myActivity,
                new CustomSubscriber<NewBaseResponseBean<String>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<String> t) {
                        myActivity.cancelLoadingDialog();
                        if (t.code.equals("200")) {
                            myActivity.showToast(t.msg);
                            if (myActivity instanceof BaseWebActivity){
                                ((BaseWebActivity) myActivity).refreshWeb();
                            }
                        } else {
                            myActivity.showToast(t.msg);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {
                    }
                }, CylaTecUtils.hashMap2JsonBody(hashMap));
    }

    public void startDowonloadVideo(String videoName, final String url) {

        // Keeps the URL's own file name when it contains .mp4, e.g. clip.mp4 stays clip.mp4, while
        // an empty name or clip.mov is replaced by hunbeimv_<millis>.mp4.
        String targetFileName = FileUtils.getFileNameByPath(url);
        if (TextUtils.isEmpty(targetFileName) || !targetFileName.contains(".mp4")) {
            //生成一个固定文件名
            targetFileName = "hunbeimv_" + System.currentTimeMillis() + ".mp4";
        }

        // The file goes into FileConfig.APK_DOWNLOAD_LOCATION, and checkDirPath is called on that
        // folder before the download writes to it.
        final String newVersionPath = FileConfig.APK_DOWNLOAD_LOCATION + targetFileName;

        //1 check if exsits
        FileUtils.checkDirPath(FileConfig.APK_DOWNLOAD_LOCATION);

        //2.开始下载
        final File newVersionFile = new File(newVersionPath);

        final Dialog downloadDialog = new Dialog(myActivity, R.style.custom_dialog_theme);
        View downloadView = LayoutInflater.from(myActivity).inflate(R.layout.dialog_apk_download_progress, null);
        // These views go into fields rather than locals because progress arrives later through
        // EventBus in onUpdateDownloadProgress, outside this method.
        mProgress = (ProgressBar) downloadView.findViewById(R.id.progress);
        updatePercentTextView = (TextView) downloadView.findViewById(R.id.updatePercentTextView);
        updateCurrentTextView = (TextView) downloadView.findViewById(R.id.updateCurrentTextView);
        updateTotalTextView = (TextView) downloadView.findViewById(R.id.updateTotalTextView);

        //关闭按钮
        ImageView iv_chose = (ImageView) downloadView.findViewById(R.id.iv_chose);
        // Closing unsubscribes before dismissing, so the transfer stops along with the dialog.
        iv_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //要取消
                //取消之前
                if (downlaodSubscription != null && !downlaodSubscription.isUnsubscribed()) {
                    LogUtils.d("CylatecMV", "downlaodSubscription.unsubscribe");
                    downlaodSubscription.unsubscribe();
                }
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }
        });

        // Back presses and outside touches do not close the dialog, so the close button is how the
        // user stops a download.
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);

        CommonUtils.getScreenWidth(myActivity);
        CommonUtils.getScreenHeight(myActivity);
        // The window's layout params are changed and written back with setAttributes: the size
        // wraps the content and the background is dimmed to half.
        WindowManager.LayoutParams params = downloadDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT; //设置宽
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高
        params.alpha = 1.0f; //设置透明度
        params.dimAmount = 0.5f; //设置黑暗度
        downloadDialog.getWindow().setAttributes(params);

        downloadDialog.setContentView(downloadView);
        downloadDialog.show();

        //设置下载取消时的取消原来的操作
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //要取消
                //取消之前
                if (downlaodSubscription != null && !downlaodSubscription.isUnsubscribed()) {
                    LogUtils.d("CylatecMV", "downlaodSubscription.unsubscribe");
                    downlaodSubscription.unsubscribe();
                }
            }
        });

        //设置进度回调
        DownloadProgressCallback callback = new DownloadProgressCallback() {
            // Posting to EventBus hands each progress update to onUpdateDownloadProgress on the
            // main thread, whatever thread the download reports from.
            @Override
            public void callback(DownloadProgressItem downloadProgressItem) {
                //EventBus发送到对应的界面
                EventBus.getDefault().post(downloadProgressItem);
            }
        };

        // The returned subscription is kept so the close button, the cancel listener and deinit
        // can stop this download; starting another download replaces it and the view fields.
        downlaodSubscription = DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository().downloadFile(myActivity, new CustomSubscriber<ResponseBody>() {

            @Override
            public void onStart() {
                LogUtils.d("CylatecMV", "downlaodSubscription,onStart");
                super.onStart();
            }

            // On success a toast is shown and the media scanner is asked to index the file so it
            // appears in the gallery.
            @Override
            public void onCustomNext(ResponseBody t) {
                LogUtils.d("CylatecMV", "downlaodSubscription,onCustomNext,responseBody=" + t.toString());
                //显示提示
                myActivity.showToast("视频下载成功");
                //通知系统扫描文件
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(newVersionFile));
                myActivity.sendBroadcast(intent);
            }

            // The dialog is dismissed on error here and on completion below, so it goes away
            // whether or not the file arrived.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                downloadDialog.dismiss();
            }

            @Override
            public void onCompleted() {
                LogUtils.d("CylatecMV", "downlaodSubscription,onCompleted");
                super.onCompleted();

                downloadDialog.dismiss();
            }
        }, url, newVersionFile, callback);
    }

    /**
     * Receives every DownloadProgressItem posted on the global bus, on the main thread, and
     * returns early until a download dialog has set the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDownloadProgress(DownloadProgressItem downloadProgressItem) {
        if (mProgress == null || updatePercentTextView == null || updateCurrentTextView == null || updateTotalTextView == null) {
            return;
        }

        if (downloadProgressItem != null) {
            int progress = downloadProgressItem.progress;
            long totalFileSize = downloadProgressItem.totalFileSize;
            long currentFileSize = downloadProgressItem.currentFileSize;
            LogUtils.d("CylatecMV", "inProgress, progress=" + progress + ",totalfilesize=" + totalFileSize + ",currentfilesize=" + currentFileSize);
            mProgress.setProgress(progress);
            updatePercentTextView.setText(progress + "%");
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            // Bytes become megabytes with one decimal place, e.g. currentFileSize 5242880 shows as
            // 5.0MB/ and totalFileSize 15728640 as 15.0MB.
            updateCurrentTextView.setText(decimalFormat.format((currentFileSize * 1.0 / 1024.0 / 1024.0) * 100.0 / 100.0) + "MB/");
            updateTotalTextView.setText(decimalFormat.format((totalFileSize * 1.0 / 1024.0 / 1024.0) * 100.0 / 100.0) + "MB");
        }
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // On code 200 with a non-empty userid the id is stored as UID before startRegisterPush
        // reads it back; any other code shows the server message.
        HashMap<String, String> hashMap = CylaTecUtils.createBaseHashMapForHttp();

        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository()
                .getUserInfo(myActivity, new CustomSubscriber<NewBaseResponseBean<UserInfoItem>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<UserInfoItem> t) {
                        if (t.code.equals("200")) {
                            //保存用户信息
                            if (t.data != null && !TextUtils.isEmpty(t.data.userid)) {
                                DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().setUID(t.data.userid);

                                startRegisterPush();
                            }
                        } else {
                            myActivity.showToast(t.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {

                    }
                }, hashMap);
    }

    /**
     * Starts alias registration unless the stored flag says it is done or an attempt is already
     * pending; the UID is read from preferences, so getUserInfo has to store it first.
     */
    public void startRegisterPush() {
        //是否已注册
        boolean pushRegistered = DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().getPushRegistered();
        LogUtils.d("IOMJpushReceiver", "pushRegistered=" + pushRegistered);
        if (pushRegistered) {
            return;
        }

        //如果注册正在进行，则不去注册
        if (isJpushRegister) {
            return;
        }

        //否则注册
        String uid = DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().getUID();
        LogUtils.d("IOMJpushReceiver", "uid=" + uid);
        registerPushTag(uid);
    }

    /**
     * 注册推送
     *
     * @param uid
     */
    private void registerPushTag(String uid) {
        // The pending flag is set before either path and stays set while a retry is queued; the
        // handler clears it just before trying again, so no second attempt starts while one is
        // pending. E.g. an empty uid schedules a retry after 60000 ms and keeps looping that way
        // until a uid is stored.
        isJpushRegister = true;
        if (TextUtils.isEmpty(uid)) {
            //没有uid时一分钟后再去调用
            myHandler.sendEmptyMessageDelayed(1, 60 * 1000);
        } else {
            IOMJpushManager.getInstance().registerAlias(myActivity, uid, new IOMJpushManager.OnRegisterAliasListener() {
                @Override
                public void onResult(boolean isOK) {
                    LogUtils.d("IOMJpushReceiver", "registerAlias, result=" + isOK);
                    // Success clears the pending flag; failure keeps it set and queues another
                    // attempt after a minute.
                    if (isOK) {
                        isJpushRegister = false;
                    } else {
                        myHandler.sendEmptyMessageDelayed(1, 60 * 1000);
                    }
                }
            });
        }
    }

    //生成二维码图片并以指定名字保存
    public boolean createQRImage(Context context, String url, final int widthPix,
                              final int heightPix, final String qrCodeName) {
        // An empty url or file name returns false before any bitmap is built.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (TextUtils.isEmpty(qrCodeName)) {
            return false;
        }
        // null is passed as the logo argument, and the bitmap is widthPix by heightPix.
        Bitmap bitmap = ZXingUtils.createQRCodeWithLogo(url, widthPix, heightPix, null);

        //保存图片到相册目录
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // A file with the same name is overwritten, since FileOutputStream truncates an existing
        // file.
        String imageName = qrCodeName + ".png";
        File file = new File(folder, imageName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        bitmap.recycle();

        //通知系统扫描文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));

        context.sendBroadcast(intent);
        return true;
    }

    /**
     * 静默下载图片
     *
     * @param picUrl
     */
    public void downloadPicSilent(Context context, String picUrl) {
        // An empty picUrl returns without a request.
        if (TextUtils.isEmpty(picUrl))
            return;
        //获取文件后缀
        String fileName = FileUtils.getFileExt(picUrl);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "png";
        }

        //生成一个固定文件名
        fileName = "CylatecApp_PIC_" + System.currentTimeMillis() + "." + fileName;
        //1 获取到存储路径
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        final File picFile = new File(folder, fileName);
        // The silent download call takes no progress callback and shows no dialog, so the user
        // learns the outcome only through the toasts below.
        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository().downloadFileSilent(myActivity, new CustomSubscriber<ResponseBody>() {
            @Override
            public void onStart() {
                LogUtils.d("CylatecMV", "downloadPicSilent,onStart, url = " + picUrl);
                super.onStart();
            }

            @Override
            public void onCompleted() {
                LogUtils.d("CylatecMV", "downloadPicSilent,onCompleted");
                super.onCompleted();
            }

            @Override
            public void onCustomNext(ResponseBody t) {
                LogUtils.d("CylatecMV", "downloadPicSilent,onCustomNext,responseBody=" + t.toString());
                //显示提示
                myActivity.showToast("图片保存成功");
                //通知系统扫描文件
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(picFile));
                myActivity.sendBroadcast(intent);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                // The failure toast includes the exception's text.
                myActivity.showToast("图片保存失败：e=" + e);
            }
        }, picUrl, picFile);
    }

}
