/*
 * Shows a native ad as a banner pinned to the bottom of its container, a fixed number of dp tall.
 * initView inflates the layout and fills title, description and button text, falling back to
 * default strings. It adds a logo holder for the ad flag and sizes the media area to 16:9 of the
 * banner height. The media is either the ad data's media view or a bitmap, cached or downloaded,
 * and each sits over a cropped, blurred copy of the artwork. showAd waits for imageReady;
 * showBigImage sets it and replays a pending showAd, so load and show may finish in either order.
 * Once shown, the button swings endlessly until closeAd cancels the animation and recycles the
 * background bitmap.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 横幅样式
 */
public class NewYearBannerView extends BaseNativeView {
    /**
     * Static and shared by every instance; drives both the media width in initView and the banner
     * height in showAd.
     */
    private static int bannerHeightDp = 100; //bannerHeightDp 100
    private RelativeLayout dialogLayout;
    private TextView actionButton;
    private LinearLayout logoContainer;
    /**
     * Background artwork owned by this view: a copy made in showBigImage or a bitmap downloaded in
     * setMediaBackground. closeAd recycles it.
     */
    private Bitmap backgroundBitmap;
    private ViewBinder.Builder viewBinderBuilder;
    /**
     * Gate for showAd; set only once media is in place, and cleared on any load failure.
     */
    private boolean imageReady;
    /**
     * Set on every showAd call and cleared by closeAd, so showBigImage replays showAd when the
     * image finishes loading late, unless the ad was closed first.
     */
    private boolean showPending; //showAd调用时素材未加载完成，需要设置延时
    private ADContainer adContainer;
    /**
     * Kept so closeAd can cancel the infinitely repeating swing started in showAd.
     */
    private AnimatorSet swingAnimator;

    public NewYearBannerView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void initView() {
        super.initView();
        final List<View> views = new ArrayList<>();
        //加载原生广告布局
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.native_newyear_banner, null);
        // Must precede the findViewById calls below, which search only this view's own tree.
        addView(view, lp);

        //拦截点击，不做处理
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The binder and both registrations use this inner layout, not the whole banner.
        View reLayout = findViewById(R.id.re_layout);

        dialogLayout = findViewById(R.id.dialog_layout);
        final TextView titleText = findViewById(R.id.title_text);
        final TextView descText = findViewById(R.id.desc_text);
        final TextView buttonView = findViewById(R.id.dialog_btn);
        actionButton = buttonView;
        FrameLayout mediaViewContainer = findViewById(R.id.fl_mediaViewContainer);

        ImageView closeButton = findViewById(R.id.close_view);
        // Built in code with the logo_view id so the binder's adFlagViewId finds it, aligned to
        // the bottom-right of the dialog layout.
        logoContainer = new LinearLayout(getContext());
        logoContainer.setOrientation(LinearLayout.HORIZONTAL);
        logoContainer.setId(R.id.logo_view);
        RelativeLayout.LayoutParams adlogoLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adlogoLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adlogoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialogLayout.addView(logoContainer, adlogoLp);

