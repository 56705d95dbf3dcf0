package com.cylatec.mv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /** JPEG bytes of the bitmap, recycled afterwards when asked. */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Recycled only after compress has written the bytes. The caller must not draw the bitmap
        // afterwards.
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** Scales the bitmap down to fit 120 x 120 (a share thumbnail stays under 32 KB). */
    public static Bitmap compressScale(Bitmap bitmap) {
        // Only shrinks: 480 x 240 gives scale 0.25 and 120 x 60, while 100 x 50 keeps scale 1.
        float scale = Math.min(1f, 120f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // At least 1 pixel per side, since a very thin picture could round to 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Decodes the picture sampled down to about width x height. */
    public static Bitmap convertToBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles inSampleSize while the halved picture still covers width x height. For 4000 x
        // 3000 aimed at 1000 x 700 it stops at 4, giving 1000 x 750. A zero or negative target
        // decodes at full size.
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** {width, height} of the picture file, or null when it cannot be read. */
    public static int[] getImagePathWidthAndHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds pass decodes no pixels. A file it cannot read leaves non-positive sizes.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /** Writes the bitmap over the file at path as a JPEG. */
    public static void savePhotoToSDCardAndReplace(Bitmap bitmap, String path) {
        // Missing parent folders are created. Write failures are only printed, not thrown.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
