/*
 * Turns vivo native ad responses into the shared NativeAdData model and shows them as a bottom
 * banner, a sized interstitial plaque, or a caller-built view wrapped for the SDK. loadAd may
 * first wait out a short post-init delay, then requestNativeAd asks the SDK for one ad. onADLoaded
 * fills a NativeAdData, reports load success and stores the data in nativeAdDatas under the
 * ADParam id. The open methods read that map, build a view and keep it in bannerViews so the close
 * methods can remove it by the same id. Caller-built layouts go through renderNativeAd, which
 * records the video view that pauseVideo, resumeVideo, releaseVideo and the activity-resume
 * callback act on.
 */
package ad.vivo.nativead;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.GifBorderView;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeBannerView;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.NativePlaqueView;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.Size;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Every per-ad map here is keyed by ADParam.getId(), so an open or close call finds its data or
 * view only if it uses the same id as the load.
 */
public class VivoNativeAgent {
    /**
     * Filled in onADLoaded once a response passes its checks, and emptied per id by closeBanner,
     * closeInterstitial or the native-close listener.
     */
    SparseArray<NativeAdData> nativeAdDatas = new SparseArray<>();
    /**
     * Holds both banner views and interstitial plaque views, since both close methods look their
     * view up here.
     */
    SparseArray<View> bannerViews = new SparseArray<>();
    /**
     * Written only when a video ad is registered with its media view.
     */
    private SparseArray<ADParam> adParams = new SparseArray<>();
    /**
     * Cleared by the first loadAd call, so at most one load is ever considered for the startup
     * delay.
     */
    private boolean firstLoad = true;
    /**
     * Stays -1 until updateMaxHeight runs; openInterstitial calls it before the plaque size is
     * computed from it.
     */
    int maxHeight = -1;
    /**
     * Media view of the latest video render, taken from the ad data.
     */
    private NativeVideoView videoView;
    /**
     * The video view that pause, resume and release act on; it is kept after the render call ends.
     */
    private NativeVideoView lastVideoView;
    /**
     * Recorded at render time so the resume callback restarts video only when that same activity
     * returns.
     */
    private Activity currentActivity;
    /**
     * Set by the layout listener in renderNativeAd; resumeVideo skips its pause step when it is
     * true.
     */
    public boolean isQQVideo;

    /**
     * Each new agent registers its own lifecycle callback on the application; only the resume
     * event does any work.
     */
    public VivoNativeAgent() {
        CoreManager.getInstance().getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            public void onActivityStarted(@NonNull Activity activity) {
            }

            public void onActivityResumed(@NonNull Activity activity) {
                // The identity check ties the restart to the screen that showed the ad, so
                // resuming any other activity leaves the video alone.
                if (currentActivity != null && currentActivity == activity) {
                    resumeVideo();
                }

            }

            public void onActivityPaused(@NonNull Activity activity) {
            }

            public void onActivityStopped(@NonNull Activity activity) {
            }

            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /**
     * Uses 90% of the shorter display side, read from the application, so portrait and landscape
     * give the same value. For a 1080x2340 portrait display, width is not greater than height, so
     * the result is 1080*9/10 = 972; for a 2340x1080 landscape display it is 1080*9/10 = 972 as
     * well.
     */
    private void updateMaxHeight(Activity activity) {
        Size size = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication());
        int width = size.getWidth();
        int height = size.getHeight();
        if (width > height) {
            this.maxHeight = height * 9 / 10;
        } else {
            this.maxHeight = size.getWidth() * 9 / 10;
        }

    }

