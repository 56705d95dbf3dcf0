/*
 * Renders text to an 800 by 800 QR bitmap through ZXingUtils.createQRCodeWithLogo, then decodes it
 * with ZXing's own QRCodeReader to prove the text survives, and checks that empty text gives null;
 * native graphics mode gives real pixels to decode.
 */
package com.cylatec.mv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The QR code that H5 command 20 saves reads back to its text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZXingUtilsTest {

    @Test
    public void qrCodeWithoutLogoDecodesBackToItsText() throws Exception {
        String text = "https://v.example/share?code=A101193b3n5";
        Bitmap bitmap = ZXingUtils.createQRCodeWithLogo(text, 800, 800, null);
        assertEquals(800, bitmap.getWidth());
        assertEquals(800, bitmap.getHeight());

        // Stride 800 copies the ARGB pixels row by row, so RGBLuminanceSource sees the image as
        // laid out before HybridBinarizer thresholds it.
        int[] pixels = new int[800 * 800];
        bitmap.getPixels(pixels, 0, 800, 0, 0, 800, 800);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(800, 800, pixels)));
        assertEquals(text, new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void emptyTextGivesNoBitmap() {
        assertNull(ZXingUtils.createQRCodeWithLogo("", 800, 800, null));
    }
}
