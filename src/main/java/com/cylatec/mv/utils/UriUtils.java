package com.cylatec.mv.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtils {
    /**
     * Must equal the authority of the app's FileProvider; getUriForFile throws
     * IllegalArgumentException for any other authority, or for a file outside the provider's
     * configured paths.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.cylatec.mv.fileprovider";

    /** A content:// URI through the app's FileProvider from Android N on, else a file:// URI. */
    public static Uri getUriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }
}
