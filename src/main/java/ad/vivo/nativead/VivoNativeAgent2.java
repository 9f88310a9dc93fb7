/*
 * Loads and shows two kinds of SDK ads for ADParam requests: video interstitials and SDK-rendered
 * native express views. Each interstitial is cached in interstitialAds by param id between
 * loadInterstitial and showInterstitial, and at most one can be pending at a time. Native ads go
 * through loadExpressAd, which may hold the very first request until three seconds after SDK init.
 * loadNativeAd then sizes the request, wraps the returned view in NativeAdData and keeps it in
 * nativeViews until the param's close listener destroys it. The size measured from the shown
 * view's parent is saved to shared preferences and becomes the default size for later requests.
 */
package ad.vivo.nativead;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import java.util.List;

public class VivoNativeAgent2 {
    private boolean videoShown;
    /**
     * Interstitials keyed by ADParam id. An entry is added before loading and removed on load
     * failure or when shown. After a successful load it stays until showInterstitial takes it.
     */
    private SparseArray<UnifiedVivoInterstitialAd> interstitialAds = new SparseArray<>();
    /**
     * Express views keyed by ADParam id. An entry is added once loading succeeds and is destroyed
     * and removed by the param's close listener.
     */
    private SparseArray<VivoNativeExpressView> nativeViews = new SparseArray<>();

    public void loadInterstitial(ADParam adParam) {
        AdParams.Builder builder = new AdParams.Builder(adParam.getCode());
        // Only one interstitial may be pending at a time. While any entry exists, later load
        // requests fail at once.
        if (interstitialAds.size() > 0) {
            adParam.setStatusLoadFail("-5", "another interstitial is waiting to be shown");
            return;
        }
        // The ad is created with the activity that is current at load time. The activity passed to
        // showInterstitial is used only for display.
        UnifiedVivoInterstitialAd vivoInterstitialAd = new UnifiedVivoInterstitialAd(SDKManager.getInstance().getCurrentActivity(), builder.build(), new UnifiedVivoInterstitialAdListener() {
                @Override
                public void onAdReady() {
                    LogUtil.i("ad-vv", "VivoNativeMAgent video load success");
                    adParam.onDataLoaded();
                    adParam.setStatusLoadSuccess();
                }

                @Override
                public void onAdClick() {
                    LogUtil.i("ad-vv", "VivoNativeMAgent video clicked");
                    adParam.onClicked();
                }

                @Override
                public void onAdShow() {
                    LogUtil.i("ad-vv", "VivoNativeMAgent video show");
                    videoShown = true;
                    adParam.onADShow();
                }

                @Override
                public void onAdClose() {
                    LogUtil.i("ad-vv", "VivoNativeMAgent video closed");
                    // For an interstitial, closing the ad is what reports a successful open;
                    // onAdShow only reports the impression.
                    adParam.openSuccess();
                    adParam.setStatusClosed();
                }

                @Override
                public void onAdFailed(VivoAdError vivoAdError) {
                    LogUtil.i("ad-vv", "VivoNativeMAgent video load fail" + vivoAdError.toString());
                    // Removing the entry on load failure frees the single pending slot, so the
                    // next loadInterstitial can proceed.
                    interstitialAds.remove(adParam.getId());
                    adParam.setStatusLoadFail("-20", "", "" + vivoAdError.getCode(), vivoAdError.getMsg());
                }
        });
        vivoInterstitialAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoCompletion() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video Completion");
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {
                LogUtil.i("ad-vv", "VivoNativeMAgent video error" + vivoAdError.toString());
                // A playback error is reported to the param as an open failure carrying the SDK
                // code and message, and the param is closed.
                adParam.openFail("-20", "", "" + vivoAdError.getCode(), vivoAdError.getMsg());
                adParam.setStatusClosed();
            }

            @Override
            public void onVideoPause() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video Pause");
            }

