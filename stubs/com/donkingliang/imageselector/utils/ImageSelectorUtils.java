/*
 * Stand-in for donkingliang ImageSelector (not served here): opens the shared stand-in picker,
 * which returns the chosen paths under the key the app reads.
 */
package com.donkingliang.imageselector.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelectorActivity;

public class ImageSelectorUtils {
    public static final String SELECT_RESULT = "KEY_SELECTED_IMAGES";

    public static void openPhoto(Activity activity, int requestCode, boolean isSingle, int maxSelectCount) {
        activity.startActivityForResult(PictureSelectorActivity.pathsIntent(activity,
                isSingle ? 1 : maxSelectCount, SELECT_RESULT), requestCode);
    }
}