    /**
     * Wraps the children of a caller's layout in a VivoNativeAdContainer and registers that
     * container with the SDK response. The caller's customView list holds views whose ids name the
     * click targets. It is cleared and refilled with the matching moved views, so the caller's
     * list is changed in place.
     */
    final void renderNativeAd(ViewGroup container, List<View> customView, final ADParam adParam, FrameLayout.LayoutParams adLayoutParams, final NativeAdData data) {
        NativeResponse nativeResponse = (NativeResponse)data.getData();
        // Without a response there is nothing to register, so the open fails here.
        if (nativeResponse == null) {
            adParam.openFail("-18", "NativeResponse is null", "", "");
            return;
        }

        // Stored before any view work so the resume callback can match this activity even if
        // registration later throws.
        this.currentActivity = SDKManager.getInstance().getCurrentActivity();
        final VivoNativeAdContainer vivoNativeAdContainer = new VivoNativeAdContainer(SDKManager.getInstance().getCurrentActivity());
        // Only the ids are kept, because the list is cleared next and rebuilt from the children
        // that are actually moved.
        List<Integer> id = new ArrayList<>();
        if (customView != null) {
            Iterator<View> iterator = customView.iterator();

            while(iterator.hasNext()) {
                View view = iterator.next();
                id.add(view.getId());
            }

            customView.clear();
        } else {
            customView = new ArrayList<>();
        }

        // The children and their params are copied first, because removing a child changes
        // getChildCount and the index of every later child.
        List<View> list = new ArrayList<>();
        List<ViewGroup.LayoutParams> params = new ArrayList<>();

        int i;
        for(i = 0; i < container.getChildCount(); ++i) {
            list.add(container.getChildAt(i));
            params.add(container.getChildAt(i).getLayoutParams());
        }

        // Move the original children into the vivo container, keeping the requested click views
        for(i = 0; i < list.size(); ++i) {
            try {
                View view = list.get(i);
                container.removeView(view);
                vivoNativeAdContainer.addView(view, params.get(i));
                // GIF views are moved but never become click targets, even when their id matches.
                if (!(view instanceof GifBorderView) && !(view instanceof GifImageView)) {
                    // A view is added once for every matching id entry, so duplicate ids in the
                    // input give duplicate list entries.
                    for(int j = 0; j < id.size(); ++j) {
                        if (view.getId() == id.get(j)) {
                            customView.add(view);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e("ad-vv", "VivoNativeAgent remove child error:" + e.getMessage());
            }
        }

        // The wrapper fills the width, wraps its content height, and is centered.
        FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        wrapperParams.gravity = Gravity.CENTER;
        // The wrapper is added only after all original children are moved into it, so it ends up
        // as the container's only child.
        container.addView(vivoNativeAdContainer, wrapperParams);
        View clickView = null;
        // Only the first matching view is passed to the SDK as the click view; it is null when no
        // id matched.
        if (customView.size() > 0) {
            clickView = customView.get(0);
        }

        if (data.getRenderType() == "video") {
            this.videoView = (NativeVideoView)data.getMediaView();
            if (this.videoView != null) {
                // Kept separately because videoView is reassigned on the next video render, while
                // pause and resume should still reach this one.
                this.lastVideoView = this.videoView;
                this.videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // This deregisters through this render's own media view, not the field,
                        // which a later render may have replaced before layout happens.
                        data.getMediaView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The lookup runs on first layout because the SDK attaches its media child
                        // during registration, after this listener is added.
                        View logoView = vivoNativeAdContainer.findViewById(ViewIds.img_logo);
                        if (vivoNativeAdContainer.getChildCount() > 0 && logoView != null) {
                            // The wrapper's first child is taken as the media view and must be a
                            // ViewGroup for this cast to succeed.
                            ViewGroup mediaView = (ViewGroup)vivoNativeAdContainer.getChildAt(0);
                            // For QQ-rendered video, move its image views into the logo's place
                            if (mediaView.getClass().getName().contains("qq")) {
                                isQQVideo = true;
                                if (mediaView.getChildCount() > 0) {
                                    // The logo's parent and params are taken once, because the
                                    // logo is detached by the first move. Removing a child moves
                                    // later children down one index, so i steps back after a move.
                                    ViewGroup parent = (ViewGroup)logoView.getParent();
                                    ViewGroup.LayoutParams params = logoView.getLayoutParams();
                                    // With media children [image A, text B, image C]: at i=0 A
                                    // moves and i drops to -1, then 0; B sits at 0 and is skipped;
                                    // at i=1 C moves and i drops to 0, then 1; the loop ends
                                    // because only B is left. Each moved image is added to the
                                    // logo's old parent with the logo's params.
                                    for(int i = 0; i < mediaView.getChildCount(); ++i) {
                                        View view = mediaView.getChildAt(i);
                                        if (view instanceof ImageView && view.getLayoutParams() != null) {
                                            mediaView.removeView(view);
                                            parent.removeView(logoView);
                                            parent.addView(view, params);
                                            --i;
                                        }
                                    }
                                }
                            } else {
                                isQQVideo = false;
                            }

                        }
                    }
                });
                this.adParams.put(adParam.getId(), adParam);
                // The video variant also hands the SDK the media view; both other branches
                // register with only the container and click view.
                nativeResponse.registerView(vivoNativeAdContainer, null, clickView, this.videoView);
            } else {
                nativeResponse.registerView(vivoNativeAdContainer, null, clickView);
            }
        } else {
            nativeResponse.registerView(vivoNativeAdContainer, null, clickView);
        }

        // Show is reported right after registration in every branch where a response exists,
        // before any SDK show callback.
        adParam.onADShow();
    }

