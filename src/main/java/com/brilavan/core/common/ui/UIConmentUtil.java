/*
 * View helpers: a portrait check from the activity's configuration, and detaching a view from its
 * parent.
 */
package com.brilavan.core.common.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class UIConmentUtil {

    public static boolean isScreenPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Detaches the view from its parent, if it has one.
     */
    public static void removeView(View view) {
        // A view with no parent, or with a parent that is not a ViewGroup, is left as it is.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
