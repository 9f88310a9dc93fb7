/*
 * Process-wide singleton for launch settings: it builds the full-screen placeholder view shown
 * before the splash and maps the application's current orientation to the same 0/1 code that
 * RatioFrameLayout.setScreenOrientation takes.
 */
package com.brilavan.core.kinetic.config;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.core.kinetic.api.CoreManager;

public class ConfigVigame {
    private static final ConfigVigame INSTANCE = new ConfigVigame();

    /**
     * isBlackFirst returns this field; createSplashView takes its own flag instead.
     */
    private boolean blackFirst = false;

    public static ConfigVigame getInstance() {
        return INSTANCE;
    }

    private ConfigVigame() {
    }

    /**
     * The plain full-screen view that stands while the launch splash loads: black when
     * blackFirst, else white.
     */
    public View createSplashView(Activity activity, boolean blackFirst) {
        View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(blackFirst ? Color.BLACK : Color.WHITE);
        return view;
    }

    public boolean isBlackFirst() {
        return blackFirst;
    }

    /**
     * 0 for landscape, 1 for portrait, from the current configuration.
     */
    public int getScreenOrientation() {
        // Reads the application context from CoreManager, so CoreManager.init must have run; any
        // orientation other than landscape, undefined included, maps to 1.
        int orientation = CoreManager.getInstance().getContext().getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }
}
