package com.drabedex.edu.thinking;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/***
 * BitmapUtil
 ***/
public class BitmapUtil {
    /**
     * @param recycle whether the bitmap is recycled once encoded
     * @return the bitmap as JPEG bytes
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
