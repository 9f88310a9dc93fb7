package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;

/**
 * Made by the host with the activity that shows the ads.
 */
public class ADContainer {
    /**
     * Only getActivity reads this. addADView uses SDKManager's current activity instead.
     */
    private Activity activity;

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Puts the view on screen in SDKManager's layout for the type.
     */
    public boolean addADView(View view, String type) {
        return SDKManager.getInstance().addADView(view, type);
    }
}
