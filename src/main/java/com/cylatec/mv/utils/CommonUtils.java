/*
 * Static helpers for checking and launching packages, the clipboard, dp conversion, screen size,
 * the version name and toasts. Several of them read the context held by BaseApplication, so they
 * need the application to be created first.
 */
package com.cylatec.mv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cylatec.mv.base.BaseApplication;
import com.cylatec.mv.modules.webh5.prompthandler.PromptHandler;

public class CommonUtils {

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which turns
     * into false.
     */
    public static boolean checkHasInstalledByPackageName(String packageName) {
        try {
            BaseApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** False when the app has no launcher screen or cannot be started. */
    public static boolean startAppByPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void copyToSystemClipBoard(Context context, String text) {
        PromptHandler.copyToSystemClipBoard(context, text);
    }

    public static int dip2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dp * BaseApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getVersionName() {
        Context context = BaseApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the app's own package cannot be found.
            return "";
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** A toast from any thread. */
    public static void showCustomToast(final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so no live activity is needed.
                Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        };
        if (isMainThread()) {
            show.run();
        } else {
            // A toast needs a looper thread, so background callers post it to the main looper.
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
