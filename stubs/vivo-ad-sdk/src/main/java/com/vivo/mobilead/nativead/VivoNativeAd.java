// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.nativead;

import android.app.Activity;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.util.AdStore;

import java.util.ArrayList;
import java.util.List;

/** Self-rendered native ad: onADLoaded with one NativeResponse, or onNoAD. */
public class VivoNativeAd {
    private final Activity activity;
    private final NativeAdParams params;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, NativeAdParams params, NativeAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        final AdStore.Ad ad = AdStore.find(params.getPositionId(), activity);
        AdStore.answer(() -> {
            if (!ad.filled()) {
                listener.onNoAD(new AdError(ad.code, ad.msg));
                return;
            }
            List<NativeResponse> list = new ArrayList<>();
            list.add(new NativeResponse(ad, listener));
            listener.onADLoaded(list);
        });
    }
}
