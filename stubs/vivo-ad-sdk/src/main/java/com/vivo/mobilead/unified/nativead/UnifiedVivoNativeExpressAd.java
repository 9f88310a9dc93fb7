// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AdStore;

public class UnifiedVivoNativeExpressAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoNativeExpressAdListener listener;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        // The ad comes from a local properties file read by AdStore, not from a network request as
        // in the vivo SDK.
        final AdStore.Ad ad = AdStore.find(params.getPositionId(), activity);
        AdStore.answer(() -> {
            if (!ad.filled()) {
                listener.onAdFailed(new VivoAdError(ad.code, ad.msg));
                return;
            }
            listener.onAdReady(new VivoNativeExpressView(activity, ad, listener));
        });
    }
}
