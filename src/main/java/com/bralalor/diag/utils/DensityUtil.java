/*
 * One static helper that sizes views in pixels from dp values.
 */
package com.bralalor.diag.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DensityUtil {

    /**
     * dp times the screen density, rounded: 290 dp on a density 2.0 screen gives 580 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer instead of
        // truncating them.
        return (int) (dpValue * scale + 0.5f);
    }
}
