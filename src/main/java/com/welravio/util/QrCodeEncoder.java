/*
 * Renders text as a QR code bitmap. Both methods ask MultiFormatWriter for a square BitMatrix,
 * copy it into an ARGB pixel array where set cells become opaque black, and build an ARGB_8888
 * Bitmap from it. encodeToBitmap uses a fixed 400-pixel side and returns the bitmap. showQrCode
 * sizes the code to the display's shorter side and places it in the given ImageView.
 */
package com.welravio.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Display;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 二维码生成
 * 
 * @ClassName: QrCodeEncoder
 * 
 */
public class QrCodeEncoder {

    /**
     * Throws WriterException when the content cannot be encoded as a QR code.
     */
    public static Bitmap encodeToBitmap(String content) throws WriterException {
        BitMatrix result = null;

            /* width and height of the QR-Code image to generate */
        int QRcodeWidth = 400;
        @SuppressWarnings("deprecation")
        MultiFormatWriter writer = new MultiFormatWriter();
        /* BitMatrix is storage class for black/white squares */
        result = writer.encode(content, BarcodeFormat.QR_CODE,
                QRcodeWidth, QRcodeWidth);
        /* transform bit matrix to bitmap */
        int[] pixels = null;
        // Width and height are read back from the matrix rather than assumed to equal the
        // requested 400.
        int w = result.getWidth();
        int h = result.getHeight();
        // Row-major layout: pixel (x, y) sits at y * w + x, matching the stride w given to
        // setPixels. For example, with w = 400, (5, 2) is index 805.
        pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (result.get(x, y)){
                    // Unset cells keep the array default 0, which in ARGB is fully transparent, so
                    // the background shows whatever lies behind the bitmap.
                    pixels[y * w + x] = 0xff000000;
                }
            }
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        return bmp;
    }

    public static void showQrCode(String content, ImageView view,
            Activity activity) throws WriterException {
        BitMatrix result = null;
        Bitmap bmp;
            /* width and height of the QR-Code image to generate */
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width;
        // The shorter side keeps the square code inside the screen in either orientation; for
        // example, 1080 by 1920 gives 1080.
        if (display.getWidth() < display.getHeight()) {
            width = display.getWidth();
        } else {
            width = display.getHeight();
        }
        @SuppressWarnings("deprecation")
        MultiFormatWriter writer = new MultiFormatWriter();
        /* BitMatrix is storage class for black/white squares */
        result = writer.encode(content, BarcodeFormat.QR_CODE,
                width, width);
        /* transform bit matrix to bitmap */
        int[] pixels = null;
        int w = result.getWidth();
        int h = result.getHeight();
        pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (result.get(x, y)){
                    pixels[y * w + x] = 0xff000000;
                }
            }
        }
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        // The bitmap goes straight into the view; nothing is returned.
        view.setImageBitmap(bmp);
    }

}
