// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AdStore;

/** onAdReady hands over the banner view; onAdShow once it is on a window; root click: onAdClick; "X": onAdClose (the app removes the view). */
public class UnifiedVivoBannerAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoBannerAdListener listener;
    private boolean destroyed;

    public UnifiedVivoBannerAd(Activity activity, AdParams params, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        final AdStore.Ad ad = AdStore.find(params.getPositionId(), activity);
        AdStore.answer(() -> {
            if (destroyed) {
                return;
            }
            if (!ad.filled()) {
                listener.onAdFailed(new VivoAdError(ad.code, ad.msg));
                return;
            }
            FrameLayout view = AdStore.fill(new FrameLayout(activity), ad, ad.image(), v -> listener.onAdClick(), v -> listener.onAdClose());
            AdStore.onAttach(view, listener::onAdShow, null);
            listener.onAdReady(view);
        });
    }

    /** A destroyed banner answers no pending load. */
    public void destroy() {
        destroyed = true;
    }
}