            @Override
            public void onVideoPlay() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video Play");
            }

            @Override
            public void onVideoStart() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video Start");
            }
        });
        // The entry is registered before loadVideoAd is called. This lets the failure callback
        // find and remove it, and makes later load requests see the slot as taken.
        interstitialAds.put(adParam.getId(), vivoInterstitialAd);
        vivoInterstitialAd.loadVideoAd();
    }

    public void releaseAd(ADParam adParam) {
    }

    public void showInterstitial(ADParam adParam, ADContainer container) {
        LogUtil.d("ad-vv", "VivoNativeMAgent Open video .paramId=" + adParam.getId());
        UnifiedVivoInterstitialAd vivoVideoAd = interstitialAds.get(adParam.getId());
        // A missing entry covers an ad that was never loaded, failed to load, or was already
        // shown. Each of these reports -18 and closes the param.
        if (vivoVideoAd == null || container.getActivity() == null) {
            adParam.openFail("-18", "VivoVideoAd is null", "", "");
            adParam.setStatusClosed();
            return;
        }
        // The entry is removed before showing, so each loaded ad is shown at most once and a new
        // interstitial can be loaded while this one plays.
        interstitialAds.remove(adParam.getId());
        vivoVideoAd.showVideoAd(container.getActivity());
    }

    /**
     * The height is stored in dp and written by setNativeHeight from a measured parent. It is 200
     * when nothing has been saved yet.
     */
    private int getNativeHeight() {
        return SPUtil.getInt("yuans", "yuansHeight", 200);
    }

    private void setNativeHeight(int nativeHeight) {
        // A zero or negative measurement, such as from a parent that has not been laid out, is
        // stored as 200 instead.
        if (nativeHeight <= 0) {
            nativeHeight = 200;
        }
        SPUtil.setInt("yuans", "yuansHeight", nativeHeight);
    }

    private int getNativeWidth() {
        return SPUtil.getInt("yuans", "yuansWidth", 200);
    }

    /**
     * Same rule as for height: a width of zero or less is saved as 200.
     */
    private void setNativeWidth(int nativeWidth) {
        if (nativeWidth <= 0) {
            nativeWidth = 200;
        }
        SPUtil.setInt("yuans", "yuansWidth", nativeWidth);
    }

    /**
     * Only the first loadExpressAd call of this agent is checked for a delay; every later call
     * loads at once.
     */
    private boolean firstLoad = true;


    public void loadExpressAd(ADParam adParam) {
        LogUtil.i("ad-vv", "VivoNativeMAgent loadMsg adParam:" + adParam.getId());
        if (firstLoad) {
            LogUtil.d("ad-vv", "VivoNativeMAgent It's the first time to loadAD, delay 5s");
            firstLoad = false;
            // initTime stays 0 until init succeeds. Before that, sinceInit is the whole clock
            // value, so the first load is not delayed.
            long sinceInit = System.currentTimeMillis() - VivoAdInitializer.getInstance().getInitTime();
            // wait until 3 seconds have passed since the SDK finished initializing
            if (sinceInit < 3000 && sinceInit > 0) {
                // Example: the SDK is ready at t=10000 and the first request arrives at t=11200,
                // so sinceInit is 1200 and loadNativeAd runs 3000 - 1200 = 1800 ms later.
                HandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("ad-vv", "VivoNativeMAgent 5s gone, loadVivoMsgPlaque");
                        loadNativeAd(adParam);
                    }
                }, 3000 - sinceInit);
                // The delayed run is the only load for this call. firstLoad is already false, so
                // no further delay can happen.
                return;
            }
        }
        loadNativeAd(adParam);
    }

    private void loadNativeAd(ADParam adParam) {
        LogUtil.i("ad-vv", "VivoNativeMAgentloadModelMsg code:" + adParam.getCode());
        AdParams.Builder adParams = new AdParams.Builder(adParam.getCode());
        // The "width" value is pixels and is converted here,
        // because the SDK express size is given in dp.
        int widthDp = 0;
        if (!TextUtils.isEmpty(adParam.getValue("width"))) {
            widthDp = DipUtils.px2dip(CoreManager.getInstance().getActivity(), Integer.parseInt(adParam.getValue("width")));
        }
        // A missing or zero width falls back to the saved dp width. The param's width is then
        // rewritten in pixels, so the caller sees the size actually requested.
        if (widthDp == 0) {
            widthDp = getNativeWidth();
            adParam.setValue("width", "" + DipUtils.dip2px(CoreManager.getInstance().getActivity(), widthDp));
        }
        int heightDp = 0;
        if (!TextUtils.isEmpty(adParam.getValue("height"))) {
            heightDp = DipUtils.px2dip(CoreManager.getInstance().getActivity(), Integer.parseInt(adParam.getValue("height")));
        }
        // Height follows the same fallback as width, using the saved height.
        if (heightDp == 0) {
            heightDp = getNativeHeight();
            adParam.setValue("height", "" + DipUtils.dip2px(CoreManager.getInstance().getActivity(), heightDp));
        }
        adParams.setNativeExpressWidth(widthDp);
        adParams.setNativeExpressHegiht(heightDp);
        adParams.setVideoPolicy(1);
        UnifiedVivoNativeExpressAd adNative = new UnifiedVivoNativeExpressAd(SDKManager.getInstance().getCurrentActivity(), adParams.build(), new UnifiedVivoNativeExpressAdListener() {
                @Override
                public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
                    // A ready callback without a view is reported as a load failure with code -5.
                    if (vivoNativeExpressView == null) {
                        adParam.setStatusLoadFail("-5", "vivoNativeExpressView is null", "", "");
                        return;
                    }
                    NativeAdData nativeAdData = new NativeAdData(SDKManager.getInstance().getApplication(), adParam);
                    nativeAdData.setRenderType("model");
                    // The SDK-built express view is handed to the wrapper as its media view.
                    nativeAdData.setMediaView(vivoNativeExpressView);
                    vivoNativeExpressView.setMediaListener(new MediaListener() {

                        @Override
                        public void onVideoStart() {
                            LogUtil.i("ad-vv", "VivoNativeMAgent native video start");
                            // The wrapper's media listener is looked up on each event, so a
                            // listener attached after loading still gets later events. A video
                            // start is forwarded as both a load and a start.
                            if (nativeAdData.getMediaListener() != null) {
                                nativeAdData.getMediaListener().onVideoLoad();
                                nativeAdData.getMediaListener().onVideoAdStartPlay();
                            }

                        }

                        @Override
                        public void onVideoPlay() {
                            LogUtil.i("ad-vv", "VivoNativeMAgent native video play");
                            if (nativeAdData.getMediaListener() != null) {
                                nativeAdData.getMediaListener().onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onVideoCompletion() {
                            LogUtil.e("ad-vv", "VivoNativeMAgent native video complete");
                            if (nativeAdData.getMediaListener() != null) {
                                nativeAdData.getMediaListener().onVideoAdComplete();
                            }

                        }

                        @Override
                        public void onVideoError(VivoAdError vivoAdError) {
                            LogUtil.e("ad-vv", "VivoNativeMAgent native video error,errorCode=" + vivoAdError.getCode() + ",errorMsg=" + vivoAdError.getMsg());
                            if (nativeAdData.getMediaListener() != null) {
                                nativeAdData.getMediaListener().onVideoError(vivoAdError.getCode(), vivoAdError.getMsg());
                            }
                        }

                        @Override
                        public void onVideoPause() {
                            LogUtil.i("ad-vv", "VivoNativeMAgent native video pause");
                            if (nativeAdData.getMediaListener() != null) {
                                nativeAdData.getMediaListener().onVideoAdPaused();
                            }
                        }

                        @Override
                        public void onVideoCached() {
                            LogUtil.e("ad-vv", "VivoNativeMAgent native video onVideoCached");
                        }


                    });
                    LogUtil.i("ADLog--ad-vv", "setNativeDataLoadSuccess id = " + adParam.getId());
                    // Closing the native data destroys the cached express view for this id and
                    // drops the map entry. The remove runs even when no view was cached.
                    adParam.setmNativeDataColseListener(new ADParam.NativeDataColseListener() {
                        @Override
                        public void nativeClose() {
                            VivoNativeExpressView nativeView = nativeViews.get(adParam.getId());
                            if (nativeView != null) {
                                nativeView.destroy();
                            }
                            nativeViews.remove(adParam.getId());
                        }
                    });
                    nativeAdData.setRegisterListener(new NativeData.RegisterListener() {
                        @Override
                        public void registerAd(ViewGroup container, List<View> clickViews, FrameLayout.LayoutParams params) {
                        }
                    });
                    nativeAdData.setRegisterViewListener(new NativeData.RegisterViewListener() {
                        @Override
                        public void registerAd(ViewBinder viewBinder, List<View> clickViews, FrameLayout.LayoutParams params) {
                            // Waits for the first layout pass after registration so that the
                            // parent has real dimensions before it is measured.
                            vivoNativeExpressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The listener is removed at once, so the size is saved on the
                                    // first layout only and not on every relayout.
                                    vivoNativeExpressView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    View parent = (View) vivoNativeExpressView.getParent();
                                    if(parent != null) {
                                        // The parent's pixel size is saved in dp. It becomes the
                                        // default for the next request that gives no width or
                                        // height.
                                        setNativeWidth(DipUtils.px2dip(SDKManager.getInstance().getCurrentActivity(), parent.getWidth()));
                                        setNativeHeight(DipUtils.px2dip(SDKManager.getInstance().getCurrentActivity(), parent.getHeight()));
                                    }
                                }
                            });
                        }
                    });
                    adParam.setNativeDataLoadSuccess(nativeAdData);
                    // The view is kept by param id so the close listener set above can destroy it.
                    nativeViews.put(adParam.getId(), vivoNativeExpressView);
                }

                @Override
                public void onAdFailed(VivoAdError vivoAdError) {
                    LogUtil.d("ad-vv", "VivoNativeMAgent native ad load onNoAD: code=" + vivoAdError.getCode() + " -- msg=" + vivoAdError.getMsg());
                    adParam.setStatusLoadFail("-20", "", "" + vivoAdError.getCode(), vivoAdError.getMsg());
                }

                @Override
                public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
                    LogUtil.d("ad-vv", "VivoNativeMAgent native ad onClick");
                    adParam.onClicked();
                }

                @Override
                public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
                    LogUtil.d("ad-vv", "VivoNativeMAgent native onAdShow");
                    adParam.onADShow();
                    // For any open type other than plaque, showing counts as a successful open. A
                    // plaque reports success only when it closes, below.
                    if (!TextUtils.equals(adParam.getOpenType(), "plaque")) {
                        adParam.openSuccess();
                    }
                }

                @Override
                public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
                    LogUtil.d("ad-vv", "VivoNativeMAgent native onAdClose");
                    // The positioned ad is removed by position name before the param is marked
                    // closed.
                    SDKManager.getInstance().closeYuansAD(adParam.getPositionName());
                    if (TextUtils.equals(adParam.getOpenType(), "plaque")) {
                        adParam.openSuccess();
                    }
                    adParam.setStatusClosed();

                }
        });
        adNative.loadAd();
    }


}
