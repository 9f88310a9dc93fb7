// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.manager;

import android.app.Application;

public class FPSetting {
    private static FPSetting instance;

    public static synchronized FPSetting getInstance() {
        if (instance == null) {
            instance = new FPSetting();
        }
        return instance;
    }

    /** The stand-in collects no fingerprint: nothing to set up. */
    public void init(Application application, String name, boolean enable) {
    }
}
