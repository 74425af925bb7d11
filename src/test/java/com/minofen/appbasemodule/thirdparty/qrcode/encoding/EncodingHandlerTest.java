/*
 * Encodes a URL into QR bitmaps with EncodingHandler and decodes each one back with the ZXing
 * reader. The first bitmap is plain at size 300; the second is 300 by 300 with a solid red 60 px
 * logo. In the logo case the centre pixel must be red, so the logo sits over the middle of the
 * code and the code must still be readable.
 */
package com.minofen.appbasemodule.thirdparty.qrcode.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: QR codes, with and without a logo, decode back to their text. */
@RunWith(RobolectricTestRunner.class)
public class EncodingHandlerTest {
    private static final String TEXT = "https://m.draterio.example/policy?id=42";

    @Test
    public void codesWithAndWithoutLogoDecodeToText() throws Exception {
        assertEquals(TEXT, decode(EncodingHandler.createQRCode(TEXT, 300)));

        Bitmap logo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap withLogo = EncodingHandler.createQRCode(TEXT, 300, 300, logo);
        assertNotNull(withLogo);
        assertEquals(Color.RED, withLogo.getPixel(150, 150));
        assertEquals(TEXT, decode(withLogo));
    }

    /**
     * Copies the bitmap into an ARGB array, whitens fully transparent pixels so the binarizer sees
     * a light background, and runs the QR reader on a luminance source built from that array.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) == 0) pixels[i] = Color.WHITE; // transparent background
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
