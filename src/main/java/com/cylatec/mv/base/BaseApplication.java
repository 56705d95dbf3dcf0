/*
 * Keeps the process-wide application reference and a list of live activities in creation order.
 * The list is filled by lifecycle callbacks registered in onCreate: each created activity is
 * appended and each destroyed one is removed. getTopActivity reads the last entry,
 * isActivigtyExits scans the list, and finishAllActivityAndExitApp finishes every entry.
 */
package com.cylatec.mv.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the app context and the stack of live activities.
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate; getApplication, getContext and getTopActivity read it.
     */
    private static BaseApplication application;

    /**
     * Kept in creation order, not in on-screen order, so the last entry is the newest activity
     * that is still alive.
     */
    private final List<Activity> activityStack = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static BaseApplication getApplication() {
        return application;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    /**
     * The activity created last that is still alive, or null.
     */
    public static Activity getTopActivity() {
        List<Activity> stack = application.activityStack;
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Whether an activity of this class is alive.
     */
    public boolean isActivigtyExits(Class<?> cls) {
        for (Activity activity : activityStack) {
            // A finishing activity stays in the list until it is destroyed, so it is skipped here.
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public void finishAllActivityAndExitApp() {
        // Loops over a copy so that a removal by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        // Empties the list at once instead of waiting for each onActivityDestroyed.
        activityStack.clear();
    }
}
