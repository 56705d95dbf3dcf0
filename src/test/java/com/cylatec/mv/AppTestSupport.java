package com.cylatec.mv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;

import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.data.local.preference.PreferenceDataRepository;
import com.cylatec.mv.modules.webh5.BaseWebActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.VideoCloudStandIn;

/**
 * What the tests share: the video cloud stand-in as the app's server, a fresh start for the app's
 * singletons (they outlive one Robolectric application), and running the main looper while
 * background work ends.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in (once) and clears the singletons that hold the last test's context. */
    public static VideoCloudStandIn freshApp() throws Exception {
        VideoCloudStandIn backend = VideoCloudStandIn.start();
        // one external storage for both the root and the public folders, as on a device
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        setStatic(DataRepository.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        return backend;
    }

    /** Runs the main looper until the condition holds or ten seconds pass; true if it holds. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return condition.getAsBoolean();
    }

    /**
     * Clicks a view with the main looper run before and after, as between two taps on a device
     * (Butterknife's click listeners ignore a second click in the same frame).
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the web page's command (JSON) to the page's prompt handler, as the page's JS would. */
    public static boolean h5(BaseWebActivity activity, String command) {
        return shadowOf(activity.mWebView).getWebChromeClient()
                .onJsPrompt(activity.mWebView, activity.mWeb_url, command, "", new JsPromptResult(result -> { }));
    }

    /** The last URL (or javascript: call) the activity's web view loaded. */
    public static String lastLoaded(BaseWebActivity activity) {
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    public static PreferenceDataRepository prefs() {
        return DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
