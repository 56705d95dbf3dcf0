/*
 * Stacks a CropOverlayView over an ImageView that draws through a matrix, both filling the view. A
 * new picture, a rotation, a scale type change, a reset or a size change each rebuild that matrix
 * in applyImageMatrix. That method hands the picture's on-screen box to the overlay, which resets
 * the crop window. Saving maps the window's corners back into picture coordinates with the inverse
 * matrix. It then crops, resizes and compresses on a background thread and posts a CropResult to
 * the listener on the main thread.
 */
package com.cylatec.mv.views.imageview.cropimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.OutputStream;

/**
 * Shows a picture with a crop window over it; rotates the picture and crops it by the window.
 */
public class CropImageView extends FrameLayout {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public enum ScaleType {
        FIT_CENTER, CENTER_INSIDE
    }

    public enum RequestSizeOptions {
        NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** Where a crop was written, or why it failed. */
    public static class CropResult {
        public final Uri uri;
        public final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        @Override
        public String toString() {
            return "CropResult{uri=" + uri + ", error=" + error + "}";
        }
    }

    private final ImageView imageView;
    /**
     * The overlay is a public field, so callers can reach it directly, for example to give it
     * options.
     */
    public CropOverlayView mCropOverlayView;
    /**
     * Maps picture pixels to view pixels. It is kept as a field so that getCropPoints can invert
     * the same transform the ImageView draws with.
     */
    private final Matrix imageMatrix = new Matrix();
    private Bitmap bitmap;
    /**
     * rotateImage keeps this value between 0 and 359. A new picture or resetCropRect sets it back
     * to 0.
     */
    private int degreesRotated;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // With the MATRIX scale type the ImageView draws exactly through imageMatrix, so the drawn
        // picture and the overlay's bounds agree.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCropOverlayView = new CropOverlayView(context);
        // The overlay is added second, so it is drawn above the picture and is offered touches
        // before it.
        addView(mCropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        applyImageMatrix();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.onCropImageCompleteListener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        degreesRotated = 0;
        imageView.setImageBitmap(bitmap);
        applyImageMatrix();
    }

    public void resetCropRect() {
        degreesRotated = 0;
        // Rebuilding the matrix also resets the crop window through setBounds, so the window
        // returns to its starting inset.
        applyImageMatrix();
    }

    public void setShowCropOverlay(boolean show) {
        mCropOverlayView.setShowOverlay(show);
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mCropOverlayView.setFixedAspectRatio(fixAspectRatio);
    }

    public void rotateImage(int degrees) {
        // Adding 360 after the remainder keeps negative turns in range. For example, 90 then -180
        // gives (-90 % 360 + 360) % 360 = 270.
        degreesRotated = ((degreesRotated + degrees) % 360 + 360) % 360;
        applyImageMatrix();
    }

    public int getRotatedDegrees() {
        return degreesRotated;
    }

    public boolean isFlippedHorizontally() {
        return false;
    }

    public boolean isFlippedVertically() {
        return false;
    }

    /**
     * The crop window's corners (top-left, top-right, bottom-right, bottom-left) as x, y pairs in
     * the picture, before its rotation.
     */
    public float[] getCropPoints() {
        // This is a copy of the window in view coordinates. The inverse of imageMatrix takes it
        // back into the unrotated picture, which is the form cropBitmapObjectHandleOOM expects
        // together with the rotation.
        RectF window = mCropOverlayView.getCropWindowRect();
        float[] points = {window.left, window.top, window.right, window.top,
                window.right, window.bottom, window.left, window.bottom};
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapPoints(points);
        return points;
    }

    /**
     * Crops the picture by the window, resizes it as asked and writes it to the URI off the main
     * thread; the listener hears the result on the main thread.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat format, final int quality,
                                      final int reqWidth, final int reqHeight, final RequestSizeOptions options) {
        // The worker's inputs are read here on the main thread, so a rotation or window move made
        // later does not change a crop already under way.
        final Bitmap source = bitmap;
        final float[] points = getCropPoints();
        final int degrees = degreesRotated;
        final boolean fixed = mCropOverlayView.isFixAspectRatio();
        final int ratioX = mCropOverlayView.getAspectRatioX();
        final int ratioY = mCropOverlayView.getAspectRatioY();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    // This call retries at smaller sample sizes after an OutOfMemoryError. Only
                    // the bitmap is kept, so the saved image may be a half, a quarter and so on of
                    // the window's pixel size.
                    Bitmap cropped = BitmapUtils.cropBitmapObjectHandleOOM(source, points, degrees, fixed,
                            ratioX, ratioY, false, false).bitmap;
                    // With no requested size, or with NONE or SAMPLING, the cropped bitmap passes
                    // through unchanged.
                    cropped = BitmapUtils.resizeBitmap(cropped, reqWidth, reqHeight, options);
                    // try-with-resources closes the stream even when compress throws, and a
                    // failure to open or write ends up in error.
                    try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                        cropped.compress(format, quality, out);
                    }
                } catch (Exception e) {
                    error = e;
                }
                // The result carries the target URI even on failure; isSuccessful tells the two
                // cases apart.
                final CropResult result = new CropResult(saveUri, error);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the posted task runs, so one set or cleared
                        // while the crop is still working takes effect.
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }, "crop-image").start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // applyImageMatrix does nothing until the view has a size, so a picture set before layout
        // is first placed here.
        applyImageMatrix();
    }

    /** Rotates the picture about its centre, fits it into the view and resets the crop window. */
    private void applyImageMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Rotating about the centre can move the picture's box into negative coordinates. mapRect
        // finds the rotated box so the next steps can move it back to the origin.
        imageMatrix.setRotate(degreesRotated, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(rect);
        // The rotated box is fitted into the view. For example, a 4000x3000 picture turned 90
        // degrees is 3000x4000. In a 1080x1920 view, scale = min(0.36, 0.48) = 0.36, which gives
        // 1080x1440, centred with 240 px above and below.
        float scale = Math.min(getWidth() / rect.width(), getHeight() / rect.height());
        if (scaleType == ScaleType.CENTER_INSIDE) {
            // CENTER_INSIDE never enlarges a small picture; FIT_CENTER does.
            scale = Math.min(scale, 1f);
        }
        // Each post call applies after the rotation, in this order: move to the origin, scale,
        // then centre.
        imageMatrix.postTranslate(-rect.left, -rect.top);
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - rect.width() * scale) / 2, (getHeight() - rect.height() * scale) / 2);
        imageView.setImageMatrix(imageMatrix);
        // The picture's box in view coordinates becomes the limit the crop window must stay
        // inside.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(bounds);
        mCropOverlayView.setBounds(bounds);
    }
}
