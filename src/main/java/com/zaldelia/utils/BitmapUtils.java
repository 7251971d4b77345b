/*
 * Thin static entry points that forward bitmap validity checks and recycling to the shared
 * BitmapRecycler instance.
 */
package com.zaldelia.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static boolean checkBitmap(Bitmap bmp) {
        return BitmapRecycler.INSTANCE.isBitmapValid(bmp);
    }

    public static void recycleBitmaps(Bitmap... bitmaps) {
        BitmapRecycler.INSTANCE.recycleBitmaps(bitmaps);
    }
}
