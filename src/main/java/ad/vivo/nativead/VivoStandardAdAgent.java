/*
 * Drives three SDK ad formats for ADParams: interstitials (plaque), banners and rewarded videos,
 * each kept in a SparseArray keyed by the param id. Every load method builds an SDK object on the
 * current activity with the param's code, stores it and starts its request; the SDK listener then
 * turns ready, show, click, close and failure events into ADParam status calls. Show and close
 * methods look the stored object up by the same id. videoComplete and videoPlayingId are shared by
 * all videos, so they track one playing video at a time.
 */
package ad.vivo.nativead;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;

public class VivoStandardAdAgent {
    private SparseArray<UnifiedVivoInterstitialAd> plaqueAds = new SparseArray<>(); // 管理插屏广告
    private SparseArray<UnifiedVivoBannerAd> bannerAds = new SparseArray<>(); // 管理横幅广告
    /**
     * Banner views delivered by onAdReady, kept so closeBanner() can detach them.
     */
    private SparseArray<View> bannerViews = new SparseArray<>();
    /**
     * Back, pause and resume are forwarded to this bridge only while it is non-null.
     */
    private ActivityBridge videoBridge = null;
    /**
     * Set true on a banner's onAdShow; a close from the SDK tears the banner down only when this
     * flag and a stored view are both present.
     */
    private SparseBooleanArray bannerShowing = new SparseBooleanArray();
    private SparseArray<VivoVideoAd> videoAds = new SparseArray<>();
    /**
     * Cleared when a video is shown, set by onVideoCompletion or onRewardVerify, and read at close
     * to choose between open success and open failure "-17".
     */
    private boolean videoComplete = false;
    /**
     * Id of the param whose video is being shown, or -1 when none; lets onVideoError tell a
     * playback error from a load error.
     */
    private int videoPlayingId = -1;

    public VivoStandardAdAgent() {

    }

    /**
     * Requests a banner at open time; the SDK refreshes it every 30 seconds while the object
     * exists.
     */
    public void loadBanner(final ADParam adParam, final ADContainer adContainer) {
        AdParams.Builder builder = new AdParams.Builder(adParam.getCode());
        builder.setRefreshIntervalSeconds(30);
        UnifiedVivoBannerAd unifiedVivoBannerAd = new UnifiedVivoBannerAd(SDKManager.getInstance().getCurrentActivity(), builder.build(), new UnifiedVivoBannerAdListener() {
            @Override
            public void onAdReady(View bannerView) {
                LogUtil.i("ad-vv", "VivoAgent Banner load success");
                bannerViews.put(adParam.getId(), bannerView);
                // With a null container the view is still stored for closeBanner() but never
                // attached; otherwise it is placed bottom-center at wrap-content size.
                if (adContainer != null) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    bannerView.setLayoutParams(layoutParams);
                    adContainer.addADView(bannerView, "natBanner");
                }

            }

            @Override
            public void onAdShow() {
                LogUtil.i("ad-vv", "VivoAgent banner opened");
                bannerShowing.put(adParam.getId(), true);
                if (adParam != null) {
                    adParam.onADShow();
                    adParam.openSuccess();
                }
            }

            @Override
            public void onAdClick() {
                LogUtil.i("ad-vv", "VivoAgent Banner clicked");
                if (adParam != null) {
                    adParam.onClicked(); // 记录点击
                }
            }

            @Override
            public void onAdClose() {
                LogUtil.i("ad-vv", "VivoAgent Banner closed");
                if (bannerViews.get(adParam.getId()) != null) {
                    // 清理视图并更新参数状态
                    if (bannerShowing.get(adParam.getId())) {
                        closeBanner(adParam);
                    }
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                LogUtil.i("ad-vv", "VivoAgent banner load fail::" + vivoAdError);
                if (adParam != null) {
                    // Reported as open failure "-20" with the SDK code and message, because for
                    // banners the request is made when opening.
                    adParam.openFail("-20", "", vivoAdError.getCode() + "", vivoAdError.getMsg()); // 加载失败
                }
            }
        });
        bannerAds.put(adParam.getId(), unifiedVivoBannerAd); // 存储Banner广告
        unifiedVivoBannerAd.loadAd(); // 加载Banner广告
    }

    public boolean handleBackPressed() {
        if (videoBridge != null && videoBridge.onBackPressed()) { // 处理返回按键事件
            return true;
        }
        return false;
    }

    public void pause() {
        if (videoBridge != null) {
            videoBridge.onPause(); // 调用视频桥接的暂停方法
        }
    }

