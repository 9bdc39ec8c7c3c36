// Replaces the printer SDK: cuts a bitmap into strips of at most h rows, top to bottom; none if null.
package net.posprinter.utils;

import android.graphics.Bitmap;

import java.util.*;

public class BitmapProcess {
    public static List<Bitmap> cutBitmap(int h, Bitmap bmp) {
        List<Bitmap> strips = new ArrayList<>();
        for (int y = 0; bmp != null && y < bmp.getHeight(); y += h) {
            strips.add(Bitmap.createBitmap(bmp, 0, y, bmp.getWidth(), Math.min(h, bmp.getHeight() - y)));
        }
        return strips;
    }
}
