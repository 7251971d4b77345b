/*
 * Reads single values out of a Matrix and fits an image inside a view.
 */
package com.zaldelia.utils;

import android.graphics.Matrix;

public class MatrixUtils {

    public static float getMatrixValue(Matrix m, int which) {
        float[] arr = new float[9];
        m.getValues(arr);
        return arr[which];
    }

    /**
     * Centers the image by translation, then scales it about the view center by the smaller ratio
     * so it fits whole, e.g. a 200x200 image in a 1000x500 view moves by (400,150) and scales by
     * 2.5.
     */
    public static void fitMatrixToView(Matrix m, float[] imgSize, float w, float h) {
        m.setTranslate((w - imgSize[0]) / 2, (h - imgSize[1]) / 2);
        float scale = computeFitScale(w, h, imgSize[0], imgSize[1]);
        m.postScale(scale, scale, w / 2, h / 2);
    }

    public static float computeFitScale(float area_w, float area_h, float img_w, float img_h) {
        return Math.min(area_w / img_w, area_h / img_h);
    }
}
