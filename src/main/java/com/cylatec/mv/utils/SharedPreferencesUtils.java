package com.cylatec.mv.utils;

import android.content.Context;

import com.cylatec.mv.modules.data.local.preference.PreferenceDataRepository;

/**
 * App settings of the basic types, read back in the type of their default.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "app_settings";

    public static void setParam(Context context, String key, Object object) {
        // A fresh repository each call. All settings share the one "app_settings" file.
        new PreferenceDataRepository(context).put(FILE_NAME, key, object);
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        return new PreferenceDataRepository(context).get(FILE_NAME, key, defaultObject);
    }
}
