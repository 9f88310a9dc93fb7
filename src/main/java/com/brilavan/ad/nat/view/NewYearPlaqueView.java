/*
 * Builds a full-screen plaque ad from native ad data and shows it over a half-transparent
 * backdrop. initView picks a layout by substyle, fills in the title, description and button, puts
 * either the platform media view or a big image into the ratio container, and registers the click
 * views with nativeData. The image may arrive asynchronously, so imageReady and showPending work
 * together: a showAd call made before the image is ready is replayed by showImageLayout once it
 * is. showAd attaches the view, reveals the close button after a delay and starts the button
 * pulse; closeAd undoes the animation and recycles bigBitmap.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

public class NewYearPlaqueView extends BaseNativeView {

    private static final String TAG = "NewYearPlaqueView";
    private ImageView closeView;
    private View dialogLayout;
    private ViewBinder.Builder viewBinderBuilder;
    private LinearLayout logoLayout;
    /**
     * Bitmap recycled in closeAd: either the RGB_565 copy made in showImageLayout or the
     * background bitmap loaded in setMediaBackground.
     */
    private Bitmap bigBitmap;
    /**
     * True once a media view or big image has been placed; showAd returns early while it is false.
     */
    private boolean imageReady;
    /**
     * Ends up as 16 or 17 after initView; formatButtonText reads it.
     */
    private int subStyle;
    private int layoutRes;
    /**
     * Set by showAd and cleared by closeAd; showImageLayout checks it to finish a show that was
     * requested before the image arrived.
     */
    private boolean showPending;
    /**
     * Kept from showAd so a deferred show can reuse the same container.
     */
    private ADContainer adContainer;
    /**
     * Held so closeAd can stop the infinitely repeating pulse.
     */
    private AnimatorSet pulseAnimator;

    public NewYearPlaqueView(@NonNull Context context, @NonNull NativeAdData adData) {
        super(context, adData);
    }

    /**
     * A negative "xdelay" falls back to 1000 ms; any other value is used as-is, so 2500 gives 2500
     * ms and 0 makes the close button appear at once.
     */
    private int getDelayMillis(ADParam param) {
        int xdelay = param.getIntValue("xdelay");
        return xdelay < 0 ? 1000 : xdelay;
    }

    /**
     * A null bitmap gives a plain half-transparent black placeholder, so the area is not empty
     * while a later load fills it in.
     */
    private ImageView createBgImage(Context context, Bitmap bg) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setTag("bgImage");
        if (bg != null) {
            iv.setImageBitmap(bg);
        } else {
            iv.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return iv;
    }

    /**
     * For example "ABCD" under style 16 becomes "AB\nCD"; style 17, and labels of any other
     * length, are returned unchanged.
     */
    private String formatButtonText(String source) {
        // 样式16中四个字的按钮文字分两行显示
        if (!TextUtils.isEmpty(source) && source.length() == 4 && subStyle == 16) {
            return source.substring(0, 2) + "\n" + source.substring(2);
        }
        return source;
    }


    /**
     * Runs synchronously from initView with a cached bitmap, or from the loader callback. A null
     * bitmap reports open failure "-13" and leaves imageReady false, so showAd never gets past its
     * check. Views are added as background layers, then the image, then the logo, so the logo
     * draws on top.
     */
    private void showImageLayout(final RatioFrameLayout containerLayout, Bitmap bitmap) {
        if (bitmap == null) {
            LogUtil.i(TAG, "load img failed: bitmap is null");
            imageReady = false;
            adParam.openFail("-13", "");
            return;
        }
        ImageView mediaView = new ImageView(getContext());
        mediaView.setImageBitmap(bitmap);
        mediaView.setId(R.id.img_big);
        FrameLayout.LayoutParams imgLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imgLP.gravity = Gravity.CENTER;

        // The background gets its own mutable copy, so recycling bigBitmap in closeAd affects only
        // this copy and not the bitmap shown in mediaView.
        bigBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBackground(containerLayout, bigBitmap);
        containerLayout.addView(mediaView, imgLP);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        containerLayout.addView(logoLayout, layoutParams);// 广告来源

        setGGLogo(logoLayout);
        imageReady = true;
        // If showAd was called while the image was still loading, the show is completed now with
        // the saved param and container.
        if (showPending) {
            showAd(adParam, adContainer);
        }
    }

    /**
     * Goes through the shared loader; the result comes back only through the listener.
     */
    private void loadPicture(String url, NewPictureLoader.PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(getContext(), url, listener);
    }

    /**
     * 设置大图背景
     */
    private void setMediaBackground(final RatioFrameLayout containerLayout, Bitmap bitmap) {
        // Given a bitmap, a center-cropped copy is stacked under the blur border overlay. Without
        // one, the same two layers are added first as placeholders and the image URL is loaded
        // into them. With no URL at all, the container just gets the translucent backdrop colour.
        if (bitmap != null) {
            ImageView bgImage = createBgImage(getContext(), bitmap);
            containerLayout.addView(bgImage, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageView borderView = new ImageView(getContext());
            borderView.setScaleType(ImageView.ScaleType.FIT_XY);
            borderView.setImageResource(R.drawable.blur);
            containerLayout.addView(borderView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        } else {
            // The placeholder layers are added before the load starts, so their stacking order is
            // fixed even though the bitmap arrives later.
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageView bgImage = createBgImage(getContext(), null);
                containerLayout.addView(bgImage, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ImageView borderView = new ImageView(getContext());
                borderView.setScaleType(ImageView.ScaleType.FIT_XY);
                borderView.setImageResource(R.drawable.blur);
                containerLayout.addView(borderView, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                // 首次加载
                loadPicture(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i(TAG, "load bgimg failed: bitmap is null");
                            containerLayout.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg Success");
                        // The loaded bitmap becomes bigBitmap so that closeAd recycles it.
                        bigBitmap = bitmap;
                        bgImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFail(String url, String errMsg) {
                        LogUtil.i(TAG, "load bgimg failed: " + errMsg);
                        containerLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            } else {
                containerLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i(TAG, "setMediaBG end");
    }


    @Override
    protected void initView() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Substyles 16 and 17 each have their own layout. Any other value falls back to 16, and
        // "16" is written back into adParam so later readers see the style actually in use.
        subStyle = adParam.getSubstyle();
        switch (subStyle) {
            case 16:
                layoutRes = R.layout.native_plaque_dialog16;
                break;
            case 17:
                layoutRes = R.layout.native_plaque_dialog17;
                break;
            default:
                layoutRes = R.layout.native_plaque_dialog16;
                subStyle = 16;
                adParam.setValue("subStyle", "16");
        }

        List<View> clickViews = new ArrayList<View>();
        // 背景
        setBackgroundColor(Color.parseColor("#80000000"));

        FrameLayout.LayoutParams lpRoot = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpRoot.gravity = Gravity.CENTER;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so lpRoot alone sizes it: full width, wrapped height,
        // centred.
        View contentview = layoutInflater.inflate(layoutRes, null);
        addView(contentview, lpRoot);
        // 大布局
        dialogLayout = findViewById(R.id.dialog_layout);
        // 标题
        TextView textViewTitle = findViewById(R.id.title_text);
        // 关闭按钮
        closeView = findViewById(R.id.close_view);
        // 大图布局
        RatioFrameLayout containerLayout = findViewById(R.id.fl_mediaViewContainer);
        // 描述
        TextView descText = findViewById(R.id.desc_text);

        // 按钮
        TextView buttonText = findViewById(R.id.dialog_btn);

        // 广告标识
        logoLayout = new LinearLayout(getContext());
        // The logo layout is only attached to the container after the media or image is placed;
        // its id is what adFlagViewId in the binder refers to.
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(R.id.logo_view);

        //获取ViewBinder
        viewBinderBuilder = new ViewBinder.Builder(dialogLayout)
                .callToActionId(R.id.dialog_btn)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text);


        clickViews.add(dialogLayout);

        // A media view supplied by the platform counts as ready immediately. It is detached from
        // any earlier parent first, because addView throws for a view that already has one.
        View mediaView = nativeData.getMediaView();
        if (mediaView != null) {
            imageReady = true;
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams imgLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imgLP.gravity = Gravity.CENTER;
            float ratio = 1.6f;
            containerLayout.setRatio(ratio);
            LogUtil.i(TAG, "createView has mediaView, ratio=" + ratio);
            setMediaBackground(containerLayout, nativeData.getBigBitmap());
            containerLayout.addView(mediaView, imgLP);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            containerLayout.addView(logoLayout, layoutParams);  // 广告来源

            setGGLogo(logoLayout);
            clickViews.add(mediaView);
        } else {
            // With no media view there are three cases: a cached bitmap is shown synchronously, a
            // URL is loaded asynchronously, and having neither reports "-12" with imageReady left
            // false.
            String url = getImageUrl();
            if (nativeData.getBigBitmap() != null) {
                showImageLayout(containerLayout, nativeData.getBigBitmap());
            } else if (!TextUtils.isEmpty(url)) {
                // 首次异步加载
                loadPicture(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        LogUtil.i(TAG, "load img Success url:" + url);
                        // The bitmap is cached on nativeData, where the cached-bitmap check above
                        // looks for it.
                        nativeData.setBigBitmap(bitmap);
                        showImageLayout(containerLayout, bitmap);
                    }

                    @Override
                    public void onLoadFail(String url, String errMsg) {
                        LogUtil.i(TAG, "load img failed: " + errMsg);
                        imageReady = false;
                        adParam.openFail("-13", errMsg, "", "");
                    }
                });
            } else {
                imageReady = false;
                adParam.openFail("-12", "image url is null", "", "");
            }

        }

        String desc = "";
        if (!TextUtils.isEmpty(nativeData.getDesc())) {
            desc = nativeData.getDesc();
        }

        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
        } else {
            // INVISIBLE rather than GONE keeps the description's space, so the layout does not
            // shift.
            descText.setVisibility(INVISIBLE);
        }

        String bText = nativeData.getButtonText();
        if (TextUtils.isEmpty(bText)) {
            // A missing button text or title falls back to a fixed default label.
            bText = "点击查看";
        }
        buttonText.setText(formatButtonText(bText));
        clickViews.add(buttonText);
        if (textViewTitle != null) {
            String title = "猜你喜欢";
            if (!TextUtils.isEmpty(nativeData.getTitle())) {
                title = nativeData.getTitle();
            }
            textViewTitle.setText(title);
            clickViews.add(textViewTitle);
        }
        // The close button stays hidden until the delay started in showAd has passed.
        closeView.setVisibility(INVISIBLE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // Download progress is ignored. A failure restores the ad's own button text, and a
        // finished download or installed app switches to an install or open label, but only when
        // the ad supplied a button text.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadActive(int progress) {

            }

            @Override
            public void downloadFailed(int code, String msg) {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (buttonText != null) {
                        buttonText.setText(formatButtonText(nativeData.getButtonText()));
                    }
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (buttonText != null) {
                        buttonText.setText(formatButtonText("点击安装"));
                    }
                }
            }

            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (buttonText != null) {
                        buttonText.setText(formatButtonText("点击打开"));
                    }
                }
            }
        });

        // On each layout pass, constraintLayout is compared with dialogLayout; while it is smaller
        // in either dimension, it is given dialogLayout's width and height by reusing
        // dialogLayout's LayoutParams object. For example, a 900x1200 dialog with an 880x1200
        // child sets the child to 900x1200, and the next pass finds them equal and removes the
        // listener.
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams frameLP = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
                int w = dialogLayout.getWidth();
                int h = dialogLayout.getHeight();
                View constraintLayout = dialogLayout.findViewById(R.id.constraintLayout);
                int constraintLayoutWidth = constraintLayout.getWidth();
                int constraintLayoutHeight = constraintLayout.getHeight();
                if (constraintLayoutWidth < w || constraintLayoutHeight < h) {
                    frameLP.width = w;
                    frameLP.height = h;
                    constraintLayout.setLayoutParams(frameLP);
                } else {
                    dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);//viewTree只刷新一次
                }
            }
        });
        if (viewBinderBuilder != null) {
            // The same click views are registered twice: once through the built ViewBinder and
            // once against dialogLayout directly.
            nativeData.registerView(viewBinderBuilder.build(), clickViews, (FrameLayout.LayoutParams) dialogLayout.getLayoutParams());
        }
        nativeData.registerView((ViewGroup) dialogLayout, clickViews, dialogLayout.getLayoutParams());
    }

    @Override
    public void closeAd() {
        // showPending is cleared first so that an image load finishing after close cannot call
        // showAd again.
        showPending = false;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (adParam != null) {
            adParam.openSuccess();
        }
        super.closeAd();

        // Nulling the field after recycling means a repeated close skips the bitmap.
        if (bigBitmap != null) {
            if (!bigBitmap.isRecycled()) {
                bigBitmap.recycle();
                bigBitmap = null;
            }
        }
    }


    @Override
    public void showAd(ADParam param, ADContainer container) {
        // The container, param and pending flag are stored before the imageReady check, so
        // showImageLayout can replay this call with the same arguments.
        this.adContainer = container;

        showPending = true;
        adParam = param;
        if (!imageReady) {
            return;
        }

        final View plaqueView = this;
        // A view that already has a parent is not added a second time.
        if (plaqueView.getParent() != null) {
            LogUtil.e(TAG, "不知道从哪里来的parent：" + plaqueView);
            return;
        }

        int yValue = 0;
        if (!TextUtils.isEmpty(adParam.getValue("y"))) {
            yValue = Integer.parseInt(adParam.getValue("y"));
        }

        FrameLayout.LayoutParams lpRoot = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpRoot.gravity = Gravity.CENTER;

        plaqueView.setLayoutParams(lpRoot);

        // The empty listener makes the full-screen backdrop clickable, so taps around the dialog
        // are consumed instead of reaching views underneath.
        plaqueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // With a null container nothing is shown, no show is reported, and showPending stays true.
        if (container != null) {
            param.onADShow();
            addToContainer(container, "plaque");
            // The close button stays invisible (set in initView()) until this delay passes, e.g. 1000 ms
            // when "xdelay" is negative.
            int duration = getDelayMillis(param);
            if (duration > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeView.setVisibility(VISIBLE);
                    }
                }, duration);
            } else {
                closeView.setVisibility(VISIBLE);
            }

            // The pulse targets btn_layout from the inflated layout, not the button TextView
            // itself.
            View buttonLayout = dialogLayout.findViewById(R.id.btn_layout);

            AnimatorSet animatorSet = new AnimatorSet();
            // The button area pulses from full size to 80% and back over each 1000 ms cycle,
            // repeating until closeAd cancels it.
            ObjectAnimator scalex = ObjectAnimator.ofFloat(buttonLayout, "scaleX", 1f, 0.8f, 1.0f);
            scalex.setRepeatCount(ObjectAnimator.INFINITE);
            ObjectAnimator scaley = ObjectAnimator.ofFloat(buttonLayout, "scaleY", 1f, 0.8f, 1.0f);
            scaley.setRepeatCount(ObjectAnimator.INFINITE);
            animatorSet.setDuration(1000);
            animatorSet.play(scalex).with(scaley);
            animatorSet.start();
            pulseAnimator = animatorSet;
        }
    }
}
