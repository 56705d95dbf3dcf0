/*
 * Drives MainH5Activity under Robolectric, with a fresh app and activity for each test and the
 * WebView's shadow kept in web. Tests call the WebView and chrome client callbacks directly and
 * send H5 commands as JSON through AppTestSupport.h5. They read the results from preferences,
 * cookies, toasts, dialogs and the intents the activity starts. Asynchronous results are awaited
 * with runUntil. Only the first test replaces RxJava's schedulers, and tearDown resets those hooks
 * after every test.
 */
package com.cylatec.mv.modules.mainpage.main;

import static com.cylatec.mv.AppTestSupport.h5;
import static com.cylatec.mv.AppTestSupport.lastLoaded;
import static com.cylatec.mv.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.R;
import com.cylatec.mv.modules.mainpage.edit.EditMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/** The home web page and the H5 commands it hands to the app. */
@RunWith(RobolectricTestRunner.class)
public class MainH5ActivityTest {

    /**
     * The address the activity is expected to load at start, and again after a retry from the
     * error view.
     */
    private static final String HOME = "https://mv-site.example/mobile/#/HomeIndex";
    private MainH5Activity activity;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        activity = Robolectric.buildActivity(MainH5Activity.class).setup().get();
        web = shadowOf(activity.mWebView);
    }

    @After
    public void tearDown() {
        // Clears any scheduler overrides a test set, so they cannot leak into the next test run in
        // the same JVM.
        RxJavaHooks.reset();
    }

    /**
     * Returns the latest dialog once it is showing; the result of runUntil is ignored, so if the
     * wait gives up the caller gets a null or hidden dialog and fails its own checks.
     */
    private Dialog dialogShowing() throws InterruptedException {
        AppTestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The page, its progress, its error view and retry, the time-out, back and double back. */
    @Test
    public void homePageLoadsShowsProgressErrorsRetriesTimesOutAndGoesBack() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler lookup now returns the test clock, so the page time-out
        // fires only when the test advances it; IO work runs at once on the calling thread.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        assertEquals(HOME, lastLoaded(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_ll).getVisibility());

        WebView view = activity.mWebView;
        ProgressBar progress = activity.findViewById(R.id.webprogressbar);
        // Progress shows between onPageStarted and onPageFinished: reporting 40 makes the bar
        // visible at 40, and finishing the page hides it.
        web.getWebViewClient().onPageStarted(view, HOME, null);
        web.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        web.getWebViewClient().onPageFinished(view, HOME);
        assertEquals(View.GONE, progress.getVisibility());

        // A host-lookup failure on a main-frame request swaps the web layout for the no-network
        // layout; tapping tv_no_network brings the web layout back and reloads HOME.
        web.getWebViewClient().onReceivedError(view, mainFrameRequest(), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_network_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.web_ll).getVisibility());
        AppTestSupport.tap(activity.findViewById(R.id.tv_no_network));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_ll).getVisibility());
        assertEquals(HOME, lastLoaded(activity));

        // The page starts but never finishes, and advancing the clock sixty seconds reaches the
        // time-out; idling the main looper then runs what it posted to the UI before the
        // no-network view is checked.
        web.getWebViewClient().onPageStarted(view, HOME, null);
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_network_ll).getVisibility());

        // The link mixes an encoded plus, a plus for a space, an encoded ampersand and a bare
        // trailing percent sign, so any decoding or re-encoding by the override would break the
        // equality.
        String link = "https://mv-site.example/mobile/#/Search?q=a%2Bb+c%26d&p=100%";
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link));
        assertEquals(link, lastLoaded(activity));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());

        // While the WebView can go back, back calls goBack once; with no history the first press
        // only shows the press-again toast and the second finishes the activity.
        web.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /** A newer version on the server: dialog, download, install prompt. */
    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // The server reports version 1.1.0 at start-up, so the upgrade dialog appears unprompted;
        // its right button accepts and queues one DownloadManager request for that APK.
        Dialog dialog = dialogShowing();
        assertEquals("确认要升级新版本到(1.1.0)吗？", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.btn_right).performClick();

        DownloadManager manager = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0) != null
                ? shadowOf(manager).getRequest(0) : shadowOf(manager).getRequest(1);
        assertTrue(shadowOf(request).getUri().toString().endsWith("files/apk/mv-1.1.0.apk"));
        // Marking the download successful, allowing package installs and broadcasting completion
        // makes the activity start the installer; idling lets the receiver run first.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The installer is given a content URI with the package-archive MIME type, not a file URI.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** H5 auto login stores the token, reads the user and registers the push alias, retrying without a user. */
    @Test
    public void autoLoginStoresTokenUserAndPushAlias() throws Exception {
        // Type 10 logs in: h5 returns true for an accepted command, token and login flag are
        // stored at once, and push registration and user id 10001 from the server arrive
        // asynchronously.
        assertTrue(h5(activity, "{\"type\":\"10\",\"token\":\"t1\"}"));
        assertEquals("t1", prefs().getCloudToken());
        assertTrue(prefs().getCloutLoginStatus());
        assertTrue(AppTestSupport.runUntil(() -> prefs().getPushRegistered()));
        assertEquals("10001", prefs().getUID());

        // Registration starts while the user id is empty, and the id is set only afterwards; sixty
        // seconds of main-looper time must be enough for the retry to register.
        prefs().setPushRegistered(false);
        prefs().setUID("");
        activity.promptHandler.startRegisterPush();
        prefs().setUID("10001");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertTrue(AppTestSupport.runUntil(() -> prefs().getPushRegistered()));

        // Text that is not JSON, and JSON without a type, both return false.
        assertFalse(h5(activity, "not a command"));
        assertFalse(h5(activity, "{\"token\":\"t1\"}"));
    }

    /** The H5 logout command, and a server answer that the login has expired, log out. */
    @Test
    public void logoutByCommandOrExpiredLoginClearsLoginCookiesAndPush() throws Exception {
        // Copies the token into the WebView cookie so the logout below has a cookie to clear.
        h5(activity, "{\"type\":\"10\",\"token\":\"t1\"}");
        AppTestSupport.runUntil(() -> prefs().getPushRegistered());
        activity.saveTokenToH5Cookie();
        assertTrue(CookieManager.getInstance().getCookie("https://mv-site.example/").contains("userToken=t1"));

        // Type 11 clears token, user id and push flag and removes the site's cookies, so getCookie
        // returns null; it then loads FastLogin on the app host.
        assertTrue(h5(activity, "{\"type\":\"11\"}"));
        assertEquals("", prefs().getCloudToken());
        assertEquals("", prefs().getUID());
        assertFalse(prefs().getPushRegistered());
        assertNull(CookieManager.getInstance().getCookie("https://mv-site.example/"));
        assertEquals("https://v.app-host.example/mobile/#/FastLogin", lastLoaded(activity));

        // Loading HOME first changes the last loaded URL, so the wait can only pass on a new
        // FastLogin load caused by the server rejecting the expired token.
        activity.mWebView.loadUrl(HOME);
        h5(activity, "{\"type\":\"10\",\"token\":\"expired\"}");
        assertTrue(AppTestSupport.runUntil(() -> lastLoaded(activity).endsWith("#/FastLogin")));
        assertEquals("", prefs().getCloudToken());
        assertFalse(prefs().getCloutLoginStatus());
    }

    /** H5 opens the editor; its result refreshes the works list; JSBridge toasts and finishes. */
    @Test
    public void h5OpensTheEditorAndItsResultRefreshesTheWorks() throws Exception {
        // Type 2 opens the editor for its video code; JSBridge postMessage with key videoCode does
        // the same.
        assertTrue(h5(activity, "{\"type\":\"2\",\"videoCode\":\"A101193b3n5\"}"));
        assertEditorStarted("A101193b3n5");

        Object bridge = web.getJavascriptInterface("JSBridge");
        // setAccessible lets the reflective call through even if the bridge's class is not public.
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class, String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, "videoCode", "B2");
        Intent editor = assertEditorStarted("B2");

        // An OK result whose back type is HomeWorks makes the activity call the page's
        // refreshHomeWorks.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("KEY_EDIT_RESULT_BACK_TYPE", "HomeWorks"));
        assertEquals("javascript:refreshHomeWorks()", lastLoaded(activity));

        // showToast switches on its first argument: toast shows the second argument, finish closes
        // the activity.
        Method showToast = bridge.getClass().getMethod("showToast", String.class, String.class);
        showToast.setAccessible(true);
        showToast.invoke(bridge, "toast", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        showToast.invoke(bridge, "finish", "");
        assertTrue(activity.isFinishing());
    }

    /**
     * A GET for HOME marked as main-frame, with no redirect, gesture or headers, so the error
     * above counts as a failure of the whole page.
     */
    private static WebResourceRequest mainFrameRequest() {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(HOME);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    /**
     * Takes the next start-for-result the shadow recorded, so successive calls check successive
     * launches. Returns the intent so a result can be delivered back to it.
     */
    private Intent assertEditorStarted(String videoCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditMainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5, started.requestCode);
        assertEquals(videoCode, started.intent.getStringExtra("KEY_EDIT_VIDEO_CODE"));
        return started.intent;
    }
}
