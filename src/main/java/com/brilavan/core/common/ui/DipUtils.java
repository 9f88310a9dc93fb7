/*
 * Converts between dp and px with the display density, rounding half up by adding 0.5 before
 * truncation, e.g. 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
 */
package com.brilavan.core.common.ui;

import android.content.Context;

public class DipUtils {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
