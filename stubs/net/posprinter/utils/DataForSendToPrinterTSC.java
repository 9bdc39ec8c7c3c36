// Replaces the printer SDK: the TSPL command BITMAP x,y,width in bytes,height in dots,mode, then the rows, in
// which a 0 bit prints, then CRLF.
package net.posprinter.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.posprinter.utils.BitmapToByteData.BmpType;

public class DataForSendToPrinterTSC {
    public static byte[] bitmap(int x, int y, int mode, Bitmap bmp, BmpType type) {
        int w = bmp.getWidth();
        byte[] rows = BitmapToByteData.rasterRows(bmp, type, w, 0);
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (byte) ~rows[i];
        }
        byte[] head = ("BITMAP " + x + "," + y + "," + (w + 7) / 8 + "," + bmp.getHeight() + "," + mode + ",")
                .getBytes(StandardCharsets.US_ASCII);
        return ByteBuffer.allocate(head.length + rows.length + 2).put(head).put(rows).put(new byte[] {'\r', '\n'})
                .array();
    }
}
