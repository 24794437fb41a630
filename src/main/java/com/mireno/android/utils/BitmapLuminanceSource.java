/*
 * Turns an Android Bitmap into a ZXing LuminanceSource by converting each pixel to one gray byte,
 * once, in the constructor, and keeping them in a row-major array. getRow copies one row out of
 * that array, while getMatrix hands back the array itself. The path constructor decodes the image
 * file through loadBitmap and then runs the same conversion.
 */
package com.mireno.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.LuminanceSource;

import java.io.FileNotFoundException;

/**
 * Bitmap LuminanceSource
 */
public class BitmapLuminanceSource extends LuminanceSource {

    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        // The super call has to come first, so the size is read from the bitmap here and again
        // just below.
        super(bitmap.getWidth(), bitmap.getHeight());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        //接收获得的颜色值
        int[] pixels = new int[width * height];

        // Fills ARGB ints row by row with a stride of width, so pixel (x, y) lands at y * width +
        // x.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        //申请灰度空间，大小 = 宽×高
        luminances = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;

            for (int x = 0; x < width; x++) {
                int pixel = pixels[offset + x];

                // The shifts and masks pull out the red, green and blue bytes; the alpha byte is
                // ignored, so transparency has no effect on the gray value.
                int r = (pixel >> 16) & 0x000000FF;
                int g = (pixel >> 8) & 0x000000FF;
                int b = pixel & 0x000000FF;

                // A pixel that is already gray keeps its exact value; any other pixel gets (r + 2g
                // + b) / 4. For example r=100, g=200, b=40 gives 540 >> 2 = 135, and the byte cast
                // keeps those low 8 bits.
                if (r == g && g == b) {
                    //三个分量相同，直接作为灰度值
                    luminances[offset + x] = (byte) r;

                } else {
                    //加权平均(绿色权重加倍)，求出灰度值
                    luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
                }
            }
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }

        int width = getWidth();
        // A caller's buffer is reused only when it is long enough; otherwise a new one is
        // allocated, so callers must use the returned array.
        if (row == null || row.length < width) {
            row = new byte[width];
        }

        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // Returns the internal array without copying, so a caller that writes into it changes this
        // source.
        return luminances;
    }

    private static Bitmap loadBitmap(String path) throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // decodeFile returns null when the file can't be read or decoded, and that case becomes a
        // FileNotFoundException.
        if (bitmap == null) {
            throw new FileNotFoundException("Couldn't open " + path);
        }
        return bitmap;
    }

    public BitmapLuminanceSource(String path) throws FileNotFoundException {
        // loadBitmap is called inside the this(...) argument because the delegating constructor
        // call must be the first statement.
        this(loadBitmap(path));
    }
}
