// Replaces the printer SDK: turns a bitmap into 1-bit raster rows.
package net.posprinter.utils;

import android.graphics.*;

public class BitmapToByteData {
    public enum BmpType { Dithering, Threshold }

    public enum AlignType { Center }

    // Rows width dots wide, the bitmap from dot left, 1 bit a dark dot (leftmost first), transparency white.
    // Threshold: dark below luminance 128; Dithering diffuses the error (Floyd-Steinberg).
    static byte[] rasterRows(Bitmap bmp, BmpType type, int width, int left) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        // Luminance, with margins that take the error diffused off the image.
        int span = w + 2;
        float[] lum = new float[span * (h + 1)];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float l = 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
            lum[i / w * span + i % w + 1] = 255 - (255 - l) * Color.alpha(c) / 255f;
        }
        byte[] rows = new byte[rowBytes * h];
        for (int i = 0; i < pixels.length; i++) {
            int x = left + i % w;
            int at = i / w * span + i % w + 1;
            boolean dark = lum[at] < 128;
            if (dark) {
                rows[i / w * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
            if (type == BmpType.Dithering) {
                float err = lum[at] - (dark ? 0 : 255);
                lum[at + 1] += err * 7 / 16;
                lum[at + span - 1] += err * 3 / 16;
                lum[at + span] += err * 5 / 16;
                lum[at + span + 1] += err / 16;
            }
        }
        return rows;
    }
}
