/*
 * Turns a text string into QR code bitmaps with ZXing, with optional cropping, scaling or a
 * centered logo. Each public builder encodes the string into a BitMatrix of the requested size. It
 * then copies the matrix row by row into an int pixel array, black for set modules and white
 * otherwise, and wraps that array in an ARGB_8888 Bitmap. The cropping variant cuts the bitmap to
 * the matrix's enclosing rectangle and rescales it through zoomBitmap, while the logo variant
 * passes the bitmap to addLogo. Each builder returns null for empty content or when encoding
 * throws.
 */
package com.cylatec.mv.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * <strong>Description :</strong>zxing生成二维码
 * </p>
 */
public class ZXingUtils {

    /**
     * 使用zxing生成二维码
     *
     * @param url 生成二维码的内容
     * @param w 宽
     * @param h 高
     *
     * @return Bitmap
     */
    public static Bitmap createQRImage(String url, final int w, final int h) {
        try {
            // Null or empty content skips encoding entirely and falls through to the null return
            // at the end.
            if (!TextUtils.isEmpty(url)) {
                Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // 设置二维码的纠错级别
                hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                // A margin of 0 asks ZXing for no quiet zone, so the symbol's modules sit at or
                // near the bitmap edges.
                hst.put(EncodeHintType.MARGIN, 0);

                // QRCodeWriter renders the matrix at w by h, so reading it with x < w and y < h
                // below stays in bounds.
                BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, w, h,
                        hst);


                // Pixels are stored row-major at index y * w + x; with w = 200, the point (5, 2)
                // lands at index 405.
                int[] pixels = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * w + x] = Color.BLACK;
                        } else {
                            pixels[y * w + x] = Color.WHITE;
                        }

                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                // A stride of w matches the row-major layout used to fill the array.
                bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                return bitmap;
            }
        } catch (Exception e) {
            // Any exception, such as a WriterException or invalid dimensions, is only logged, and
            // the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建二维码图片，裁掉空白边后缩放到指定宽高
     */
    public static Bitmap createQRImage(String url, final int w, final int h, final int whiteSpace) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

                // Level H keeps more redundancy than the level L used by the three-argument
                // builder, at the cost of a denser symbol.
                hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                hst.put(EncodeHintType.MARGIN, 0);

                BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, w, h, hst);

                int[] pixels = new int[w * h];

                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                            if (bitMatrix.get(x, y)) {
                                pixels[y * w + x] = Color.BLACK;
                            } else {
                                pixels[y * w + x] = Color.WHITE;
                            }
                    }
                }

                Bitmap bitMap1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitMap1.setPixels(pixels, 0, w, 0, 0, w, h);

                // The array is {left, top, width, height} of the set modules. Even with margin 0,
                // ZXing centers the symbol with padding when w is not a whole multiple of the
                // module count, so this crop removes that leftover white border.
                int[] rec = bitMatrix.getEnclosingRectangle();//返回数组中非空区域
                int resWidth = rec[2];
                int resHeight = rec[3];
                // The crop is a sub-region copy of bitMap1 starting at the rectangle's top-left
                // corner.
                Bitmap resultBitmap = Bitmap.createBitmap(bitMap1, rec[0], rec[1], resWidth, resHeight);//获取二维码范围的位图
                try {
                    bitMap1.recycle();
                } catch (Exception e) {

                }

                // Stretching the cropped symbol back to w by h makes it fill the requested size.
                // Non-integer ratios blur module edges through filtering.
                Bitmap scaleResultBitmap = zoomBitmap(resultBitmap, w, h);
                try {
                    bitMap1.recycle();
                } catch (Exception e) {

                }
                return scaleResultBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the set modules inside the enclosing rectangle into a new matrix with exactly m empty
     * cells on every side. For example, a rectangle {10, 10, 100, 100} with m = 4 gives a 108x108
     * matrix, and source cell (10, 10) maps to (4, 4).
     */
    private static BitMatrix reduceWhite(BitMatrix bitMatrix, int m) {

        int doubleMargin = m * 2;
        int[] rec = bitMatrix.getEnclosingRectangle();
        int resWidth = rec[2] + doubleMargin;
        int resHeight = rec[3] + doubleMargin;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight); // 裁剪後的图形
        resMatrix.clear();
        // The loops cover only the interior, so the m-wide border stays clear from the clear()
        // call.
        for (int i = m; i < resWidth - m; i++) {
            for (int j = m; j < resHeight - m; j++) {
                if (bitMatrix.get(i - m + rec[0], j - m + rec[1]))
                    resMatrix.set(i, j);
            }
        }

        return resMatrix;
    }

    /**
     * 图片缩放
     * @param bitmap 对象
     * @param w 要缩放的宽度
     * @param h 要缩放的高度
     * @return 新的bitmap对象
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, double w, double h) {
        // Each axis gets its own factor of target over source, so a 180 px source scaled to w =
        // 360 gets 2.0. Unequal factors distort the aspect ratio, and filter = true smooths the
        // result.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = (float) w / width;
        float scaleHeight = (float) h / height;
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
        return newBmp;
    }

    /**
     * 创建含有logo的二维码
     * @param url 需要产生二维码的网址
     * @param w 二维码的宽
     * @param h 二维码的高
     * @param logo logo的bitmap
     * @return 返回创建的含有logo的二维码
     */
    public static Bitmap createQRCodeWithLogo(String url, final int w, final int h,
                                              Bitmap logo) {
        try {
            // Null or empty content returns null before any encoding work.
            if (url == null || "".equals(url)) {
                return null;
            }

            Map<EncodeHintType, Object> qrParam = new HashMap<EncodeHintType, Object>();
            qrParam.put(EncodeHintType.CHARACTER_SET, "utf-8");//二维码编码格式
            // Level H keeps the most redundancy, which leaves room for the central area that
            // addLogo covers.
            qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//二维码纠错等级
            //生成二维码图片所对应的位图矩阵数据对象
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, w, h, qrParam);//编码方式二维码

            //从数据矩阵对象中获取二维码实际的像素数组
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * w + x] = Color.BLACK;
                    } else {
                        pixels[y * w + x] = Color.WHITE;
                    }
                }
            }
            //把二维码的像素数组再转换成对应的二维码图片
            Bitmap bitMap1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitMap1.setPixels(pixels, 0, w, 0, 0, w, h);
            // Without a logo, the plain code bitmap is returned as-is.
            if (logo != null) {
                Bitmap addLogoBitmap = addLogo(bitMap1, logo);
                return addLogoBitmap;
            } else {
                return bitMap1;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws src onto a new bitmap of the same size, then draws the logo centered and scaled so its
     * width is one fifth of the src width. A null or zero-sized src yields null, while a null or
     * zero-sized logo returns src itself without copying.
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        Bitmap bmp = null;
        //输出合成图片

        Canvas cv = null;
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }

        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }

        //根据原图的尺寸和小图片的尺寸计算一个图片尺寸的缩放比
        float scaleSize = (srcWidth * 1.0f / 5) / logoWidth;

        //创建一个和原图一样大小的新图片
        bmp = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {

            //在新图片上创建画布
            cv = new Canvas(bmp);
            //在 0，0坐标开始画入src
            cv.drawBitmap(src, 0, 0, null);

            //以中心为原点缩放，logo按原尺寸居中绘制后即为缩放后的居中logo
            cv.scale(scaleSize, scaleSize,
                    srcWidth / 2, srcHeight / 2);

            //然后需要画入的小图标
            cv.drawBitmap(logo, (srcWidth - logoWidth) / 2,
                    (srcHeight - logoHeight) / 2, null);

            cv.save();


            cv.restore();

        } catch (Exception e) {
            e.getStackTrace();
            // On a drawing failure, the method returns null rather than a partially drawn bitmap.
            bmp = null;
        }

        return bmp;
    }


}
