/*
 * Hosts an H5 page in a WebView built at runtime and bridges it to native features. onCreate reads
 * the intent, builds and configures the WebView, creates the JS and prompt handlers, loads the
 * URL, then continues the login flow. Page loads drive a timeout presenter: onPageStarted starts
 * its timer and onPageFinished stops it. Main-frame errors swap in a no-network layout whose text
 * reloads the page. The page reaches native code through prompt messages, the JSBridge object and
 * non-http link schemes. Native results such as payment, logout and auth codes come back through
 * EventBus subscribers that call promptHandler.callH5.
 */
package com.cylatec.mv.modules.webh5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylatec.mv.R;
import com.cylatec.mv.alipay.AliPayManager;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.event.LogoutEvent;
import com.cylatec.mv.base.BaseApplication;
import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.mainpage.edit.EditMainActivity;
import com.cylatec.mv.modules.mainpage.main.MainH5Activity;
import com.cylatec.mv.modules.webh5.jshandler.WatchH5JsHandler;
import com.cylatec.mv.modules.webh5.prompthandler.CylatecPayItem;
import com.cylatec.mv.modules.webh5.prompthandler.PromptHandler;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.utils.NetworkManagerUtils;
import com.cylatec.mv.utils.StringUtils;
import com.cylatec.mv.views.dialog.CommonAskConfirmDialog;
import com.cylatec.mv.views.titlebar.CustomTitleBar;
import com.cylatec.mv.views.titlebar.TitlebarUtils;
import com.cylatec.mv.wxapi.EventPayResult;
import com.cylatec.mv.wxapi.EventWXAuthCode;
import com.cylatec.mv.wxapi.weixin.WeiXinManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

/**
 * Implements the timeout contract so the presenter can toggle the error layout, trigger a reload
 * and bind its subscriptions to this activity's lifecycle.
 */
public class BaseWebActivity extends BaseActivity implements WebTimeOutContract.View {

    public static final String WEB_KEY_STATUS = "web_key";
    public static final String WEB_URL = "web_url";

    /**
     * Set from the intent in initDataAndTitleBar, and never null after it, since a missing value
     * becomes an empty string.
     */
    public String web_key = null;
    public String mWeb_url = null;
    private WatchH5JsHandler watchH5JsHandler;

    public PromptHandler promptHandler;
    @BindView(R.id.webprogressbar)
    ProgressBar mProgressBar;
    /**
     * Not bound from the layout: initWebViewOptions creates it and adds it to mWebviewParent.
     */
    public WebView mWebView;
    @BindView(R.id.title_bar)
    public CustomTitleBar webViewTitleBar;
    @BindView(R.id.no_network_ll)
    View mNoNetWorkLayout;
    @BindView(R.id.tv_no_network)
    TextView mNonetWorkTextView;
    @BindView(R.id.webviewParent)
    ViewGroup mWebviewParent;
    @BindView(R.id.web_ll)
    View mWebViewLayout;

    private WebTimeOutContract.Presenter mPresenter;

    /**
     * Read once by setContentView in onCreate, so any change to it must happen before that call.
     */
    public int webViewLayoutId = R.layout.activity_webview_layout;
    /**
     * One-shot flag: the next doUpdateVisitedHistory clears the back stack and resets it to false.
     */
    public boolean needClearHistory = false;
    /**
     * Starts as the intent URL and then follows every onPageFinished, so it holds the last fully
     * loaded address.
     */
    public String finishWebUrl;

    /**
     * Auth fields held for the bind and register routes. onPageFinished discards them on any other
     * page.
     */
    private EventWXAuthCode eventWXAuthCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(webViewLayoutId);
        mPresenter = new WebTimeOutPresenter(this);
        // The order matters. The URL must come from the intent before startToLoadWebUrl. The
        // handlers the clients call must exist before loadUrl can fire any callback.
        initDataAndTitleBar();
        initWebViewOptions();
        watchH5JsHandler = new WatchH5JsHandler(this);
        promptHandler = new PromptHandler(this);
        startToLoadWebUrl();

