// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.util.AdStore;

/**
 * The rendered express ad. Once on a window: onAdShow (a video, material mode 4, also onVideoStart,
 * then onVideoCompletion after its play time). Root click: onAdClick; "X" (tag vivo_close): onAdClose
 * (the app removes the view). destroy() removes it and stops all callbacks.
 */
public class VivoNativeExpressView extends FrameLayout {
    private MediaListener mediaListener;
    private boolean destroyed;

    VivoNativeExpressView(Context context, final AdStore.Ad ad, final UnifiedVivoNativeExpressAdListener listener) {
        super(context);
        AdStore.fill(this, ad, ad.image(), v -> {
            if (!destroyed) {
                listener.onAdClick(this);
            }
        }, v -> {
            if (!destroyed) {
                listener.onAdClose(this);
            }
        });
        AdStore.onAttach(this, () -> {
            if (destroyed) {
                return;
            }
            listener.onAdShow(this);
            if (ad.materialMode == 4 && mediaListener != null) {
                mediaListener.onVideoStart();
                AdStore.post(() -> {
                    if (!destroyed && mediaListener != null) {
                        mediaListener.onVideoCompletion();
                    }
                }, ad.playMillis);
            }
        }, null);
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void destroy() {
        destroyed = true;
        AdStore.remove(this);
    }
}
