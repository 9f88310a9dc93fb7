/*
 * Reports the default display's real size in pixels.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DeviceUtil {

    /**
     * The default display's full size in px (current orientation).
     */
    public static Size getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize includes system decorations such as the navigation bar, so the size can
        // exceed the app's usable window.
        wm.getDefaultDisplay().getRealSize(point);
        return new Size(point.x, point.y);
    }
}
