package com.brilavan.ad.nat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Holds the listener types of the native ad data.
 */
public abstract class NativeData {

    /** Registration of a plain view group (registerView(ViewGroup, ...)). */
    public interface RegisterListener {
        /**
         * layoutParams is null when the caller gave none.
         */
        void registerAd(ViewGroup container, List<View> clickViews, FrameLayout.LayoutParams layoutParams);
    }

    /** Registration through a ViewBinder (registerView(ViewBinder, ...)). */
    public interface RegisterViewListener {
        void registerAd(ViewBinder viewBinder, List<View> clickViews, FrameLayout.LayoutParams layoutParams);
    }

    public interface DownloadListener {
        void appInstalled();

        void downloadActive(int progress);

        void downloadFailed(int code, String msg);

        void downloadFinished();
    }

    /**
     * Called from ADParam.onClicked after the click is reported.
     */
    public interface OnClickListener {
        void onAdClick();
    }

    /** Video events of the ad, set by the host. */
    public interface MediaListener {
        /**
         * Set through NativeAdData.setMediaListener and read back with getMediaListener.
         */
        void onVideoLoad();

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onVideoAdComplete();

        void onVideoError(int code, String msg);
    }
}
