// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AdStore;

/**
 * onAdReady hands over the splash view. Once it is on a window: onAdShow, then a countdown of
 * AdStore.SPLASH_MS from onAdShow ("Skip 5" .. "Skip 1", one step a second) ends in onAdTimeOver.
 * The skip control (tag vivo_skip) reports onAdSkip, a root click onAdClick. A detach ends the
 * countdown silently.
 */
public class UnifiedVivoSplashAd {
    private final Activity activity;
    private final UnifiedVivoSplashAdListener listener;
    private final AdParams params;
    private TextView skip;
    private long endAt;
    private boolean finished;

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    public void loadAd() {
        final AdStore.Ad ad = AdStore.find(params.getPositionId(), activity);
        AdStore.answer(() -> {
            if (!ad.filled()) {
                listener.onAdFailed(new VivoAdError(ad.code, ad.msg));
                return;
            }
            FrameLayout view = AdStore.fill(new FrameLayout(activity), ad, ad.image(), v -> {
                if (!finished) {
                    listener.onAdClick();
                }
            }, null);
            if (params.getAppTitle() != null) {
                TextView app = new TextView(activity);
                app.setText(params.getAppTitle() + (params.getAppDesc() != null ? " " + params.getAppDesc() : ""));
                view.addView(app, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            }
            skip = AdStore.control(activity, "Skip " + AdStore.SPLASH_MS / 1000, AdStore.TAG_SKIP, v -> end(true));
            view.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            AdStore.onAttach(view, () -> {
                endAt = SystemClock.uptimeMillis() + AdStore.SPLASH_MS;
                listener.onAdShow();
                tick();
            }, () -> finished = true);
            listener.onAdReady(view);
        });
    }

    /** Counts against a deadline, so frames that move the clock do not stretch the countdown. */
    private void tick() {
        if (finished) {
            return;
        }
        long rest = endAt - SystemClock.uptimeMillis();
        if (rest <= 0) {
            end(false);
            return;
        }
        AdStore.post(this::tick, (rest - 1) % 1000 + 1);
        skip.setText("Skip " + (rest + 999) / 1000);
    }

    private void end(boolean skipped) {
        if (finished) {
            return;
        }
        finished = true;
        if (skipped) {
            listener.onAdSkip();
        } else {
            listener.onAdTimeOver();
        }
    }
}
