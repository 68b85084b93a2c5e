/*
 * Converts dp to pixels by scaling by the screen dpi over 160; for example, 10 dp at 480 dpi gives
 * 30 px.
 */
package com.fenvivik.layout.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtil {

    public static float dpToPx(Context context, float dp) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
