package com.cylatec.mv.views.imageview.cropimageview;

import android.graphics.Bitmap;

/**
 * How the crop view looks and what a crop writes.
 */
public class CropImageOptions {
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public boolean autoZoomEnabled = true;
    public boolean multiTouchEnabled = false;
    /** The crop window's initial inset on each side, as a part of the picture (0 to 0.5). */
    public float initialCropWindowPaddingRatio = 0.1f;
    public boolean fixAspectRatio = false;
    /**
     * Only used while fixAspectRatio is set.
     */
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * 0 to 100, the range Bitmap.compress takes.
     */
    public int outputCompressQuality = 90;
    /**
     * 0 here makes resizeBitmap keep the cropped size.
     */
    public int outputRequestWidth = 0;
    public int outputRequestHeight = 0;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
    /** The step of one rotation, in degrees. */
    public int rotationDegrees = 90;

    /**
     * Throws IllegalArgumentException for options that cannot work.
     */
    public void validate() {
        // 0.5 is excluded because half the width inset from both sides leaves a window of zero
        // width.
        if (initialCropWindowPaddingRatio < 0 || initialCropWindowPaddingRatio >= 0.5f) {
            throw new IllegalArgumentException("Cannot set initial crop window padding value to a number < 0 or >= 0.5");
        }
        // The ratio is X / Y, so Y must not be 0.
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        if (outputCompressQuality < 0 || outputCompressQuality > 100) {
            throw new IllegalArgumentException("Cannot set output compress quality to a number outside 0 to 100");
        }
        if (outputRequestWidth < 0 || outputRequestHeight < 0) {
            throw new IllegalArgumentException("Cannot set request width or height value to a number < 0 ");
        }
        // Both 0 and 360 are allowed.
        if (rotationDegrees < 0 || rotationDegrees > 360) {
            throw new IllegalArgumentException("Cannot set rotation degrees value to a number < 0 or > 360");
        }
    }
}