        // 进来web页面的时候，开始登录主流程
        boolean isLogin = DataRepository.getInstance().getmLocalDataRepository()
                .getmPreferenceDataRepository().getCloutLoginStatus();
        String uid = DataRepository.getInstance().getmLocalDataRepository()
                .getmPreferenceDataRepository().getUID();
        String token = DataRepository.getInstance().getmLocalDataRepository()
                .getmPreferenceDataRepository().getCloudToken();
        // The login follow-up runs only with the login flag set and a non-empty token. A missing
        // uid fetches user info first; otherwise push registration starts directly.
        if(isLogin && !TextUtils.isEmpty(token)){
            if(TextUtils.isEmpty(uid)){
                promptHandler.getUserInfo();
            } else {
                promptHandler.startRegisterPush();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the load-timeout timer that onPageStarted may have left running.
        mPresenter.destoryTimer();
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
        if (promptHandler != null) {
            promptHandler.deinit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, because webViewGoBack returns true in every branch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return webViewGoBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,  resultCode,  data);
        // Non-OK results stop here, before the share SDK callbacks see them.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareIUiListener);
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, qqShareIUiListener);
            }
        }
    }

    private boolean webViewGoBack() {
        // Page history is unwound first. Only with no history left does back leave the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (myActivity instanceof MainH5Activity) {
                // 双击退出程序
                if((System.currentTimeMillis() -exitTime) > 2000){
                    exitTime = System.currentTimeMillis();
                    showToast("再按一次退出程序");
                } else {
                    BaseApplication.getApplication().finishAllActivityAndExitApp();
                }
            } else {
                myActivity.finish();
            }
        }
        return true;
    }


    private void initWebViewOptions() {
        // The view is created in code, so onDestroy must stop and destroy it explicitly.
        mWebView = new WebView(this, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebviewParent.addView(mWebView, layoutParams);
        mProgressBar.setMax(100);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        // webview通用配置
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // A fixed 100% text zoom keeps the page from scaling with the system font size.
        webSettings.setTextZoom(100);

        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        String appCachePath = this.getDir("appcache",Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        String databasePath = this.getDir("databases", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation",Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // add user-agent;
        String userAgent = webSettings.getUserAgentString();
        // Appends a marker to the default agent string, so served pages can see the app and
        // channel.
        webSettings.setUserAgentString(userAgent + " cylatecAndroid channelCode=ali");
        Log.i("CylatecMV", "User Agent:" + webSettings.getUserAgentString());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上开启混合模式加载，5.0下默认不允许加载http与https混合内容; plain-http images may
            // show in a secure page, plain-http scripts do not run.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The cache mode is chosen once, at creation. Online uses normal caching; offline prefers
        // cached copies even when stale.
        if (NetworkManagerUtils.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Clients and the bridge are installed after the settings and before any loadUrl.
        setWebViewClientAndWebChromeClient();
        setJavaScriptInterface();
    }

    public void initDataAndTitleBar() {
        Intent intent = getIntent();
        web_key = intent.getStringExtra(WEB_KEY_STATUS);
        // A value StringUtils.isNull reports as null is replaced with an empty string, so the
        // title bar always gets a non-null key.
        if (StringUtils.isNull(web_key)) {
            web_key = "";
        }
        mWeb_url = intent.getStringExtra(WEB_URL);
        finishWebUrl = mWeb_url;
        TitlebarUtils.initTitleBar(this, web_key);
    }

    public void overrideUrlLoading(WebView view, String url) {
        // Both http and https match this prefix and load in place. Every other scheme goes to
        // WatchH5JsHandler.
        if (url.startsWith("http")) {
            mWebView.loadUrl(url);
        } else {
            watchH5JsHandler.overrideUrlLoading(view, url);
        }
    }

    private void setWebViewClientAndWebChromeClient() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default implementation forwards to the String overload below, so both
                // callbacks end in the same handling.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A web link is loaded as given; only the app's own links are decoded for the JS handler.
                try {
                    if (!url.startsWith("http"))
                        url = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                LogUtils.d("CylatecMV", "shouldOverrideUrlLoading, url=" + url);
                overrideUrlLoading(view, url);
                // Returning true stops the WebView from navigating by itself. overrideUrlLoading
                // loads http URLs explicitly.
                return true;
            }


            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                LogUtils.d("CylatecMV", "doUpdateVisitedHistory, " +
                        "needClearHistory="+ needClearHistory);
                // Clearing here, after the new entry is recorded, leaves the just-loaded page as
                // the only history item.
                if(needClearHistory){
                    needClearHistory = false;
                    mWebView.clearHistory();
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.d("CylatecMV", "onReceivedError, isForMainFrame=" + request.isForMainFrame()
                + ",getErrorCode=" + error.getErrorCode() + ",getDescription=" + error.getDescription());
                // Only main-frame failures show the error layout. Sub-resource failures are just
                // logged.
                if (request.isForMainFrame()) {
                    showWebViewOrError(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.d("CylatecMV", "onReceivedError, errorCode=" +errorCode
                + ",description=" + description + ",failingUrl="+failingUrl);
                // On M and later, the request-based overload handles errors. Its super call also
                // reaches this overload for main-frame requests, so returning here avoids handling
                // the same error twice.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    return;
                }
                showWebViewOrError(false);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtils.d("CylatecMV", "onReceivedHttpError， errorResponse="
                        + errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtils.d("CylatecMV", "onReceivedSslError, error=" + error);
                // 证书错误时由默认实现取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.d("CylatecMV", "onPageStarted: url=" + url);
                // Each page start resets the bar and starts the timeout timer. onPageFinished
                // hides the bar and stops the timer.
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
                mPresenter.startTimerSchedule();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d("CylatecMV", "onPageFinished: url=" + url);
                mProgressBar.setVisibility(View.GONE);
                mPresenter.destoryTimer();

                finishWebUrl = url;
                if(!TextUtils.isEmpty(url)){
                    // Bind and register routes get the stored auth fields. Any other non-empty URL
                    // discards them, so they reach only the page that follows the auth event.
                    if (url.contains("#/RegisterAccount?bind=1") || url.contains("#/BindAccount")) {
                        if(promptHandler != null){
                            if(eventWXAuthCode != null){
                                promptHandler.callH5(mWebView, "setUserInfo",
                                        eventWXAuthCode.unionid,
                                        eventWXAuthCode.headimgurl,
                                        eventWXAuthCode.nickname);
                            }
                        }
                    } else {
                        eventWXAuthCode = null;
                    }
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtils.d("CylatecMV", "onJsAlert,url=" + url + ",message=" + message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LogUtils.d("CylatecMV", "onJsConfirm,url=" + url + ",message=" + message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                LogUtils.d("CylatecMV", "onJsBeforeUnload,url=" + url + ",message=" + message);
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // PromptHandler decides whether the message is a native command. If so, the prompt
                // is confirmed with a fixed string and true suppresses the dialog. Otherwise the
                // default prompt behaviour applies.
                boolean handleResult = promptHandler.onPrompt(view, message);
                LogUtils.d("CylatecMV", "onJsPrompt,message=" + message + ", handleResult=" + handleResult);
                if (handleResult) {
                    result.confirm("handle success");
                    return handleResult;
                }

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The WebView reports 0–100, which matches setMax(100) in initWebViewOptions.
                mProgressBar.setProgress(newProgress);
                LogUtils.d("CylatecMV", "onProgressChanged: newProgress=" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                LogUtils.d("CylatecMV", "onReceivedTitle: s=" + s);
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String arg1, String arg2, String arg3, long arg4) {
                LogUtils.d("CylatecMV", "onDownloadStart, url: " + url +"," +
                        "arg1: " + arg1 +"," + "arg2: " + arg2 +"," + "arg3: " + arg3 +"," + "arg4: " + arg4
                );
                // Each download asks for confirmation first. Confirm passes the URL to
                // promptHandler.startDowonloadVideo; cancel does nothing.
                CommonAskConfirmDialog commonAskConfirmDialog = new CommonAskConfirmDialog.Builder(myActivity)
                        .setTitleString("")
                        .setContentString("确认下载视频？")
                        .setCallBack("取消", "确认", new CommonAskConfirmDialog.BtnCallBackInterface() {
                            @Override
                            public void submitCallBack() {
                                // 去下载最新的Video;
                                promptHandler.startDowonloadVideo("", url);
                            }

                            @Override
                            public void cancelCallBack() {

                            }
                        }).build();
                commonAskConfirmDialog.show();
            }
        });
    }

    private void setJavaScriptInterface() {
        // Page script sees this object as JSBridge. Only its @JavascriptInterface methods are
        // callable, and the WebView invokes them on a background thread, not the UI thread.
        mWebView.addJavascriptInterface(new MyavaScriptinterface(myActivity), "JSBridge");
    }

    private class MyavaScriptinterface {
        Context mContext;

        public MyavaScriptinterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void showToast(String jsCommand, String jsValue) {
            // Only "toast" and "finish" do anything. Any other command is ignored.
            switch (jsCommand) {
                case "toast":
                    Toast.makeText(mContext, jsValue, Toast.LENGTH_LONG).show();
                    break;
                case "finish":
                    myActivity.finish();
                    break;
            }
        }

        @JavascriptInterface
        public void postMessage(String jsCommand, String jsValue) {
            LogUtils.d("JsInterface", "postMessage, jsCommand=" + jsCommand + ",jsValue=" + jsValue);
            switch (jsCommand) {
                case "videoCode":
                    Intent intent = new Intent();
                    intent.putExtra("KEY_EDIT_VIDEO_CODE", jsValue);
                    // "videoCode" opens the edit screen with the code as an extra, started for a
                    // result.
                    myActivity.startActivityByExtra(intent, EditMainActivity.class, 5);
                    break;
            }
        }
    }

    private void startToLoadWebUrl() {
        LogUtils.d("CylatecMV", "startToLoadWebUrl, mWeb_url=" + mWeb_url);
        // Returns early if the layout views were not bound.
        if(mWebViewLayout == null){
            return;
        }
        mWebViewLayout.setVisibility(View.VISIBLE);
        mNoNetWorkLayout.setVisibility(View.GONE);
        // The timer is prepared here; onPageStarted starts it once loading begins.
        mPresenter.initTimer();
        long startTime = System.currentTimeMillis();
        // A missing URL goes straight to the error layout, and nothing is loaded.
        if(mWeb_url == null){
            showWebViewOrError(false);
        }else{
            showWebViewOrError(true);
            mWebView.loadUrl(mWeb_url);
        }
        long endTime = System.currentTimeMillis();
        // Measures only the synchronous loadUrl call, not the page load.
        LogUtils.d("time-cost", "cost time: " + (endTime-startTime));
    }

    @Override
    public Observable.Transformer getUntilEvent() {
        // Subscriptions the presenter binds with this transformer end when the activity stops.
        return bindUntilEvent(ActivityEvent.STOP);
    }

    @Override
    public void showWebViewOrError(boolean flag) {
        LogUtils.d("CylatecMV", "showWebViewOrError, flag = " + flag);
        // The toggle runs directly on the main thread and is posted to it otherwise. Hiding the
        // page also stops any load in progress.
        if(CommonUtils.isMainThread()){
            if(flag){
                mWebViewLayout.setVisibility(View.VISIBLE);
                mNoNetWorkLayout.setVisibility(View.GONE);
            }else{
                mWebView.stopLoading();
                mWebViewLayout.setVisibility(View.GONE);
                mNoNetWorkLayout.setVisibility(View.VISIBLE);
            }
        }else{
            if(flag){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebViewLayout.setVisibility(View.VISIBLE);
                        mNoNetWorkLayout.setVisibility(View.GONE);
                    }
                });
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.stopLoading();
                        mWebViewLayout.setVisibility(View.GONE);
                        mNoNetWorkLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /*
     * 用最后加载完成的地址替换初始地址
      */
    public void setWebUrlByFinishUrl() {
        // The URL is replaced only when both are set and differ ignoring case. For example, after
        // the page finishes at ".../b", a start URL ".../a" becomes ".../b".
        if (mWeb_url != null && finishWebUrl != null
                && !mWeb_url.equalsIgnoreCase(finishWebUrl)) {
            mWeb_url = finishWebUrl;
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public String getCurrentPid() {
        return "";
    }

    @Override
    public void refreshWeb() {
        clickToReloadWebUrl();
    }

    @OnClick(R.id.tv_no_network)
    public void clickToReloadWebUrl() {
        startToLoadWebUrl();
    }


    // 延时h5的处理
    public void setDelayCallH5InBindWXRegister(String pid, EventWXAuthCode event){
        // The pid is unused. The event waits here until onPageFinished reaches a bind or register
        // page.
        eventWXAuthCode = event;
    }

    /**
     * The server said the login has expired: log out as the H5 logout command does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        if (promptHandler != null) {
            promptHandler.onPrompt(mWebView, "{\"type\":\"5\"}");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPayResult(EventPayResult event){
        if(promptHandler != null){
            String payResult = "";
            // Results 0, 1 and -1 map to success, fail and cancel. Any other value leaves an empty
            // string.
            if(event.result == 0){
                payResult = "success";
            } else if(event.result == 1){
                payResult = "fail";
            } else if(event.result == -1){
                payResult = "cancel";
            }
            CylatecPayItem.PayType payType = null;
            // The channel picks which manager's last pay type is read. A null channel leaves
            // payType null, so nothing is sent to the page.
            if(event.payChannel != null){
                if(event.payChannel == CylatecPayItem.PayChannel.CHANNEL_WX){
                    payType = WeiXinManager.getInstance().getLatestPayType();
                } else {
                    payType = AliPayManager.getInstance().getLatestPayType();
                }
            }
            if(payType != null){
                // Each known pay type maps to one H5 function name. Any other type sends nothing.
                switch (payType){
                    case PAY_TYPE_BUY_MEMBER:
                        promptHandler.callH5(mWebView, "HomeMineVipSucc", payResult);
                        break;
                    case PAY_TYPE_ACCOUNT_RECHARGE:
                        promptHandler.callH5(mWebView, "AccountBalanceSucc", payResult);
                        break;
                    case PAY_TYPE_BUY_VIDEO:
                        promptHandler.callH5(mWebView, "VideoPaySucc", payResult);
                        break;
                }
            }

        }
        // The last pay type is cleared even when promptHandler is null, so a later result cannot
        // reuse a stale type.
        if(event.payChannel == CylatecPayItem.PayChannel.CHANNEL_WX){
            WeiXinManager.getInstance().setLatestPayType(null);
        } else if(event.payChannel == CylatecPayItem.PayChannel.CHANNEL_ALI){
            AliPayManager.getInstance().setLatestPayType(null);
        }
    }

    // QQ分享的回调监听器
    private QQShareIUiListener qqShareIUiListener = new QQShareIUiListener();
    /**
     * Time of the last back press that showed the exit toast; read by webViewGoBack.
     */
    private long exitTime = 0;
    /**
     * Receives the share SDK callbacks routed from onActivityResult and only logs them.
     */
    class QQShareIUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            LogUtils.d("CylatecMV", "QQShareUiListener, onComplete");
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.d("CylatecMV", "QQShareUiListener, onError=" + uiError);
        }

        @Override
        public void onCancel() {
            LogUtils.d("CylatecMV", "QQShareUiListener, onCancel");
        }
    }
}
