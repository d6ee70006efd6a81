/*
 * Encodes the contents with ZXing's MultiFormatWriter into a BitMatrix, then copies each module
 * into a black or white ARGB pixel. Invalid contents come out as FormatException instead of an
 * unchecked exception.
 */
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
     * Contents the format cannot hold (for EAN-13: 12 digits, or 13 with the right check digit)
     * give FormatException.
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException, FormatException {
        BitMatrix matrix;
        try {
            // The writer rejects unsuitable contents with IllegalArgumentException; converting it
            // keeps callers to the two declared exceptions.
            matrix = new MultiFormatWriter().encode(contents, format, width, height);
        } catch (IllegalArgumentException e) {
            throw FormatException.getFormatInstance();
        }
        // Sizes are taken from the matrix, not from the arguments, because the writer may return a
        // matrix of a different size.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major indexing: in a matrix 10 wide, module (x=2, y=1) goes to pixels[12].
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