    /**
     * Resetting isQQVideo makes the next resume pause before starting again.
     */
    public void releaseVideo() {
        if (this.lastVideoView != null) {
            this.lastVideoView.release();
            this.isQQVideo = false;
        }

    }

    /**
     * Builds a 50dp banner anchored bottom-center from
     * the loaded data and stores it so closeBanner can remove it.
     */
    public void openBanner(final ADParam adParam, ADContainer container) {
        LogUtil.i("ad-vv", "VivoNativeAgent openBanner adParam.getId:" + adParam.getId());
        // Both failures use code -10; the data stays in nativeAdDatas, so a later open with the
        // same id can still succeed.
        if (container.getActivity() == null) {
            adParam.openFail("-10", "container.getActivity() == null");
        } else if (this.nativeAdDatas.get(adParam.getId()) == null) {
            adParam.openFail("-10", "mNativeBeans == null");
        } else {
            NativeAdData data = this.nativeAdDatas.get(adParam.getId());
            NativeBannerView nativeBannerView = new NativeBannerView(container.getActivity());
            nativeBannerView.renderView(data, true, true);
            nativeBannerView.setClickCloseListener(new NativeBannerView.CloseClickListener() {
                public void closeClicked() {
                    closeBanner(adParam);
                }
            });
            // The 50dp height is converted to pixels, for example 150 px at a density of 3.
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DipUtils.dip2px(SDKManager.getInstance().getApplication(), 50.0F));
            adLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            nativeBannerView.setLayoutParams(adLayoutParams);
            // Stored before the view is attached so the close button and closeBanner can find it
            // by the ad's id.
            this.bannerViews.put(adParam.getId(), nativeBannerView);
            container.addADView(nativeBannerView, "natBanner");
        }
    }

    public void releaseAd(ADParam adParam) {
    }

    /**
     * Acts on the last rendered video view, whichever ad it came from.
     */
    public void pauseVideo() {
        if (this.lastVideoView != null) {
            LogUtil.i("ad-vv", "VivoNativeAgent videoView onPause");
            this.lastVideoView.pause();
        }

    }

    public void closeBanner(ADParam adParam) {
        LogUtil.i("ad-vv", "VivoNativeAgent closeBanner " + adParam.getId());
        // When no view is stored for the id, nothing happens and the status is not changed.
        if (this.bannerViews.get(adParam.getId()) != null) {
            UIConmentUtil.removeView(this.bannerViews.get(adParam.getId()));
            adParam.setStatusClosed();
            this.nativeAdDatas.remove(adParam.getId());
        }

    }

    public void openInterstitial(final ADParam adParam, ADContainer container) {
        // Looked up before the null checks; it is used only after the map check below has passed.
        NativeAdData data = this.nativeAdDatas.get(adParam.getId());
        if (container == null) {
            adParam.openFail("-10", "container == null");
        } else if (container.getActivity() == null) {
            adParam.openFail("-10", "container.getActivity() == null");
        } else if (this.nativeAdDatas.get(adParam.getId()) == null) {
            adParam.openFail("-10", "mNativeBeans == null");
        } else {
            final Activity activity = container.getActivity();
            // Recomputed on each open so a change of orientation since the last open is taken into
            // account.
            this.updateMaxHeight(activity);
            // The first image is needed to size the plaque; without it the open fails with -12 and
            // no download starts.
            if (data.getImageList() != null && data.getImageList().size() > 0 && data.getImageList().get(0) != null) {
                NewPictureLoader.getInstance().downPictureBitmap(SDKManager.getInstance().getApplication(), data.getImageList().get(0), new NewPictureLoader.PictureBitmapListener() {
                    public void onLoadFail(String url, String msg) {
                        // A failed image download fails the open with an empty error code.
                        adParam.openFail("", "natPlaque show failed");
                    }

                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int closeHeight = DipUtils.dip2px(activity, 54.0F);
                        // Scales the image to maxHeight at its own aspect ratio. With maxHeight
                        // 972 and a 1280x720 image: 972*720/1280 = 546.75, cut to 546; with a 54dp
                        // close area of 162 px at density 3, allHeight is 708.
                        int showHeight = (int)((float)maxHeight * (float)height / (float)width);
                        int allHeight = showHeight + closeHeight;
                        NativePlaqueView nativePlaqueView = new NativePlaqueView(activity);
                        nativePlaqueView.renderView(data, maxHeight, allHeight);
                        nativePlaqueView.setClickCloseListener(new NativePlaqueView.CloseClickListener() {
                            public void closeClicked() {
                                closeInterstitial(adParam);
                            }
                        });
                        List<View> customView = new ArrayList<>();
                        customView.add(nativePlaqueView);
                        // The whole plaque is the only click view passed, together with the layout
                        // params the plaque set in renderView.
                        data.registerView(nativePlaqueView, customView, (FrameLayout.LayoutParams)nativePlaqueView.getLayoutParams());
                        // Kept in the same map as banners, so closeInterstitial removes it by the
                        // ad's id.
                        bannerViews.put(adParam.getId(), nativePlaqueView);
                        container.addADView(nativePlaqueView, "natPlaque");
                    }
                });
            } else {
                adParam.openFail("-12", "img url is null");
            }

        }
    }

    /**
     * For views not marked by the layout listener, pause is called before start; any Throwable
     * from the video view is printed and swallowed.
     */
    public void resumeVideo() {
        if (this.lastVideoView != null) {
            LogUtil.i("ad-vv", "VivoNativeAgent videoView onResume isQQVideo=" + this.isQQVideo);

            try {
                if (!this.isQQVideo) {
                    this.lastVideoView.pause();
                }

                this.lastVideoView.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    public void closeInterstitial(ADParam adParam) {
        LogUtil.i("ad-vv", "VivoNativeAgent closeIntersitial " + adParam.getId());
        // Open success is reported here, at close time, and only when a plaque was stored for the
        // id; the status is then set to closed.
        if (this.bannerViews.get(adParam.getId()) != null) {
            UIConmentUtil.removeView(this.bannerViews.get(adParam.getId()));
            adParam.openSuccess();
            adParam.setStatusClosed();
            this.nativeAdDatas.remove(adParam.getId());
        }

    }

    public void loadAd(final ADParam adParam) {
        LogUtil.i("ad-vv", "VivoNativeAgent loadAD adParam:" + adParam.getId() + " -- getType:" + adParam.getType());
        if (this.firstLoad) {
            LogUtil.d("ad-vv", "VivoNativeAgent It's the first time to loadAD, delay 5s");
            this.firstLoad = false;
            // The first request waits until the SDK has been initialized for a while
            long deltaTime = System.currentTimeMillis() - VivoAdInitializer.getInstance().getInitTime();
            if (deltaTime < 3000L && deltaTime > 0L) {
                HandlerUtil.postDelayed(new Runnable() {
                    public void run() {
                        LogUtil.d("ad-vv", "VivoNativeAgent 5s gone, loadVivoMsgPlaque");
                        requestNativeAd(adParam);
                    }
                }, 3000L - deltaTime);
                return;
            }
        }

        this.requestNativeAd(adParam);
    }

    /**
     * Requests with isSplash set to Splash are ignored here, and no load result is reported for
     * them.
     */
    public void requestNativeAd(final ADParam adParam) {
        if (!TextUtils.equals(adParam.getValue("isSplash"), "Splash")) {
            LogUtil.i("ad-vv", "VivoNativeAgent loadAD adParam.getId:" + adParam.getId() + " -- adParam.getType:" + adParam.getType());
            // The ad position comes from adParam.getCode().
            NativeAdParams.Builder builder = new NativeAdParams.Builder(adParam.getCode());
            VivoNativeAd vivoNativeAd = new VivoNativeAd(SDKManager.getInstance().getCurrentActivity(), builder.build(), new NativeAdListener() {
                public void onADLoaded(List<NativeResponse> list) {
                    // Only the first response is used; an empty or null list fails the load with
                    // -12.
                    if (list != null && list.size() > 0) {
                        NativeResponse nativeResponse = list.get(0);
                        final NativeAdData nativeAdData = new NativeAdData(SDKManager.getInstance().getApplication(), adParam);
                        // The ad-mark image loads asynchronously and may arrive after load success
                        // is reported; a failure is only logged and does not stop the load.
                        if (!TextUtils.isEmpty(nativeResponse.getAdMarkUrl())) {
                            NewPictureLoader.getInstance().downPictureBitmap(SDKManager.getInstance().getApplication(), nativeResponse.getAdMarkUrl(), new NewPictureLoader.PictureBitmapListener() {
                                public void onLoadFail(String url, String msg) {
                                    Log.e("ad-vv", "VivoNativeAgent Ad picture is null");
                                }

                                public void onLoadSuccess(String url, Bitmap bitmap) {
                                    nativeAdData.setAdLogo(bitmap);
                                }
                            });
                        }

                        String iconUrl = nativeResponse.getIconUrl();
                        if (iconUrl != null) {
                            nativeAdData.setIconBitmapUrl(iconUrl);
                        }

                        nativeAdData.setData(nativeResponse);
                        nativeAdData.setTittle(nativeResponse.getTitle());
                        nativeAdData.setDesc(nativeResponse.getDesc());
                        // The button label depends on the app status: 0 and 1 each get their own
                        // label, and every other value gets a third.
                        switch(nativeResponse.getAPPStatus()) {
                            case 0:
                                nativeAdData.setButtonText("安装应用");
                                break;
                            case 1:
                                nativeAdData.setButtonText("打开应用");
                                break;
                            default:
                                nativeAdData.setButtonText("查看详情");
                        }

                        // Closing from the shared native layer drops both the view and the data
                        // for this id; any error during removal is ignored.
                        adParam.setmNativeDataColseListener(new ADParam.NativeDataColseListener() {
                            public void nativeClose() {
                                try {
                                    bannerViews.remove(adParam.getId());
                                    nativeAdDatas.remove(adParam.getId());
                                } catch (Throwable e) {
                                }

                            }
                        });
                        nativeAdData.setRegisterListener(new NativeData.RegisterListener() {
                            public void registerAd(ViewGroup container, List<View> customView, FrameLayout.LayoutParams adLayoutParams) {
                            }
                        });
                        // A caller-built layout is rendered on its first pre-draw, when it has
                        // been measured and may be attached. Returning false cancels the drawing
                        // of that frame, because renderNativeAd re-parents the layout's children
                        // first. When the layout has no parent, rendering is skipped and nothing
                        // is reported to the ADParam.
                        nativeAdData.setRegisterViewListener(new NativeData.RegisterViewListener() {
                            public void registerAd(ViewBinder viewBinder, final List<View> customView, final FrameLayout.LayoutParams adLayoutParams) {
                                final View loayView = viewBinder.getLoayView();
                                loayView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                    public boolean onPreDraw() {
                                        loayView.getViewTreeObserver().removeOnPreDrawListener(this);
                                        if ((ViewGroup)loayView.getParent() != null) {
                                            renderNativeAd((ViewGroup)loayView, customView, adParam, adLayoutParams, nativeAdData);
                                        } else {
                                            try {
                                                throw new Exception("ViewGroup 必须添加到展示窗口中");
                                            } catch (Exception e) {
                                            }
                                        }

                                        return false;
                                    }
                                });
                            }
                        });
                        // The SDK material mode picks the render type and the success check; only
                        // mode 1 and the default branch can fail for missing images.
                        switch(nativeResponse.getMaterialMode()) {
                            case 1:
                                if (nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0) {
                                    // More than one image gives GroupImgs and exactly one gives
                                    // SignleImg; the image list is stored either way.
                                    if (nativeResponse.getImgUrl().size() > 1) {
                                        nativeAdData.setRenderType("GroupImgs");
                                    } else if (nativeResponse.getImgUrl().size() == 1) {
                                        nativeAdData.setRenderType("SignleImg");
                                    }

                                    nativeAdData.setImageList(nativeResponse.getImgUrl());
                                    LogUtil.i("ADLog--ad-vv", "setNativeDataLoadSuccess id = " + adParam.getId());
                                    adParam.setNativeDataLoadSuccess(nativeAdData);
                                } else {
                                    // The failure returns before the put below, so no data is
                                    // stored for this id.
                                    adParam.setStatusLoadFail("-12", "ad url is null");
                                    return;
                                }
                                break;
                            case 4:
                                // The branch for mode 4 keeps any image list as a cover, but
                                // success does not depend on images.
                                if (nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0 && nativeResponse.getImgUrl().get(0) != null) {
                                    nativeAdData.setImageList(nativeResponse.getImgUrl());
                                }

                                nativeAdData.setRenderType("video");
                                // The video view is built now with the current activity;
                                // renderNativeAd later passes it to the SDK.
                                NativeVideoView videoView = new NativeVideoView(SDKManager.getInstance().getCurrentActivity());
                                nativeAdData.setMediaView(videoView);
                                videoView.setMediaListener(new MediaListener() {
                                    // A start is forwarded as both a load and a start-play, and
                                    // only when a media listener has been set on the data.
                                    public void onVideoStart() {
                                        LogUtil.i("ad-vv", "VivoNativeAgent native video start");
                                        if (nativeAdData.getMediaListener() != null) {
                                            nativeAdData.getMediaListener().onVideoLoad();
                                            nativeAdData.getMediaListener().onVideoAdStartPlay();
                                        }

                                    }

                                    public void onVideoPause() {
                                        LogUtil.i("ad-vv", "VivoNativeAgent native video pause");
                                        if (nativeAdData.getMediaListener() != null) {
                                            nativeAdData.getMediaListener().onVideoAdPaused();
                                        }

                                    }

                                    public void onVideoPlay() {
                                        LogUtil.i("ad-vv", "VivoNativeAgent native video play");
                                        if (nativeAdData.getMediaListener() != null) {
                                            nativeAdData.getMediaListener().onVideoAdContinuePlay();
                                        }

                                    }

                                    public void onVideoCompletion() {
                                        LogUtil.e("ad-vv", "VivoNativeAgent native video complete");
                                        if (nativeAdData.getMediaListener() != null) {
                                            nativeAdData.getMediaListener().onVideoAdComplete();
                                        }

                                    }

                                    public void onVideoError(VivoAdError vivoAdError) {
                                        LogUtil.e("ad-vv", "VivoNativeAgent native video error,errorCode=" + vivoAdError.getCode() + ",errorMsg=" + vivoAdError.getMsg());
                                        if (nativeAdData.getMediaListener() != null) {
                                            nativeAdData.getMediaListener().onVideoError(vivoAdError.getCode(), vivoAdError.getMsg());
                                        }

                                    }

                                    // Caching is only logged; nothing is forwarded.
                                    public void onVideoCached() {
                                        LogUtil.e("ad-vv", "VivoNativeAgent native video onVideoCached");
                                    }
                                });
                                LogUtil.i("ADLog--ad-vv", "setNativeDataLoadSuccess id = " + adParam.getId());
                                adParam.setNativeDataLoadSuccess(nativeAdData);
                                break;
                            default:
                                // The model type for yuans ads is replaced below when images
                                // exist: one image gives SignleImg.
                                if (TextUtils.equals(adParam.getType(), "yuans")) {
                                    nativeAdData.setRenderType("model");
                                }

                                if (nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0 && nativeResponse.getImgUrl().get(0) != null) {
                                    if (nativeResponse.getImgUrl().size() > 1) {
                                        nativeAdData.setRenderType("GroupImgs");
                                    } else if (nativeResponse.getImgUrl().size() == 1) {
                                        nativeAdData.setRenderType("SignleImg");
                                    }

                                    nativeAdData.setImageList(nativeResponse.getImgUrl());
                                } else if (!TextUtils.equals(adParam.getType(), "natBanner")) {
                                    LogUtil.i("ad-vv", "VivoNativeAgent imgurl is null, setStatusLoadFail");
                                    adParam.setStatusLoadFail("-12", "ad url is null", "", "");
                                    return;
                                }

                                LogUtil.i("ADLog--ad-vv", "setNativeDataLoadSuccess id = " + adParam.getId());
                                adParam.setNativeDataLoadSuccess(nativeAdData);
                        }

                        // Reached by every success branch; load success has already been reported
                        // for the id before this put runs.
                        nativeAdDatas.put(adParam.getId(), nativeAdData);
                    } else {
                        LogUtil.i("ad-vv", "VivoNativeAgent loadAD - native ad NativeResponse is null, setStatusLoadFail");
                        adParam.setStatusLoadFail("-12", "ad url is null", "", "");
                    }

                }

                public void onAdShow(NativeResponse nativeResponse) {
                    LogUtil.d("ad-vv", "VivoNativeAgent native onAdShow");
                }

                public void onClick(NativeResponse nativeResponse) {
                    LogUtil.d("ad-vv", "VivoNativeAgent native ad onClick");
                    // Clicks are forwarded to the ADParam; SDK show events above are only logged,
                    // because renderNativeAd reports the show.
                    adParam.onClicked();
                }

                public void onNoAD(AdError adError) {
                    LogUtil.d("ad-vv", "VivoNativeAgent native ad load onNoAD: code=" + adError.getErrorCode() + " -- msg=" + adError.getErrorMsg());
                    // The SDK error code is passed as a string next to the fixed code -20.
                    adParam.setStatusLoadFail("-20", "", adError.getErrorCode() + "", adError.getErrorMsg());
                }
            });
            // Results arrive through the listener above; nothing is stored until onADLoaded runs.
            vivoNativeAd.loadAd();
        }
    }
}
