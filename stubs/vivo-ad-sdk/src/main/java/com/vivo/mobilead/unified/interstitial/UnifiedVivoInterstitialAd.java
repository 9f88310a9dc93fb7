// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.util.AdStore;

/**
 * One show per load. showAd()/showVideoAd put a full-screen view into the activity's content and
 * report onAdShow (a video also onVideoStart, then onVideoCompletion after its play time). Root
 * click: onAdClick; "X" (tag vivo_close) removes the view and reports onAdClose.
 */
public class UnifiedVivoInterstitialAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;
    private AdStore.Ad ad;
    private boolean video;
    private View showing;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        load(false);
    }

    public void loadVideoAd() {
        load(true);
    }

    private void load(final boolean isVideo) {
        // This stub looks the position id up in a local properties file through AdStore, where the
        // vivo SDK requests an ad over the network.
        final AdStore.Ad found = AdStore.find(params.getPositionId(), activity);
        AdStore.answer(() -> {
            if (!found.filled()) {
                listener.onAdFailed(new VivoAdError(found.code, found.msg));
                return;
            }
            ad = found;
            video = isVideo;
            listener.onAdReady();
            if (isVideo && mediaListener != null) {
                mediaListener.onVideoCached();
            }
        });
    }

    public void showAd() {
        show(activity);
    }

    public void showVideoAd(Activity activity) {
        show(activity);
    }

    private void show(Activity a) {
        final AdStore.Ad shown = ad;
        ad = null;
        final View view = shown == null || a == null ? null : AdStore.fill(new FrameLayout(a), shown, shown.image(), v -> listener.onAdClick(), v -> {
            AdStore.remove(showing);
            showing = null;
            listener.onAdClose();
        });
        if (view == null || !AdStore.addTo(a, view, new FrameLayout.LayoutParams(-1, -1))) {
            AdStore.answer(() -> listener.onAdFailed(new VivoAdError(AdStore.ERR_NOT_READY, "interstitial ad not ready")));
            return;
        }
        showing = view;
        final boolean isVideo = video;
        AdStore.answer(() -> {
            listener.onAdShow();
            if (isVideo && mediaListener != null) {
                mediaListener.onVideoStart();
            }
        });
        if (isVideo) {
            AdStore.post(() -> {
                if (showing == view && mediaListener != null) {
                    mediaListener.onVideoCompletion();
                }
            }, shown.playMillis);
        }
    }
}
