// Replaces the printer SDK: the ESC/POS raster command GS v 0 m xL xH yL yH (x: bytes a row, y: rows), then rows.
package net.posprinter.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import net.posprinter.utils.BitmapToByteData.*;

public class DataForSendToPrinterPos80 {
    public static byte[] printRasterBmpFast(int m, Bitmap bmp) {
        return printRasterBmp(m, bmp, BmpType.Threshold, AlignType.Center, bmp.getWidth());
    }

    // width dots wide: a wider bitmap scaled down, a narrower one centred.
    public static byte[] printRasterBmp(int m, Bitmap bmp, BmpType type, AlignType align, int width) {
        if (bmp.getWidth() > width) {
            bmp = Bitmap.createScaledBitmap(bmp, width, Math.max(1, bmp.getHeight() * width / bmp.getWidth()), true);
        }
        int height = bmp.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] rows = BitmapToByteData.rasterRows(bmp, type, width, (width - bmp.getWidth()) / 2);
        return ByteBuffer.allocate(8 + rows.length)
                .put(new byte[] {0x1D, 0x76, 0x30, (byte) m, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height,
                        (byte) (height >> 8)})
                .put(rows).array();
    }
}
