package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.res.Resources;

public class NotchUtil {

    /**
     * The system's status_bar_height in px, 0 when the dimension does not exist.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier answers 0 when the system has no such dimension, hence the resId > 0 test.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }
}