        viewBinderBuilder = new ViewBinder.Builder(reLayout)
                .callToActionId(R.id.dialog_btn)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text);

        ViewGroup.LayoutParams mediaLP = mediaViewContainer.getLayoutParams();
        // Width is the banner height in pixels times 16/9 in integer math; at density 2, 200 * 16
        // / 9 = 355 px.
        mediaLP.width = DipUtils.dip2px(getContext(), bannerHeightDp) * 16 / 9;
        mediaViewContainer.setLayoutParams(mediaLP);

        views.add(dialogLayout);

        // INVISIBLE rather than GONE keeps the description's space, so the layout does not shift
        // when it is empty.
        String desc = "";
        if (!TextUtils.isEmpty(nativeData.getDesc())) {
            desc = nativeData.getDesc();
        }
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
        } else {
            descText.setVisibility(INVISIBLE);
        }

        String buttonText = nativeData.getButtonText();
        buttonView.setText(TextUtils.isEmpty(buttonText) ? "点击查看" : buttonText);
        views.add(buttonView);

        titleText.setText(!TextUtils.isEmpty(nativeData.getTitle()) ? nativeData.getTitle() : "猜你喜欢");
        views.add(titleText);

        //点击关闭
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        // Button text changes only when the ad supplied its own button text; download progress is
        // ignored.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadActive(int progress) {
                // app下载
            }

            @Override
            public void downloadFailed(int code, String message) {
                // App下载失败
                if (!TextUtils.isEmpty(nativeData.getButtonText()) && buttonView != null) {
                    buttonView.setText(nativeData.getButtonText());
                }
            }

            @Override
            public void appInstalled() {
                // App安装完成
                if (!TextUtils.isEmpty(nativeData.getButtonText()) && buttonView != null) {
                    buttonView.setText("点击打开");
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeData.getButtonText()) && buttonView != null) {
                    buttonView.setText("点击安装");
                }
            }
        });

        View mediaView = nativeData.getMediaView(); //获取媒体素材View
        if (mediaView != null) {
            imageReady = true;
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams mediaViewLP = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mediaViewLP.gravity = Gravity.CENTER;
            // The background goes in before the media view, so the media view is drawn above it.
            setMediaBackground(mediaViewContainer, nativeData.getBigBitmap());
            mediaViewContainer.addView(mediaView, mediaViewLP);

            setGGLogo(logoContainer);
            views.add(mediaView);
        } else {
            String imageUrl = getImageUrl();
            Bitmap bitmap = nativeData.getBigBitmap();
            // Fallback order: cached bitmap, then download from the URL, then failure -12 when
            // there is no URL.
            if (bitmap != null) {
                showBigImage(mediaViewContainer, bitmap);
            } else if (!TextUtils.isEmpty(imageUrl)) {
                loadPicture(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        LogUtil.i("NewYearBannerView", "load img Success url:" + url);
                        nativeData.setBigBitmap(bitmap);
                        showBigImage(mediaViewContainer, bitmap);
                    }

                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i("NewYearBannerView", "load img failed: " + msg);
                        // Keeps showAd from displaying; a pending show is simply dropped after the
                        // -13 report.
                        imageReady = false;
                        adParam.openFail("-13", msg, "", "");
                    }
                });
            } else {
                imageReady = false;
                adParam.openFail("-12","image url is null", "", "");
            }
        }

        if (viewBinderBuilder != null) {
            nativeData.registerView(viewBinderBuilder.build(), views,
                    (FrameLayout.LayoutParams) reLayout.getLayoutParams());
        }
        nativeData.registerView((ViewGroup) reLayout, views,
                reLayout.getLayoutParams());
    }

    /**
     * 设置背景
     */
    private void setMediaBackground(FrameLayout mediaViewContainer, Bitmap bitmap) {
        // Two layers under the media: the artwork cropped to fill, then a blur drawable stretched
        // over it.
        if (bitmap != null) {
            ImageView bgImage = createBackgroundView(getContext(), bitmap);
            mediaViewContainer.addView(bgImage, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView blurView = new ImageView(getContext());
            blurView.setScaleType(ImageView.ScaleType.FIT_XY);
            blurView.setImageResource(R.drawable.blur);
            mediaViewContainer.addView(blurView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // With no bitmap, a translucent placeholder and the blur are added at once; the
            // callback later fills the same bgImage.
            String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageView bgImage = createBackgroundView(getContext(), null);
                mediaViewContainer.addView(bgImage, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView blurView = new ImageView(getContext());
                blurView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurView.setImageResource(R.drawable.blur);
                mediaViewContainer.addView(blurView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                loadPicture(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        // A successful callback with no bitmap is treated like a failure: the
                        // container falls back to the translucent colour.
                        if (bitmap == null) {
                            LogUtil.i("NewYearBannerView", "load bgimg failed: bitmap is null");
                            mediaViewContainer.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i("NewYearBannerView", "load bgimg Success");
                        // Stored so closeAd recycles this downloaded bitmap too.
                        backgroundBitmap = bitmap;
                        bgImage.setImageBitmap(backgroundBitmap);
                    }

                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i("NewYearBannerView", "load bgimg failed: " + msg);
                        mediaViewContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            } else {
                mediaViewContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }

        LogUtil.i("NewYearBannerView", "setMediaBG end");
    }

    private void loadPicture(String imgUrl, NewPictureLoader.PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(getContext(), imgUrl, listener);
    }

    private ImageView createBackgroundView(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Translucent black stands in until a bitmap arrives.
            imageView.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return imageView;
    }

    private void showBigImage(FrameLayout mediaViewContainer, Bitmap bitmap) {
        // Treated as a load failure: imageReady stays false and -13 is reported.
        if (bitmap == null) {
            imageReady = false;
            LogUtil.i("NewYearBannerView", "load img failed: bitmap is null");
            adParam.openFail("-13", "");
            return;
        }
        //大图
        ImageView bigImg = new ImageView(getContext());
        bigImg.setImageBitmap(bitmap);
        bigImg.setId(R.id.img_big);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        FrameLayout.LayoutParams bigImgLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bigImgLP.gravity = Gravity.CENTER;
        // Only small squares keep their pixel size, e.g. 100x100 stays 100x100 and centred.
        // 100x120 or 200x200 are stretched to fill the container.
        if (bitmapWidth == bitmapHeight && (bitmapWidth < 150 || bitmapHeight < 150)) {
            bigImgLP.width = bitmapWidth;
            bigImgLP.height = bitmapHeight;
        }
        // The background uses a separate mutable RGB_565 copy, so recycling it in closeAd leaves
        // the displayed bitmap and the ad data's cached one untouched.
        backgroundBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        // Called before bigImg is added so the background sits beneath the image.
        setMediaBackground(mediaViewContainer, backgroundBitmap);
        mediaViewContainer.addView(bigImg, bigImgLP);

        setGGLogo(logoContainer);
        // Set only after all views are added, so a replayed showAd shows complete content.
        imageReady = true;

        if (showPending) {
            showAd(adParam, adContainer);
        }
    }

    @Override
    public void closeAd() {
        // Clearing first stops a late image load from replaying showAd after the banner closed.
        showPending = false;
        if (swingAnimator != null) {
            swingAnimator.cancel();
        }
        super.closeAd();
        // Nulled after recycling so a second closeAd skips it.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    public void showAd(ADParam adParam, ADContainer container) {
        this.adContainer = container;
        this.showPending = true;
        this.adParam = adParam;
        if (imageReady) {
            // If the view is already attached somewhere, it is only logged: nothing is shown and
            // no failure is reported.
            if (getParent() != null) {
                LogUtil.e("NewYearBannerView", "不知道从哪里来的parent：" + this);
            } else {
                //banner固定在底部
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtils.dip2px(getContext(), bannerHeightDp));
                lp.gravity = Gravity.BOTTOM;
                setLayoutParams(lp);
                // Without a container the layout params are set but nothing is shown or reported.
                if (container != null) {
                    adParam.onADShow();
                    adParam.openSuccess();
                    addToContainer(container, "banner");
                    //旋转动画
                    AnimatorSet animatorSet = new AnimatorSet();//组合动画
                    // One cycle runs three left-right swings of 15 degrees through 13 keyframes.
                    // Over the 1000 ms set below, that is about 83 ms per step.
                    ObjectAnimator rota = ObjectAnimator.ofFloat(actionButton, "rotation", 0f, 15f, 0f, -15f, 0f, 15f, 0f, -15f, 0f, 15f, 0f, -15f, 0f);
                    // closeAd stops the animation.
                    rota.setRepeatCount(ValueAnimator.INFINITE); //无限动画
                    animatorSet.setDuration(1000);
                    animatorSet.play(rota);//设置旋转动画
                    animatorSet.start();
                    // Stored so closeAd can stop it; it otherwise never ends.
                    swingAnimator = animatorSet;
                }
            }
        }
    }
}
