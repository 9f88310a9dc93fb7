// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.ad.video;

public interface VideoAdListener {
    void onAdLoad();

    void onAdFailed(String msg);

    void onVideoStart();

    void onVideoError(String msg);

    /** @param playedMillis how long the video played before the close */
    void onVideoClose(int playedMillis);

    void onVideoCloseAfterComplete();

    void onVideoCompletion();

    void onNetError(String msg);

    void onRequestLimit();

    void onVideoCached();

    void onRewardVerify();

    void onFrequency();
}
