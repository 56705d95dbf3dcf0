package com.cylatec.mv.views.imageview.cropimageview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Crops a bitmap by the corner points of a crop window.
 */
public class BitmapUtils {

    /** A bitmap and the sample size it was made at (1: full size). */
    public static class BitmapSampled {
        public final Bitmap bitmap;
        public final int sampleSize;

        BitmapSampled(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }
    }

    /**
     * Rotates and flips the bitmap as given, then cuts out the box around the points (x, y pairs
     * in the unrotated bitmap), at the fixed aspect ratio when asked. When memory runs out it
     * tries again at half the size, and so on.
     */
    public static BitmapSampled cropBitmapObjectHandleOOM(Bitmap bitmap, float[] points, int degreesRotated,
                                                          boolean fixAspectRatio, int aspectRatioX, int aspectRatioY,
                                                          boolean flipHorizontally, boolean flipVertically) {
        // Tries at scales 1, 1/2, 1/4, 1/8 and 1/16: five tries in all. The returned sampleSize
        // tells the caller how much smaller the crop came out.
        for (int sampleSize = 1; sampleSize <= 16; sampleSize *= 2) {
            try {
                return new BitmapSampled(cropBitmap(bitmap, points, degreesRotated, fixAspectRatio,
                        aspectRatioX, aspectRatioY, flipHorizontally, flipVertically, 1f / sampleSize), sampleSize);
            } catch (OutOfMemoryError e) {
                // try again smaller
            }
        }
        // Reached only when all five tries ran out of memory.
        throw new OutOfMemoryError("Failed to crop the bitmap even at 1/16 of its size");
    }

    private static Bitmap cropBitmap(Bitmap bitmap, float[] points, int degreesRotated, boolean fixAspectRatio,
                                     int aspectRatioX, int aspectRatioY, boolean flipHorizontally,
                                     boolean flipVertically, float scale) {
        Matrix matrix = new Matrix();
        // Rotates about the centre first. Flips and scale then apply about the origin.
        matrix.setRotate(degreesRotated, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postScale((flipHorizontally ? -1 : 1) * scale, (flipVertically ? -1 : 1) * scale);
        // After rotation or a flip the picture can lie at negative coordinates. Shifting its box
        // to start at (0, 0) makes the mapped points fall inside the new bitmap.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left, -bounds.top);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // Cloned so the caller's points stay unchanged. They must hold whole x, y pairs, at least
        // one.
        float[] mapped = points.clone();
        matrix.mapPoints(mapped);
        RectF rect = new RectF(mapped[0], mapped[1], mapped[0], mapped[1]);
        for (int i = 2; i < mapped.length; i += 2) {
            rect.union(mapped[i], mapped[i + 1]);
        }
        // Clips the box to the bitmap. A box wholly outside it gives back the whole turned
        // picture.
        if (!rect.intersect(0, 0, turned.getWidth(), turned.getHeight())) {
            return turned;
        }
        // Trims the longer side equally at both ends. E.g. a 400×200 box at 1:1 loses 100 on each
        // side and becomes 200×200.
        if (fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (rect.width() / rect.height() > ratio) {
                rect.inset((rect.width() - rect.height() * ratio) / 2, 0);
            } else {
                rect.inset(0, (rect.height() - rect.width() / ratio) / 2);
            }
        }
        int left = Math.round(rect.left);
        int top = Math.round(rect.top);
        // Rounding can push the right or bottom edge past the bitmap, so the size is capped at
        // what remains. It is kept at least 1, because createBitmap rejects a zero size.
        int width = Math.max(1, Math.min(Math.round(rect.width()), turned.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(rect.height()), turned.getHeight() - top));
        return Bitmap.createBitmap(turned, left, top, width, height);
    }

    /** The bitmap resized to the requested size as the options say; NONE or no size keeps it. */
    static Bitmap resizeBitmap(Bitmap bitmap, int reqWidth, int reqHeight, CropImageView.RequestSizeOptions options) {
        // SAMPLING is treated like NONE here, and so is a size of 0 or below.
        if (reqWidth <= 0 || reqHeight <= 0 || options == CropImageView.RequestSizeOptions.NONE
                || options == CropImageView.RequestSizeOptions.SAMPLING) {
            return bitmap;
        }
        if (options == CropImageView.RequestSizeOptions.RESIZE_EXACT) {
            return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        // The scale that fits both sides, e.g. 2000×1000 into 500×500: min(0.25, 0.5) = 0.25,
        // giving 500×250.
        float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        // RESIZE_INSIDE only shrinks. RESIZE_FIT also enlarges, e.g. 200×100 into 500×500 gives
        // 500×250.
        if (scale >= 1 && options == CropImageView.RequestSizeOptions.RESIZE_INSIDE) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
