// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.ad.nativead;

import android.view.View;

import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;
import com.vivo.mobilead.util.AdStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One loaded native ad. registerView keeps the container and click view: a click on the click views
 * (or on the container when none is given) reports onClick; onAdShow follows the first registration.
 * With a NativeVideoView, the video is bound to this ad and started.
 */
public class NativeResponse {
    private final AdStore.Ad ad;
    private final NativeAdListener listener;
    private VivoNativeAdContainer container;
    private View clickView;
    private boolean shown;

    public NativeResponse(AdStore.Ad ad, NativeAdListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    public String getTitle() {
        return ad.title;
    }

    public String getDesc() {
        return ad.desc;
    }

    public String getIconUrl() {
        return ad.icon;
    }

    public String getAdMarkUrl() {
        return ad.adMark;
    }

    /** 0 install, 1 open. */
    public int getAPPStatus() {
        return ad.appStatus;
    }

    /** 1 image, 4 video. */
    public int getMaterialMode() {
        return ad.materialMode;
    }

    public List<String> getImgUrl() {
        return new ArrayList<>(ad.images);
    }

    public void registerView(VivoNativeAdContainer container, List<View> clickViews, View clickView) {
        registerView(container, clickViews, clickView, null);
    }

    public void registerView(VivoNativeAdContainer container, List<View> clickViews, View clickView, NativeVideoView videoView) {
        this.container = container;
        this.clickView = clickView;
        List<View> targets = new ArrayList<>();
        if (clickViews != null) {
            targets.addAll(clickViews);
        }
        if (clickView != null) {
            targets.add(clickView);
        }
        if (targets.isEmpty() && container != null) {
            targets.add(container);
        }
        for (View v : targets) {
            v.setOnClickListener(x -> listener.onClick(this));
        }
        if (videoView != null) {
            videoView.bind(ad);
            videoView.start();
        }
        if (!shown) {
            shown = true;
            AdStore.answer(() -> listener.onAdShow(this));
        }
    }
}
