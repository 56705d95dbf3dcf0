package com.cylatec.mv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.GridView;

import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.data.local.preference.PreferenceDataRepository;
import com.cylatec.mv.modules.webh5.BaseWebActivity;
import com.luck.picture.lib.PictureSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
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
        // With these fields null, the next getInstance and getDefault build new instances for this
        // test's application. Kept instances would still hold the last test's context and
        // subscribers.
        setStatic(DataRepository.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        return backend;
    }

    /** Runs the main looper until the condition holds or ten seconds pass; true if it holds. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms gives ten seconds of looper time, plus about as much real time spent
        // sleeping.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real sleep lets background threads move on, which advancing the looper clock
            // does not do.
            Thread.sleep(25);
        }
        // One last check, so a condition met during the final sleep still counts.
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
        // The JsPromptResult's callback does nothing, so whatever the handler confirms goes
        // nowhere. The return value says whether the handler took the prompt.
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

    /** Writes a JPEG picture of one colour. */
    public static File writePicture(File file, int width, int height, int colour) throws Exception {
        // Missing parent folders are created. If that fails, the stream below throws.
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, so colours read back may differ slightly from the
            // colour given.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Runs the picture picker the app opened with this intent, ticks the picture at this path (or
     * the first one for null), presses done, and returns the picker's result.
     */
    public static Intent pickPicture(Intent pickerIntent, String path) {
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pickerIntent).setup().get();
        // This relies on the picker's layout: the first child of the content view holds the grid
        // at index 0 and the done button at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(0);
        int position = 0;
        // If the path is not found, position stays 0 and the first picture is ticked. With
        // duplicates, the last match wins. Adapter items are compared to the path as strings.
        for (int i = 0; path != null && i < grid.getAdapter().getCount(); i++) {
            if (path.equals(grid.getAdapter().getItem(i))) {
                position = i;
            }
        }
        // The id passed equals the position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        root.getChildAt(1).performClick();
        // The picker must finish with RESULT_OK. Failing here gives a clear message instead of a
        // later failure on a null result.
        if (!picker.isFinishing() || shadowOf(picker).getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError("the picker did not return a picture");
        }
        return shadowOf(picker).getResultIntent();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        // Needed because these static fields are private.
        field.setAccessible(true);
        field.set(null, value);
    }
}
