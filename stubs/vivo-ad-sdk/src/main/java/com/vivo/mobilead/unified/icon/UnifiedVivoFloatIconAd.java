// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.unified.icon;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AdStore;

/** showAd puts the icon into the activity's content at x,y (margins); root click: onAdClick; "X" removes it and reports onAdClose. */
public class UnifiedVivoFloatIconAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoFloatIconAdListener listener;
    private AdStore.Ad ad;
    private View view;
    private boolean destroyed;

    public UnifiedVivoFloatIconAd(Activity activity, AdParams params, UnifiedVivoFloatIconAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        final AdStore.Ad found = AdStore.find(params.getPositionId(), activity);
        AdStore.answer(() -> {
            if (destroyed) {
                return;
            }
            if (!found.filled()) {
                listener.onAdFailed(new VivoAdError(found.code, found.msg));
                return;
            }
            ad = found;
            listener.onAdReady();
        });
    }

    public void showAd(Activity activity, int x, int y) {
        if (view != null) {
            return;
        }
        FrameLayout icon = ad == null || activity == null ? null : AdStore.fill(new FrameLayout(activity), ad, ad.icon, v -> listener.onAdClick(), v -> {
            AdStore.remove(view);
            view = null;
            listener.onAdClose();
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START);
        lp.leftMargin = x;
        lp.topMargin = y;
        if (icon == null || !AdStore.addTo(activity, icon, lp)) {
            AdStore.answer(() -> listener.onAdFailed(new VivoAdError(AdStore.ERR_NOT_READY, "icon ad not ready")));
            return;
        }
        view = icon;
        AdStore.answer(() -> {
            if (!destroyed) {
                listener.onAdShow();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        AdStore.remove(view);
        view = null;
    }
}
