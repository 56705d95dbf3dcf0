/*
 * Lets the picture picker load its images through Glide, using one shared instance handed out by
 * createGlideEngine.
 */
package com.cylatec.mv.modules.selectpic;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cylatec.mv.R;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * Shows the picker's pictures through Glide.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    /**
     * Synchronized so that concurrent first calls create only one engine.
     */
    public static synchronized GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String path, ImageView imageView) {
        // Shows the placeholder until the image has loaded, then crops the image to fill the
        // ImageView.
        Glide.with(context).load(path).placeholder(R.drawable.default_image_placeholder).centerCrop().into(imageView);
    }
}
