/*
 * Helpers an Activity calls once its content view is set. Both title helpers look up the bar by id
 * and return quietly when the layout has none. One wires the back label to the Activity's back
 * handling and the other hides it. The status bar helper changes one system UI flag and leaves all
 * others as they are.
 */
package com.cylatec.mv.views.titlebar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.cylatec.mv.R;

/**
 * Sets up a screen's title bar (R.id.title_bar) and its status bar.
 */
public class TitlebarUtils {

    public static void initTitleBar(final Activity activity, String title) {
        CustomTitleBar titleBar = activity.findViewById(R.id.title_bar);
        if (titleBar == null) {
            return;
        }
        titleBar.setTitle(title);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed runs the Activity's own back handling, the same as
                // the device's back button would.
                activity.onBackPressed();
            }
        });
    }

    public static void initTitleBarWithNoBack(Activity activity, String title) {
        CustomTitleBar titleBar = activity.findViewById(R.id.title_bar);
        if (titleBar == null) {
            return;
        }
        titleBar.setTitle(title);
        titleBar.setOnBackClickListener(null);
    }

    /** Light mode gives dark status bar icons; otherwise they are light. */
    public static void setStatusBarLightMode(Activity activity, boolean lightMode) {
        // The light status bar flag exists only from API 23, so on older versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The code reads the flags, changes one bit and writes them back, so other flags already
        // set on the window are kept.
        int flags = decor.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
