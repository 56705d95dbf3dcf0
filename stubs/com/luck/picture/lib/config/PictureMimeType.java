/*
 * Stand-in for the app's customised PictureSelector build (cannot be had): the media types the picker offers.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;

    /** Pictures only. */
    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
