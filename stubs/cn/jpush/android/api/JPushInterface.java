/*
 * Stand-in for the JPush Android SDK (a push service, not served here). It keeps the device's
 * alias in the app's preferences: a non-empty alias is set and answered with 0, an empty one with
 * the SDK's "invalid alias" code. Pushes themselves arrive as broadcasts with JPush's actions.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class JPushInterface {

    public static final int ERROR_INVALID_ALIAS = 6002;
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_ALIAS = "alias";

    public static void setDebugMode(boolean debug) {
        // this stand-in writes no log of its own
    }

    /** There is no push server to register with here. */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final int code;
        if (TextUtils.isEmpty(alias)) {
            code = ERROR_INVALID_ALIAS;
        } else {
            code = 0;
            context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putString(KEY_ALIAS, alias).apply();
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, alias, null);
                }
            });
        }
    }

    /**
     * The sequence is ignored and no result is sent, while JPush reports alias results tagged with
     * it.
     */
    public static void deleteAlias(Context context, int sequence) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().remove(KEY_ALIAS).apply();
    }
}
