/*
 * Thin wrappers over android.util.Log; String.valueOf prints a null message as "null".
 */
package com.cylatec.mv.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
