/*
 * Shows a native ad as a horizontally centered banner sized by the ad's substyle, with a GIF
 * background, an ad logo and a close button. initView inflates the layout and wires the close
 * button. showAd then sizes the banner and fills the media area from the ad's media view, a cached
 * bitmap or a downloaded image. It registers the clickable views and adds the banner to the
 * "banner" slot. showAd may widen the shared banner layout and keep its old width in
 * savedBannerWidth, which closeAd restores before the base close runs.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gif banner
 */
public class NativeGifBannerView extends BaseNativeView {

    /**
     * Inflated root of the banner; passed to registerView and also listed as a click target.
     */
    private View rootView;
    /**
     * Holds either the ad's own media view or the fallback ImageView built in showAd.
     */
    private RatioFrameLayout mediaContainer;
    private ImageView closeView;
    private ImageView bannerBgView;
    // Width of the banner layout before it was widened (null if it was not); restored on close
    private Integer savedBannerWidth;


    public NativeGifBannerView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void initView() {
        super.initView();
        // Inflating with a null parent drops the XML root's layout parameters, so addView gives
        // the root default ones instead.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.native_gif_banner, null);
        addView(rootView);
        mediaContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
        closeView = rootView.findViewById(R.id.close_view);
        ImageView imgLogo = rootView.findViewById(R.id.img_logo);
        bannerBgView = rootView.findViewById(R.id.banner_bg);
        mediaContainer.setRatio(1.6f);
        mediaContainer.setScreenOrientation(0);

        // Loaded through Glide so the GIF resource can be decoded as an animated drawable rather
        // than a plain still image.
        Glide.with(getContext()).load(R.drawable.native_msg_gif_bg).into(bannerBgView);
        // A logo bitmap supplied by the ad takes priority; the bundled drawable is only the
        // fallback.
        if (nativeData.getAdLogo() != null) {
            imgLogo.setImageBitmap(nativeData.getAdLogo());
        } else {
            imgLogo.setImageResource(R.drawable.bg_guanggao_vigame);

        }
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
    }

    @Override
    public void closeAd() {
        ViewGroup bannerWrapper = SDKManager.getInstance().getLayout("banner");
        if(bannerWrapper != null) {
            // A null saved width means showAd never widened the wrapper, so the wrapper width is
            // left as it is.
            if (savedBannerWidth != null) {
                ViewGroup.LayoutParams layoutParams = bannerWrapper.getLayoutParams();
                layoutParams.width = savedBannerWidth;
                bannerWrapper.setLayoutParams(layoutParams);
            }
        }
        super.closeAd();
    }

    @Override
    public void showAd(ADParam adParam, ADContainer adContainer) {
        super.showAd(adParam, adContainer);

        // A View that already has a parent cannot be added to another one, so the method stops
        // here instead of failing later in addADView.
        if (getParent() != null) {
            LogUtil.e("GifNativeBannerVIew", "不知道从哪里来的parent：" + this);
            return;
        }

        // Height defaults to 50dp; substyle 7 gives 80dp with a close button a quarter as tall
        // (20dp), substyle 8 gives 100dp with a fifth (20dp). Other substyles keep the close
        // button height from the layout.
        int bannerHeight = 0;
        int bannerWidth;

        // Reads the substyle from the adParam field, not from the method parameter.
        int substyle = this.adParam.getSubstyle();
        bannerHeight = DipUtils.dip2px(getContext(), 50);

        ViewGroup.LayoutParams closeViewParam = closeView.getLayoutParams();
        if (substyle == 7) {
            bannerHeight = DipUtils.dip2px(getContext(), 80);
            closeViewParam.height = bannerHeight / 4;
            closeView.setLayoutParams(closeViewParam);
        } else if (substyle == 8) {
            bannerHeight = DipUtils.dip2px(getContext(), 100);
            closeViewParam.height = bannerHeight / 5;
            closeView.setLayoutParams(closeViewParam);
        }

        // The width is always six times the height, so 50dp gives 300dp, 80dp gives 480dp and
        // 100dp gives 600dp, all in pixels.
        bannerWidth = bannerHeight * 6;

        FrameLayout.LayoutParams bannerParam = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
        bannerParam.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(bannerParam);

        // The GIF background is sized to the whole banner so it covers the full area behind the
        // media.
        ViewGroup.LayoutParams bannerBgParam = bannerBgView.getLayoutParams();
        bannerBgParam.width = bannerWidth;
        bannerBgParam.height = bannerHeight;
        bannerBgView.setLayoutParams(bannerBgParam);

        List<View> clickViews = new ArrayList<>();

        View mediaView = nativeData.getMediaView();
        if (mediaView != null) {
            // The media view is detached from any earlier parent first, because addView throws if
            // the child already has one.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            mediaContainer.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            final String imageUrl = getImageUrl();
            if (nativeData.getBigBitmap() == null) {
                if (TextUtils.isEmpty(imageUrl)) {
                    // Returning here skips view registration and the container add, so the banner
                    // is never shown for this call.
                    this.adParam.openFail("-12", "image url is null", "", "");
                    return;
                }
                // The download is asynchronous. The views below are registered and the banner is
                // added before the image arrives, and the image is attached later in
                // onLoadSuccess.
                NewPictureLoader.getInstance().downPictureBitmap(getContext(), imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i("GifNativeBannerVIew", "load img failed: " + msg);
                        NativeGifBannerView.this.adParam.openFail("-13", msg, "", "");
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        LogUtil.i("GifNativeBannerVIew", "load img Success url:" + url);
                        // Caching the bitmap on the ad data lets a later showAd use the else
                        // branch and skip the download.
                        nativeData.setBigBitmap(bitmap);
                        ImageView im_banner = new ImageView(getContext());
                        im_banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        im_banner.setImageBitmap(nativeData.getBigBitmap());
                        // The width wraps the image and the height fills the container; FIT_CENTER
                        // keeps the bitmap's aspect ratio inside those bounds.
                        mediaContainer.addView(im_banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                });
            } else {
                ImageView im_banner = new ImageView(getContext());
                im_banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                im_banner.setImageBitmap(nativeData.getBigBitmap());
                mediaContainer.addView(im_banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        clickViews.add(rootView);
        clickViews.add(mediaContainer);
        nativeData.registerView((ViewGroup) rootView, clickViews, rootView.getLayoutParams());

        // A caller-supplied container takes priority; otherwise the view goes into the shared
        // "banner" slot.
        if (adContainer != null) {
            adContainer.addADView(this, "banner");
        } else {
            SDKManager.getInstance().addADView(this, "banner");
        }

        // Widen the banner layout if it is narrower than this view
        ViewGroup bannerWrapper = SDKManager.getInstance().getLayout("banner");
        if(bannerWrapper != null) {
            ViewGroup.LayoutParams layoutParams = bannerWrapper.getLayoutParams();
            int currentWidth = layoutParams.width;
            // The wrapper is only ever widened, never narrowed. Its old width is kept so closeAd
            // can restore it. A negative width such as MATCH_PARENT is always smaller, so it is
            // replaced and restored on close too.
            if (bannerWidth > currentWidth) {
                savedBannerWidth = currentWidth;
                layoutParams.width = bannerWidth;
                bannerWrapper.setLayoutParams(layoutParams);
            }
        }
    }


}
