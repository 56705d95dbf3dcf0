/*
 * Shows an H5 page in a WebView inside a fragment and switches to a retry layout when the page
 * cannot load. onCreateView inflates the layout and creates the timeout presenter; onViewCreated
 * then builds the WebView, sets its clients and JavaScript bridge, and loads mWeb_url. Each page
 * start begins a 60-second timeout in WebTimeOutPresenter and each page finish cancels it. A
 * main-frame error, a null URL or the timeout calls showWebViewOrError(false), and tapping the
 * retry text loads the URL again. Intercepted links are decoded when not http, then loaded in
 * place or passed to WatchH5JsHandler.
 */
package com.cylatec.mv.modules.webh5;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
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
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.base.BaseFragment;
import com.cylatec.mv.modules.webh5.jshandler.WatchH5JsHandler;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.utils.NetworkManagerUtils;
import com.trello.rxlifecycle.FragmentEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import rx.Observable;

public class BaseWebFragment extends BaseFragment implements WebTimeOutContract.View {
    // h5Url配置
    public String mWeb_url = null;
    // needClearHistory： 是否需要在doUpdateVisitedHistory的时候清除webview的所有历史记录
    // true: needClearHistory;
    public boolean needClearHistory = false;

    // 加载html的layoutid
    public int webViewLayoutId = R.layout.activity_webview_layout;

    private View fragmentView;

    /**
     * Built in code by initWebViewOptions rather than taken from the layout, so it is null before
     * onViewCreated; onDestroy destroys it.
     */
    public CustomWebView mWebView;
    private WatchH5JsHandler watchH5JsHandler;

    @BindView(R.id.webprogressbar)
    ProgressBar mProgressBar;
    @BindView(R.id.web_ll)
    View mWebViewLayout;
    @BindView(R.id.webviewParent)
    ViewGroup mWebviewParent;
    @BindView(R.id.no_network_ll)
    View mNoNetWorkLayout;
    @BindView(R.id.tv_no_network)
    TextView mNonetWorkTextView;
    /**
     * Created in onCreateView, so that must run before any page callback or onDestroy uses it.
     */
    private WebTimeOutContract.Presenter mPresenter;
    public static final String WEB_KEY_STATUS = "web_key";
    public static final String WEB_URL = "web_url";
    public CustomWebView.OnScrollChangeListener listener;

    /**
     * The listener is read once, when the WebView is built in onViewCreated; setting it later does
     * not reach the WebView.
     */
    public void setScrollListener(CustomWebView.OnScrollChangeListener listener) {
        this.listener = listener;
    }

    public void setWebUrl(String url) {
        this.mWeb_url = url;
    }

    /**
     * Before the views are bound, startToLoadWebUrl returns early, so the URL is only stored and
     * onViewCreated loads it later; after binding it loads at once.
     */
    public void setWebViewAndRefresh(String url) {
        setWebUrl(url);
        refreshWeb();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; the fragment manager attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.fragment_webview_layout, null);
        mPresenter = new WebTimeOutPresenter(this);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The WebView and its clients must exist before startToLoadWebUrl calls loadUrl, and the
        // JS handler before the first link is intercepted.
        initWebViewOptions();
        watchH5JsHandler = new WatchH5JsHandler(this);
        startToLoadWebUrl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending timeout so it cannot fire after the fragment is gone.
        mPresenter.destoryTimer();
        if (mWebView != null) {
            // Stops the load before destroying; mWebView must not be used after this.
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }


    private boolean webViewGoBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            myActivity.finish();
        }
        return true;
    }

    private void initWebViewOptions() {
        mWebView = new CustomWebView(myActivity, null);
        if (listener != null) {
            mWebView.setOnScrollChangeListener(listener);
        }
        // The WebView fills the parent from the layout, so the progress bar and the retry layout
        // around it are untouched.
        mWebviewParent.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Matches the 0–100 range that onProgressChanged reports.
        mProgressBar.setMax(100);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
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
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Each store gets its own private directory under the app's data folder.
        webSettings.setAppCachePath(myActivity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(myActivity.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(myActivity.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // webview从5.0的版本开始需要适配https; a secure page may show plain-http images but runs no
        // plain-http script.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The cache mode is chosen once, when the WebView is built. Offline, cached copies are
        // used even if they are stale, and the network is tried only for resources that are not
        // cached.
        if (NetworkManagerUtils.isNetworkAvailable(myActivity)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        setWebViewClientAndWebChromeClient();
        setJavaScriptInterface();
    }

    /**
     * 处理WebView内的URL跳转：http链接直接加载（home_shop除外），其余交给JS处理器
     *
     * @param view
     * @param url
     */
    public void overrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http")) {
            if (url.contains("home_shop")) {
                watchH5JsHandler.overrideUrlLoading(view, url);
            } else {
                mWebView.loadUrl(url);
            }
        } else {
            watchH5JsHandler.overrideUrlLoading(view, url);
        }
    }

    private void setWebViewClientAndWebChromeClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A web link is loaded as given; only the app's own links are decoded for the JS handler.
                try {
                    // Decoding turns escapes into characters, for example %20 into a space. A
                    // malformed escape throws IllegalArgumentException, which is caught, and url
                    // is then used undecoded.
                    if (!url.startsWith("http"))
                        url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                LogUtils.d(TAG, "shouldOverrideUrlLoading, url=" + url);
                // Every intercepted URL goes through overrideUrlLoading, which either loads it in
                // mWebView or hands it to the JS handler.
                BaseWebFragment.this.overrideUrlLoading(view, url);

                return true;// 必须返回true, 使用自己定义的webviewClient,
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                LogUtils.d(TAG, "doUpdateVisitedHistory, needClearHistory=" + needClearHistory);
                // The flag is one-shot. It is reset before clearing, so only the first history
                // update after it was set wipes the back stack, leaving the new page as the first
                // entry.
                if (needClearHistory) {
                    needClearHistory = false;
                    mWebView.clearHistory();
                }
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.d(TAG, "onReceivedError, isForMainFrame=" + request.isForMainFrame() + ",getErrorCode=" + error.getErrorCode() + ",getDescription=" + error.getDescription());
                // 判断是否是MainFrame
                if (request.isForMainFrame()) {
                    // A failed image or script leaves the page shown; only a failed main document
                    // switches to the retry layout.
                    showWebViewOrError(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.d(TAG, "onReceivedError, errorCode=" + errorCode
                        + ",description="
                        + description + ",failingUrl=" + failingUrl);
                // On M and above, the request-based overload handles errors; its super call
                // reaches this method for main-frame errors, so returning here keeps the error
                // from being handled twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }

                showWebViewOrError(false);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP error responses are only logged; the page stays visible.
                LogUtils.d(TAG, "onReceivedHttpError， errorResponse=" + errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtils.d(TAG, "onReceivedSslError, error=" + error);
                // 证书无效时由默认实现取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.d(TAG, "onPageStarted: url=" + url);
                // 重新设置progressbar
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
                // If a timeout is already running, as after a redirect, this does not restart it.
                mPresenter.startTimerSchedule();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d(TAG, "onPageFinished: url=" + url);
                // 隐藏progressbar
                mProgressBar.setVisibility(View.GONE);
                // A finished page cancels the timeout, so the retry layout is not shown later.
                mPresenter.destoryTimer();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
                LogUtils.d(TAG, "onProgressChanged: newProgress=" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                LogUtils.d(TAG, "onReceivedTitle: s=" + s);
            }
        });

        // Called when a link points to content to download rather than display; the user is asked
        // in a dialog first.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                LogUtils.d(TAG, "url: " + url);
                new AlertDialog.Builder(myActivity)
                        .setTitle("allow to download？")
                        .setPositiveButton("yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        showToast("fake message: i'll download...");
                                    }
                                })
                        .setNegativeButton("no",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        showToast("fake message: refuse download...");
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showToast("fake message: refuse download...");
                                    }
                                }).show();
            }
        });
    }

    /**
     * 引入H5代码JavaScriptInterface
     */
    private void setJavaScriptInterface() {
        // Page scripts reach this object as window.android, for example android.showToast('toast',
        // 'hi').
        mWebView.addJavascriptInterface(new MyavaScriptinterface(myActivity), "android");
    }

    private class MyavaScriptinterface {
        Context mContext;

        public MyavaScriptinterface(Context c) {
            mContext = c;
        }

        /**
         * Runs on a WebView background thread, not the UI thread. Type "toast" shows content for a
         * long duration, "finish" closes the host activity, and any other type does nothing; a
         * null type throws, as any switch on a null String does.
         */
        @JavascriptInterface
        public void showToast(String type, String content) {
            //这里定义一些对外接口，供JS调用
            switch (type) {
                case "toast":
                    Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
                    break;
                case "finish":
                    myActivity.finish();
                    break;
            }
        }
    }

    private void startToLoadWebUrl() {
        LogUtils.d(TAG, "startToLoadWebUrl, mWeb_url=" + mWeb_url);
        // mWebViewLayout is null until the views are bound, so a call before onViewCreated does
        // nothing here.
        if (mWebViewLayout == null) {
            return;
        }
        // Resets to the page view before each attempt, clearing an earlier error state.
        mWebViewLayout.setVisibility(View.VISIBLE);
        mNoNetWorkLayout.setVisibility(View.GONE);

        mPresenter.initTimer();
        // The measured time covers only the loadUrl call, which returns before the page has
        // loaded.
        long startTime = System.currentTimeMillis();
        if (null == mWeb_url) {
            // With no URL there is nothing to load, so the retry layout is shown at once.
            showWebViewOrError(false);
        } else {
            showWebViewOrError(true);
            mWebView.loadUrl(mWeb_url);
        }
        long endTime = System.currentTimeMillis();
        LogUtils.d("time-cost", "cost time: " + (endTime - startTime));
    }

    @Override
    public BaseActivity getBaseActivity() {
        return myActivity;
    }

    @Override
    public Observable.Transformer getUntilEvent() {
        // The presenter composes its timer with this, so the timeout ends when the fragment
        // reaches STOP.
        return bindUntilEvent(FragmentEvent.STOP);
    }

    @Override
    public void showWebViewOrError(boolean flag) {
        LogUtils.d(TAG, "showWebViewOrError, flag = " + flag);
        // Views may be changed only on the main thread; from any other thread, the same change is
        // posted with runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (flag) {
                mWebViewLayout.setVisibility(View.VISIBLE);
                mNoNetWorkLayout.setVisibility(View.GONE);
            } else {
                // Stops the load so a slow page does not keep loading behind the retry layout.
                mWebView.stopLoading();
                mWebViewLayout.setVisibility(View.GONE);
                mNoNetWorkLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (flag) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebViewLayout.setVisibility(View.VISIBLE);
                        mNoNetWorkLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                myActivity.runOnUiThread(new Runnable() {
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

    @Override
    public void refreshWeb() {
        clickToReloadWebUrl();
    }

    /**
     * Empty until setCurrentPid is called; getCurrentPid returns it as stored.
     */
    String pid = "";

    public void setCurrentPid(String pid) {
        this.pid = pid;
    }

    @Override
    public String getCurrentPid() {
        return pid;
    }

    @OnClick(R.id.tv_no_network)
    public void clickToReloadWebUrl() {
        startToLoadWebUrl();
    }
}
