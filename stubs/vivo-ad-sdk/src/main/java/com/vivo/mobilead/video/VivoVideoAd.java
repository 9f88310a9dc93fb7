// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.video;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.util.AdStore;

/**
 * Rewarded video, one show per load. showAd puts a full-screen view into the activity's content and
 * reports onVideoStart; after the play time onVideoCompletion and onRewardVerify. "X" (tag vivo_close)
 * removes the view and reports onVideoCloseAfterComplete, or onVideoClose(played ms) before the end.
 */
public class VivoVideoAd {
    private final Activity activity;
    private final VideoAdParams params;
    private final VideoAdListener listener;
    private AdStore.Ad ad;
    private View showing;
    private boolean complete;
    private long startedAt;

    public VivoVideoAd(Activity activity, VideoAdParams params, VideoAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        final AdStore.Ad found = AdStore.find(params.getPositionId(), activity);
        AdStore.answer(() -> {
            if (!found.filled()) {
                listener.onAdFailed(found.code + ": " + found.msg);
                return;
            }
            ad = found;
            listener.onAdLoad();
            listener.onVideoCached();
        });
    }

    public void showAd(Activity activity) {
        final AdStore.Ad shown = ad;
        ad = null;
        final View view = shown == null || activity == null ? null : AdStore.fill(new FrameLayout(activity), shown, shown.image(), null, v -> close());
        if (view == null || !AdStore.addTo(activity, view, new FrameLayout.LayoutParams(-1, -1))) {
            AdStore.answer(() -> listener.onVideoError(AdStore.ERR_NOT_READY + ": video ad not ready"));
            return;
        }
        showing = view;
        complete = false;
        startedAt = SystemClock.uptimeMillis();
        AdStore.answer(listener::onVideoStart);
        AdStore.post(() -> {
            if (showing == view) {
                complete = true;
                listener.onVideoCompletion();
                listener.onRewardVerify();
            }
        }, shown.playMillis);
    }

    private void close() {
        AdStore.remove(showing);
        showing = null;
        if (complete) {
            listener.onVideoCloseAfterComplete();
        } else {
            listener.onVideoClose((int) (SystemClock.uptimeMillis() - startedAt));
        }
    }
}
