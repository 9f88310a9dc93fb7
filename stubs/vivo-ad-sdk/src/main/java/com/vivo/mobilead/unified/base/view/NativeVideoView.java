// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.unified.base.view;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.util.AdStore;

/**
 * Video view of a native ad. start(): onVideoStart (first time) or onVideoPlay, then
 * onVideoCompletion once the ad's play time has been played; pause(): onVideoPause; release() stops
 * it for good. start() before an ad is bound (NativeResponse.registerView) reports onVideoError.
 */
public class NativeVideoView extends FrameLayout {
    private static final int IDLE = 0, PLAYING = 1, PAUSED = 2, COMPLETED = 3, RELEASED = 4;
    private MediaListener listener;
    private AdStore.Ad ad;
    private int state = IDLE;
    private boolean started;
    private long played, startedAt;
    private int run;

    public NativeVideoView(Activity activity) {
        super(activity);
    }

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    /** Stand-in internal: called by NativeResponse.registerView. */
    public void bind(AdStore.Ad ad) {
        this.ad = ad;
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setText(ad.title);
        addView(title);
    }

    public void start() {
        if (state == PLAYING || state == COMPLETED || state == RELEASED) {
            return;
        }
        if (ad == null) {
            AdStore.answer(() -> {
                if (listener != null) {
                    listener.onVideoError(new VivoAdError(AdStore.ERR_NOT_READY, "no video bound"));
                }
            });
            return;
        }
        final boolean first = !started;
        started = true;
        state = PLAYING;
        startedAt = SystemClock.uptimeMillis();
        final int my = ++run;
        AdStore.answer(() -> {
            if (listener != null) {
                if (first) {
                    listener.onVideoStart();
                } else {
                    listener.onVideoPlay();
                }
            }
        });
        AdStore.post(() -> {
            if (run == my && state == PLAYING) {
                state = COMPLETED;
                if (listener != null) {
                    listener.onVideoCompletion();
                }
            }
        }, ad.playMillis - played);
    }

    public void pause() {
        if (state != PLAYING) {
            return;
        }
        state = PAUSED;
        played += SystemClock.uptimeMillis() - startedAt;
        run++;
        AdStore.answer(() -> {
            if (listener != null) {
                listener.onVideoPause();
            }
        });
    }

    public void release() {
        state = RELEASED;
        run++;
    }
}