    /**
     * Detaches the stored view and marks the param closed, then destroys the SDK banner and drops
     * every record for the id. The status change happens only when a view was stored; the SDK
     * object is destroyed either way.
     */
    public void closeBanner(ADParam adParam) {
        if (bannerViews.get(adParam.getId()) != null) {
            View bannerView = bannerViews.get(adParam.getId());
            bannerViews.remove(adParam.getId()); // 从管理器中移除Banner视图
            UIConmentUtil.removeView(bannerView);

            if (adParam != null) {
                adParam.setStatusClosed();
            }
        }
        // The SDK banner is released with its view, so it neither refreshes nor stays referenced.
        UnifiedVivoBannerAd bannerAd = bannerAds.get(adParam.getId());
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAds.remove(adParam.getId());
        bannerShowing.delete(adParam.getId());
    }

    public void resume() {
        if (videoBridge != null) {
            videoBridge.onResume(); // 调用视频桥接的恢复方法
        }
    }

    /**
     * Open success is reported only now, at close, since onAdShow only records the show; the
     * interstitial is then dropped, so showing again needs a fresh loadPlaque().
     */
    public void closePlaque(ADParam adParam) {
        if (adParam != null) {
            adParam.openSuccess();
            adParam.setStatusClosed();
            plaqueAds.remove(adParam.getId()); // 从管理器中移除插屏广告
        }
    }

    /**
     * Banners are not prefetched: load() only flags them ready and loadBanner() makes the request
     * when opened.
     */
    public void markLoaded(ADParam adParam) {
        adParam.setStatusLoadSuccess(); // 标记为加载成功
    }

