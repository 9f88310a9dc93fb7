/*
 * Lazily creates one shared instance whose closeBanner empties SDKManager's "banner" layout.
 */
package com.brilavan.ad.common;

import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.widget.BaseNativeView;

public class ADManager {
    private static ADManager instance = null;

    public static ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    /**
     * Closes what stands in SDKManager's "banner" layout; a BaseNativeView closes itself.
     */
    public void closeBanner() {
        ViewGroup layout = SDKManager.getInstance().getLayout("banner");
        // Without a current activity there is no layout, so nothing is closed.
        if (layout == null) {
            return;
        }
        // Walks from the last child down so that removing a child does not shift the indexes still
        // to visit.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            View child = layout.getChildAt(i);
            if (child instanceof BaseNativeView) {
                ((BaseNativeView) child).closeAd();
            } else {
                layout.removeView(child);
            }
        }
    }
}
