/*
 * Stand-in for the app's customised PictureSelector build (cannot be had), under the name the app
 * calls it by: the media types the picker offers.
 */
package com.luck.picture.lib.config;

public final class a {
    public static final int TYPE_IMAGE = 1;

    /** Pictures only. */
    public static int oV() {
        return TYPE_IMAGE;
    }
}