    /**
     * Load status comes from the listener: onAdReady marks success, while onAdFailed marks failure
     * "-20" and drops the stored ad.
     */
    public void loadPlaque(final ADParam adParam) {
        String code = adParam.getCode();
        AdParams.Builder builder = new AdParams.Builder(code);
        UnifiedVivoInterstitialAd interstitialAd = new UnifiedVivoInterstitialAd(SDKManager.getInstance().getCurrentActivity(), builder.build(), new UnifiedVivoInterstitialAdListener() {
            @Override
            public void onAdReady() {
                LogUtil.i("ad-vv", "VivoAgent plaque load success hasCache");
                if (adParam != null) {
                    adParam.onDataLoaded();
                    adParam.setStatusLoadSuccess();
                }
            }

            @Override
            public void onAdShow() {
                LogUtil.i("ad-vv", "VivoAgent Plaque show");
                if (adParam != null) {
                    adParam.onADShow();
                }
            }

            @Override
            public void onAdClick() {
                LogUtil.i("ad-vv", "VivoAgent plaque clicked");
                if (adParam != null) {
                    adParam.onClicked(); // 记录点击
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                LogUtil.i("ad-vv", "VivoAgent plaque load fail" + vivoAdError.toString());
                if (adParam != null) {
                    adParam.setStatusLoadFail("-20", "", vivoAdError.getCode() + "", vivoAdError.getMsg()); // 加载失败
                    plaqueAds.remove(adParam.getId());
                }
            }

            @Override
            public void onAdClose() {
                LogUtil.i("ad-vv", "VivoAgent plaque closed");
                if (adParam != null) {
                    closePlaque(adParam);
                }
            }
        });
        // Registered before loadAd(), so an onAdFailed that arrives synchronously finds it and
        // removes it.
        plaqueAds.put(adParam.getId(), interstitialAd); // 存储插屏广告
        interstitialAd.loadAd();
    }

    /**
     * Loads a rewarded video; success or failure reaches the param through onAdLoad, onAdFailed,
     * onNetError or onFrequency, each failure using code "-5".
     */
    public void loadVideo(final ADParam adParam) {
        VideoAdParams.Builder builder = new VideoAdParams.Builder(adParam.getCode());
        VivoVideoAd videoAd = new VivoVideoAd(SDKManager.getInstance().getCurrentActivity(), builder.build(), new VideoAdListener() {
            @Override
            public void onAdLoad() {
                LogUtil.i("ad-vv", "VivoAgent Video load success." + "paramId=" + adParam.getId());
                adParam.onDataLoaded();
                adParam.setStatusLoadSuccess();
            }


            @Override
            public void onAdFailed(String msg) {
                LogUtil.i("ad-vv", "VivoAgent Video load fail,msg=" + msg + ", paramId=" + adParam.getId());
                adParam.setStatusLoadFail("-5", msg, "", msg);
            }

            @Override
            public void onVideoStart() {
                LogUtil.i("ad-vv", "VivoAgent Video  onVideoStart");
                adParam.onADShow();
            }

            @Override
            public void onVideoError(String msg) {
                LogUtil.i("ad-vv", "VivoAgent Video play fail. errorMsg=" + msg + ", paramId=" + adParam.getId());
                // Example: showVideo for id 7 sets videoPlayingId to 7; an error for id 7 is then
                // an open failure that closes the param and resets the id to -1, while an error
                // for any other id is a load failure.
                if (videoPlayingId == adParam.getId()) {
                    videoPlayingId = -1;
                    adParam.openFail("-5", msg, "", msg);
                    adParam.setStatusClosed();
                } else {
                    adParam.setStatusLoadFail("-5", msg, "", msg);
                }
            }

            @Override
            public void onVideoClose(int playedMillis) {
                LogUtil.i("ad-vv", "VivoAgent Video closed. i=" + playedMillis + "  paramId=" + adParam.getId() + " isVideoComplete:" + videoComplete);
                videoPlayingId = -1;
                // Success needs onVideoCompletion or onRewardVerify to have fired since
                // showVideo(); closing earlier reports "-17".
                if (videoComplete) {
                    adParam.openSuccess(); // 记录打开成功
                } else {
                    adParam.openFail("-17", "The video didn't finish", "", "");
                }
                adParam.setStatusClosed(); // 更新关闭状态
            }

            @Override
            public void onVideoCloseAfterComplete() {
                LogUtil.i("ad-vv", "VivoAgent Video closed after complete." + "paramId=" + adParam.getId());
                videoPlayingId = -1;
                if (videoComplete) {
                    adParam.openSuccess(); // 记录打开成功
                } else {
                    adParam.openFail("-17", "The video didn't finish", "", "");
                }
                adParam.setStatusClosed(); // 更新关闭状态
            }

            @Override
            public void onVideoCompletion() {
                videoComplete = true;
                LogUtil.i("ad-vv", "VivoAgent Video completed." + "paramId=" + adParam.getId());
            }

            @Override
            public void onNetError(String msg) {
                LogUtil.i("ad-vv", "VivoAgent Video net error." + "errorMsg=" + msg + "  paramId=" + adParam.getId());
                adParam.setStatusLoadFail("-5", "Video net error." + "errorMsg=" + msg, "", msg);
            }

            // Request-limit and cached events only log and leave the param status unchanged.
            @Override
            public void onRequestLimit() {
                LogUtil.i("VivoAgent", "Video onRequestLimit");
            }

            @Override
            public void onVideoCached() {
                LogUtil.i("VivoAgent", "Video onVideoCached");
            }

            @Override
            public void onRewardVerify() {
                LogUtil.i("ad-vv", "VivoAgent Video onRewardVerify");
                videoComplete = true;
            }

            @Override
            public void onFrequency() {
                LogUtil.i("ad-vv", "VivoAgent Video load frequency  adParam.paramId=" + adParam.getId());
                adParam.setStatusLoadFail("-5", "Video load frequency");
            }
        });
        // The ad is stored after loadAd(); the listener callbacks never look it up, so this order
        // does not affect them.
        videoAd.loadAd();
        videoAds.put(adParam.getId(), videoAd); // 存储激励视频广告
    }

    /**
     * Shows the interstitial stored by loadPlaque(); if none is stored (never loaded, failed or
     * already closed) the param gets open failure "-18".
     */
    public void showPlaque(ADParam adParam) {
        UnifiedVivoInterstitialAd interstitialAd = plaqueAds.get(adParam.getId());
        if (interstitialAd != null) {
            interstitialAd.showAd();
        } else {
            if (adParam != null) {
                adParam.openFail("-18", "UnifiedVivoInterstitialAd is null", "", ""); // 显示失败
            }
        }
    }

    /**
     * videoComplete is cleared first so that an earlier video's completion cannot mark this one as
     * finished. A stored video is shown on the current activity and its id becomes videoPlayingId;
     * with none stored the param fails with "-18" and is closed at once.
     */
    public void showVideo(ADParam adParam) {
        videoComplete = false;
        LogUtil.d("ad-vv", "VivoAgent Open video ." + "paramId=" + adParam.getId());
        VivoVideoAd videoAd = videoAds.get(adParam.getId());
        if (videoAd != null) {
            videoPlayingId = adParam.getId();
            videoAd.showAd(SDKManager.getInstance().getCurrentActivity());
        } else {
            videoBridge = null;
            adParam.openFail("-18", "VivoVideoAd is null", "", "");
            adParam.setStatusClosed();
        }
    }


    public void releaseAd(ADParam adParam) {

    }

}
