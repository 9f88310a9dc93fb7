/*
 * Lazily creates one shared instance that maps type names to FrameLayouts stacked over the content
 * of the activity CoreManager reports as current. ADContainer.addADView puts views in through
 * addADView. ADManager.closeBanner and closeYuansAD take them out again.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.nat.view.NewNativeYuansView;
import com.brilavan.core.kinetic.api.CoreManager;

import java.util.HashMap;

/**
 * Keeps one full-screen layout per ad type over the current activity's content.
 */
public class SDKManager {
    private static SDKManager instance = null;

    /**
     * Only the layout built for the latest activity is kept per name; an older one is dropped from
     * the map but stays in its old activity's content.
     */
    private HashMap<String, FrameLayout> layouts = new HashMap<>();
    private boolean autoHideFlag;
    private int visibilityType;

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    public Application getApplication() {
        return CoreManager.getInstance().getApplication();
    }

    public Activity getCurrentActivity() {
        return CoreManager.getInstance().getActivity();
    }

    /**
     * The layout for the name, added to the current activity's content on first use and made
     * again when the activity changed. null without a current activity.
     */
    public ViewGroup getLayout(String name) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return null;
        }
        FrameLayout layout = layouts.get(name);
        // The context check rebuilds the layout after an activity switch; each new layout is added
        // as the last child of the content, so it draws above the content and above layouts added
        // earlier.
        if (layout == null || layout.getContext() != activity) {
            layout = new FrameLayout(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layouts.put(name, layout);
        }
        return layout;
    }

    public boolean addADView(View view, String type) {
        ViewGroup layout = getLayout(type);
        if (layout == null) {
            // false tells the caller that the view was not placed because no activity is current.
            return false;
        }
        layout.addView(view);
        return true;
    }

    /**
     * Takes the yuans view shown for the position off the screen.
     */
    public void closeYuansAD(String positionName) {
        // Looks through every type's layout, each from the last child down so removals keep the
        // remaining indexes valid; every matching yuans view is removed, not only the first.
        for (FrameLayout layout : layouts.values()) {
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                View child = layout.getChildAt(i);
                if (child instanceof NewNativeYuansView) {
                    ADParam param = ((NewNativeYuansView) child).getAdParam();
                    if (param != null && TextUtils.equals(param.getPositionName(), positionName)) {
                        layout.removeView(child);
                    }
                }
            }
        }
    }

    public void setAutoHideFlag(boolean autoHideFlag) {
        this.autoHideFlag = autoHideFlag;
    }

    public void setVisibilityType(int visibilityType) {
        this.visibilityType = visibilityType;
    }
}
