package com.welrenex.molpaysdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws barcodes (ZXing) into bitmaps.
 */
public class BarcodeUtils {

    /**
     * An EAN-13 value must be 12 digits (the check digit is added) or 13 digits with a right check
     * digit, otherwise FormatException.
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException, FormatException {
        if (format == BarcodeFormat.EAN_13) {
            if (contents == null || !contents.matches("\\d{12,13}")) {
                throw FormatException.getFormatInstance();
            }
            if (contents.length() == 13 && ean13CheckDigit(contents.substring(0, 12)) != contents.charAt(12) - '0') {
                throw FormatException.getFormatInstance();
            }
        }
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int ean13CheckDigit(String first12) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int digit = first12.charAt(i) - '0';
            sum += (i % 2 == 0) ? digit : digit * 3;
        }
        return (10 - sum % 10) % 10;
    }
}
