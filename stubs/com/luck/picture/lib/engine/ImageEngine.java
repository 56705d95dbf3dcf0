/*
 * Stand-in for the app's customised PictureSelector build (cannot be had): how the picker shows a
 * picture in its grid.
 */
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String path, ImageView imageView);
}
