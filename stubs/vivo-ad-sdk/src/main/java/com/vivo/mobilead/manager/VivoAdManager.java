// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.manager;

import android.app.Application;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AdStore;

public class VivoAdManager {
    private static VivoAdManager instance;
    private boolean repairNavigationBar;

    public static synchronized VivoAdManager getInstance() {
        if (instance == null) {
            instance = new VivoAdManager();
        }
        return instance;
    }

    /**
     * Answers later: suceess() for a non-empty media id, else failed(40201); a media id given an
     * error code in the data file ("<mediaId>.initError=CODE") fails with that code.
     */
    public void init(Application application, VAdConfig config, final VInitCallback callback) {
        final String mediaId = config == null ? null : config.getMediaId();
        final String initError = AdStore.value(mediaId + ".initError");
        AdStore.answer(() -> {
            if (mediaId == null || mediaId.isEmpty()) {
                callback.failed(new VivoAdError(AdStore.ERR_INIT, "media id is empty"));
            } else if (initError != null) {
                callback.failed(new VivoAdError(Integer.parseInt(initError.trim()), "init refused for " + mediaId));
            } else {
                callback.suceess();
            }
        });
    }

    public void repairNavigationBar(boolean repair) {
        repairNavigationBar = repair;
    }
}
