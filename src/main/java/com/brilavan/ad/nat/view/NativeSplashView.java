/*
 * Builds a full-screen splash ad from native ad data and shows it with a four-second skip
 * countdown. initView inflates a portrait or landscape layout. It fills in the ad text, the button
 * and the host app's name, version and icon. It puts either the provider's media view or a big
 * image into a ratio-sized container, then registers the click views with nativeData. Because the
 * image may arrive later, showAd and showBigImage share the imageLoaded and showRequested flags,
 * so the view is attached only once content exists. Every outcome is reported through adParam when
 * it has an id, and through the static splashTrack with the agent name and code when the id is -1.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

public class NativeSplashView extends BaseNativeView {
    private View rootView;
    private ViewBinder.Builder binderBuilder;
    private List<View> clickViews;
    /**
     * Becomes true once the media view or big image is in place. It stays false on any load
     * failure, and showAd attaches nothing while it is false.
     */
    private boolean imageLoaded;
    /**
     * Set by showAd and cleared by closeAd. It lets a late image load replay showAd with the
     * stored adParam and adContainer.
     */
    private boolean showRequested;
    /**
     * Built in initView and started only when showAd actually attaches the view. Its onFinish
     * closes the ad.
     */
    private CountDownTimer skipTimer;
    private TextView closeView;
    private LinearLayout logoView;
    private ADContainer adContainer;


    public NativeSplashView(Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }


    /**
     * Builds the full-size background layer. A null bitmap leaves the view empty, so a later
     * download can fill it through the returned reference.
     */
    private ImageView createBgImage(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        return imageView;
    }

    /**
     * Puts the downloaded or preloaded image into the container. It is the point where the image
     * path either marks the ad ready or reports failure. A null bitmap reports code -13 (or
     * LOADFAIL) and leaves imageLoaded false, so a pending show never happens.
     */
    private void showBigImage(final RatioFrameLayout mediaViewContainer, Bitmap bitmap) {
        if (bitmap == null) {
            LogUtil.i("NativeSplashView", "load img failed: bitmap is null");
            imageLoaded = false;
            //splash统计:拉取失败
            if (adParam.getId() != -1) {
                adParam.openFail("-13", "");
            } else {
                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
            }
            return;
        }

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);

        boolean isWrapContent = false;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Images under 150 pixels on either side are laid out at their own pixel size, centred,
        // instead of filling the container. For example, a 120x200 bitmap gets a 120x200 slot.
        if (bitmapWidth < 150f || bitmapHeight < 150) {
            isWrapContent = true;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        if (isWrapContent) {
            layoutParams.width = bitmapWidth;
            layoutParams.height = bitmapHeight;
        }
        // Only landscape images change the container's ratio, to width over height. For example,
        // 1200x628 gives about 1.91. Square and portrait images keep the container's existing
        // ratio.
        if (bitmapWidth > bitmapHeight) {
            mediaViewContainer.setRatio(1f * bitmapWidth / bitmapHeight);
        }
        mediaViewContainer.addView(imageView, layoutParams);

        // The logo is added after the image so it is drawn on top, in the bottom-right corner.
        // logoView must already exist, which initView ensures before any call here.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaViewContainer.addView(logoView, layoutParam);
        setGGLogo(logoView);
        imageLoaded = true;
        // showAd may have run before an asynchronous download finished. In that case it returned
        // without attaching, so it is replayed here with the container it stored.
        if (showRequested) {
            showAd(adParam, adContainer);
        }

    }

    private void loadBitmap(
            String imageUrl, final NewPictureLoader.PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(getContext(), imageUrl, listener);
    }

    /**
     * Adds a centre-cropped background and a blur mask behind content added later. Views added
     * afterwards stack above these two. With a null bitmap, the background is downloaded from the
     * ad's image URL. If that URL is empty, nothing is added.
     */
    private void setMediaBackground(final RatioFrameLayout mediaViewContainer, Bitmap bitmap) {

        if (bitmap != null) {
            ImageView bgImgView = createBgImage(getContext(), bitmap);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mediaViewContainer.addView(bgImgView, layoutParams);

            ImageView maskImgView = new ImageView(getContext());
            maskImgView.setScaleType(ImageView.ScaleType.FIT_XY);
            maskImgView.setImageResource(R.drawable.blur);
            FrameLayout.LayoutParams maskLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mediaViewContainer.addView(maskImgView, maskLayoutParams);
        } else {
            String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageView bgImgView = createBgImage(getContext(), null);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mediaViewContainer.addView(bgImgView, layoutParams);

                ImageView maskImgView = new ImageView(getContext());
                maskImgView.setScaleType(ImageView.ScaleType.FIT_XY);
                maskImgView.setImageResource(R.drawable.blur);
                FrameLayout.LayoutParams maskLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mediaViewContainer.addView(maskImgView, maskLayoutParams);

                // A failed or null background download is only logged. It does not touch
                // imageLoaded or reporting, so the foreground content still decides whether the ad
                // can show.
                loadBitmap(imageUrl, new NewPictureLoader.PictureBitmapListener() {

                    @Override
                    public void onLoadFail(String url, final String msg) {
                        LogUtil.i("NativeSplashView", "load bgimg failed: " + msg);
                    }

                    @Override
                    public void onLoadSuccess(String url, final Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i("NativeSplashView", "load bgimg failed: bitmap is null");
                            return;
                        }
                        LogUtil.i("NativeSplashView", "load bgimg Success");
                        bgImgView.setImageBitmap(bitmap);
                    }
                });
            }
        }
        LogUtil.i("NativeSplashView", "setMediaBG end");

    }

    @Override
    protected void initView() {
        // An orientation of 0 selects the landscape layout and landscape container mode. Any other
        // value selects portrait.
        int ori = ConfigVigame.getInstance().getScreenOrientation();

        if (ori == 0) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.native_splash_view_landscape, null);
        } else {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.native_splash_view, null);
        }
        TextView titleView = rootView.findViewById(R.id.title_text);
        closeView = rootView.findViewById(R.id.close_view);
        RatioFrameLayout mediaViewContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
        TextView descView = rootView.findViewById(R.id.desc_text);
        DYButtonView buttonView = rootView.findViewById(R.id.dialog_dy_btn);
        TextView appName = rootView.findViewById(R.id.app_name);
        TextView appVersion = rootView.findViewById(R.id.app_version);
        ImageView appIcon = rootView.findViewById(R.id.app_icon);

        // Created in code rather than the layout. It gets the logo_view id so the binder's
        // adFlagViewId can refer to it once it is added to the media container.
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);

        binderBuilder = new ViewBinder.Builder(rootView)
                .callToActionId(R.id.dialog_btn)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);

        if (ori == 0) {
            //横屏
            mediaViewContainer.setScreenOrientation(0);
        } else {
            mediaViewContainer.setScreenOrientation(1);
        }
        // Runs for 4000 ms and ticks every 100 ms.
        skipTimer = new CountDownTimer(4 * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer seconds left, shown plus one. 3950 ms gives "跳过4s" and 950 ms gives
                // "跳过1s". Ticks at 4000 ms or more give 4, which fails the check and leaves the
                // label unchanged.
                long time = millisUntilFinished / 1000;
                if (closeView != null) {
                    if (time < 4) {
                        closeView.setVisibility(VISIBLE);
                        closeView.setText("跳过" + (time + 1) + "s");
                    }
                }
            }

            @Override
            public void onFinish() {
                closeAd();
            }
        };
        // This cast requires the inflated dialog_layout to sit inside a FrameLayout. The whole
        // dialog area becomes a click target for the ad.
        View dialog_layout = rootView.findViewById(R.id.dialog_layout);
        dialog_layout.setBackgroundColor(Color.WHITE);
        dialog_layout.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams marginLayoutParams = (FrameLayout.LayoutParams) dialog_layout.getLayoutParams();
        marginLayoutParams.setMargins(0, 0, 0, 0);
        dialog_layout.setLayoutParams(marginLayoutParams);
        clickViews = new ArrayList<>();
        clickViews.add(dialog_layout);
        //广告视频等等视图
        if (nativeData == null) {
            return;
        }
        if (buttonView != null) {
            buttonView.setButtonColor(Color.parseColor("#0099FF"));
            buttonView.setRipplesColor(Color.parseColor("#800099FF"));
        }
        View videoView = nativeData.getMediaView();
        if (videoView != null) {
            // A view can have only one parent, so the provider's media view is detached before it
            // is re-added here.
            if (videoView.getParent() != null) {
                ViewGroup parent = (ViewGroup) videoView.getParent();
                parent.removeView(videoView);
            }
            // A media view counts as ready at once, so showAd can attach without waiting for any
            // download.
            imageLoaded = true;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mediaViewContainer.setRatio(1.6f);
            LogUtil.i("NativeSplashView", "createView has mediaView, ratio=" + 1.6f);
            // The order matters: the blurred background goes in first, then the media view, then
            // the logo, so each sits above the one before.
            setMediaBackground(mediaViewContainer, null);
            mediaViewContainer.addView(videoView, params);

            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mediaViewContainer.addView(logoView, layoutParam);
            setGGLogo(logoView);
            clickViews.add(videoView);
        } else {
            String imageUrl = getImageUrl();
            // A preloaded bitmap is shown synchronously. Otherwise the image is downloaded and
            // shown from the listener, and an empty URL is reported as failure -12.
            if (nativeData.getBigBitmap() != null) {
                showBigImage(mediaViewContainer, nativeData.getBigBitmap());
            } else {
                if (!TextUtils.isEmpty(imageUrl)) {
                    loadBitmap(imageUrl, new NewPictureLoader.PictureBitmapListener() {

                        @Override
                        public void onLoadFail(String url, final String msg) {
                            LogUtil.i("NativeSplashView", "load img failed: " + msg);
                            imageLoaded = false;
                            //splash统计:拉取失败
                            if (adParam.getId() != -1) {
                                adParam.openFail("-13", msg, "", "");
                            } else {
                                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                            }
                        }

                        @Override
                        public void onLoadSuccess(String url, final Bitmap bitmap) {
                            LogUtil.i("NativeSplashView", "load img Success url:" + url);
                            showBigImage(mediaViewContainer, bitmap);
                        }
                    });
                } else {
                    imageLoaded = false;
                    if (adParam.getId() != -1) {
                        adParam.openFail("-12", "image url is null", "", "");
                    } else {
                        ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                    }
                }
            }
        }


        // Missing text falls back to defaults. The title becomes "猜你喜欢", the button text becomes
        // "点击查看", and an empty description reuses the title.
        String desc = "";
        if (!TextUtils.isEmpty(nativeData.getDesc())) {
            desc = nativeData.getDesc();
        }
        String title = "";
        if (!TextUtils.isEmpty(nativeData.getTitle())) {
            title = nativeData.getTitle();
        } else {
            title = "猜你喜欢";
        }
        String buttonStr = "";
        if (!TextUtils.isEmpty(nativeData.getButtonText())) {
            buttonStr = nativeData.getButtonText();
        } else {
            buttonStr = "点击查看";
        }
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // The title always has text by this point, so the description view is always made visible.
        if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(title)) {
        } else {
            if (TextUtils.isEmpty(desc)) {
                desc = title;
            }
            descView.setVisibility(VISIBLE);
            descView.setText(desc);
        }

        // The button joins the dialog area and any media view as registered click targets.
        clickViews.add(buttonView);

        buttonView.setText(buttonStr);

        PackageManager pm;
        try {
            pm = getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getContext().getPackageName(), 0);
            // labelRes is a string resource id. It is turned into text and parsed back, so that
            // the app's own name can be read from resources. It is 0 when the app declares its
            // label as a plain string, which loadLabel gives instead.
            String label = packageInfo.applicationInfo.labelRes + "";
            appName.setText(packageInfo.applicationInfo.labelRes != 0
                    ? getContext().getResources().getString(Integer.valueOf(label))
                    : packageInfo.applicationInfo.loadLabel(pm).toString());
            appVersion.setText(packageInfo.versionName);
            appIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of the app's own package fails, the name, version and icon keep
            // whatever the layout holds.
            e.printStackTrace();
        }
        // A click listener, even an empty one, makes this view clickable. It then consumes touches
        // so they do not reach views underneath the splash.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Tapping skip closes the ad immediately, the same way the countdown's onFinish does.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });


        // Shows download progress on the button. The installed, finished and failed states change
        // the label only when the provider supplied button text. Progress is always shown, e.g.
        // "下载42%".
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    buttonView.setText("点击打开");
                }
            }

            @Override
            public void downloadActive(int progress) {
                buttonView.setText("下载" + progress + "%");
            }

            @Override
            public void downloadFailed(int code, String msg) {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    buttonView.setText(nativeData.getButtonText());
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    buttonView.setText("点击安装");
                }
            }
        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // rootView is attached before registration so that getLayoutParams below returns the
        // FrameLayout.LayoutParams set here, which the cast relies on.
        addView(rootView, layoutParams);
        if (binderBuilder != null) {
            nativeData.registerView(binderBuilder.build(), clickViews, (FrameLayout.LayoutParams) rootView.getLayoutParams());
        }
        // Registration runs through both overloads: with the built binder, and with the root view
        // group itself.
        nativeData.registerView((ViewGroup) rootView, clickViews, rootView.getLayoutParams());
    }

    @Override
    public void closeAd() {
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        showRequested = false;
        if (adParam.getId() != -1) {
            adParam.openSuccess();
        } else {
            // Ads without an id report the whole lifecycle at close time, in this order: LOADSUCC,
            // SHOW, CLOSE.
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADSUCC, adParam.getCode());
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SHOW, adParam.getCode());
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.CLOSE, adParam.getCode());
        }
        super.closeAd();
    }

    @Override
    public void showAd(ADParam adParam, ADContainer container) {
        this.adContainer = container;
        showRequested = true;
        this.adParam = adParam;
        if (imageLoaded) {
            // A view that already has a parent is not added again. The method logs and returns,
            // and the skip timer does not start.
            if (getParent() != null) {
                LogUtil.e("NativeSplashView", "不知道从哪里来的parent：" + this);
                return;
            }
            if (this.adParam.getId() != -1) {
                adParam.onADShow();
            } else {
                ADParam.splashTrack(this.adParam.getValue("adAgentName"), ADParam.EVENTStatus.SELFSHOW, adParam.getCode());
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            setLayoutParams(layoutParams);
            // The show is reported before the view is attached full-screen under the "natSplash"
            // tag. The four-second countdown starts only after it is attached.
            addToContainer(container, "natSplash");
            skipTimer.start();
        }
    }
}
