/*
 * Builds the app's folder paths under a single root folder on external storage.
 */
package com.cylatec.mv.modules.data.local.file;

import android.os.Environment;

/**
 * The app's folders on external storage; each ends with "/".
 */
public class FileConfig {
    /**
     * Evaluated once, when the class loads, so every path follows the storage directory as it was
     * at that moment.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/CylatecMV/";

    public static final String GLIDEMODE_IMAGE_CACHE_LOCATION = ROOT + "imageCache/";
    public static final String EDIT_IMAGE_LOCATION = ROOT + "editImages/";
    public static final String APK_DOWNLOAD_LOCATION = ROOT + "download/";
}
