/*
 * Builds a full-screen, interstitial-style native ad view. initView picks a layout from the
 * sub-style and fills in the title, description and button text. It then puts the ad's media view
 * or a big image into a RatioFrameLayout with a blurred backdrop, and registers the views with
 * nativeData. adReady and showRequested tie the asynchronous image load to showAd: showAd only
 * attaches the view once adReady is set, and addBigImageView calls showAd again if a show was
 * requested while the image was still loading. In landscape a pre-draw listener resizes the dialog
 * to fit the media area, and closeAd cancels the button pulse and reports through adParam before
 * the base class closes.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.NotchUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * showAd reads closeView, dialogView and media state that only initView sets up, so initView must
 * have run before any show; the fields below are shared between initView, the image callbacks and
 * showAd.
 */
public class NewNativePlaqueView extends BaseNativeView {

    private static final String TAG = "NewNativePlaqueView";

    /**
     * Root of the inflated style layout; initView adds it as this view's only child, and it is the
     * child showAd repositions when a top margin is given.
     */
    private View dialogView;
    /**
     * Pixel size of the default display, read once in initView; width greater than height selects
     * landscape, and screenHeight is where the style 15 slide-in animation starts.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Kept so that addBigImageView can replay showAd with the same container once a late image
     * arrives.
     */
    private ADContainer container;
    /**
     * Starts as adParam's sub-style, and initView rewrites unknown values to 3. Values below 9
     * size the media area from the image's aspect ratio, 9 and up keep the layout's own shape, and
     * 15 has its own backdrop, icon and position rules.
     */
    private int subStyle;
    /**
     * Views handed to nativeData.registerView as clickable: the dialog layout, the title strip
     * unless the style hides it, the media view when one is supplied, and the text or animated
     * button.
     */
    private List<View> clickViews;
    /**
     * Set by showAd even when the ad is not ready, so that addBigImageView can finish the show
     * once the image arrives; closeAd clears it.
     */
    private boolean showRequested;

    /**
     * Stays invisible until showAd's delay elapses; styles 19 to 21 shrink it in initView, and an
     * ad click enlarges it to 25 dp.
     */
    private ImageView closeView;
    /**
     * Created in initView but only added to the media area, bottom-right, once media is ready; the
     * binder finds it by the logo_view id.
     */
    private LinearLayout logoLayout;

    private int layoutId;
    /**
     * Pixel offset parsed from adParam's "y" in showAd; it keeps its last value when a later call
     * has no "y".
     */
    private int topMargin;
    /**
     * True once the media view or the big image has been added; every load failure sets it false,
     * and showAd then attaches nothing.
     */
    private boolean adReady;

    // 0：横屏，1：竖屏
    private int orientation;

    // mediaLayout的OnPreDrawListener执行次数，超过1次后移除监听
    private int preDrawCount;

    /**
     * Collects view ids during initView. Both registerView calls at the end use it together with
     * clickViews.
     */
    private ViewBinder.Builder binderBuilder;
    /**
     * Pulses the text button; it stays null for style 15, so the start and cancel calls in showAd
     * and closeAd are skipped there.
     */
    private AnimatorSet pulseAnimator;

    public NewNativePlaqueView(@NonNull Context context, @NonNull NativeAdData adData) {
        super(context, adData);
    }

    /**
     * Reads the close-button delay in milliseconds from "xdelay". Negative values become 1000,
     * e.g. -1 gives a one second delay, while 0 is kept and showAd then shows the close button at
     * once.
     */
    private int getDelay(ADParam adParam) {
        int delayed = adParam.getIntValue("xdelay");
        if (delayed < 0) {
            delayed = 1000;// 默认1秒延迟
        }
        return delayed;
    }

    /**
     * With no bitmap it returns a placeholder tinted half-transparent black (#80000000 is ARGB
     * with alpha 0x80), which setMediaBackground fills in once its download finishes.
     */
    private ImageView createBgImageView(Context context, Bitmap bitmap) {
        ImageView bgImage = new ImageView(context);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImage.setTag("bgImage");
        if (bitmap != null) {
            bgImage.setImageBitmap(bitmap);
        } else {
            bgImage.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return bgImage;
    }

    /**
     * 添加大图view
     */
    private void addBigImageView(final RatioFrameLayout mediaLayout, Bitmap bitmap) {
        // A null bitmap reports open failure -13 and leaves adReady false, so a pending show never
        // reaches the screen.
        if (bitmap == null) {
            LogUtil.i(TAG, "load img failed: " + "bitmap is null");
            adReady = false;
            adParam.openFail("-13", "");
            return;
        }

        ImageView bigImage;
        bigImage = new ImageView(getContext());
        bigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bigImage.setImageBitmap(bitmap);
        bigImage.setId(R.id.img_big);


        FrameLayout.LayoutParams layoutParams;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Only square images under 150 px on a side keep their own pixel size, centered: a 100x100
        // bitmap stays 100x100 px, while a 100x120 or 200x200 one fills the media area.
        if (w == h) {
            if (w < 150 || h < 150) {
                // 图素材宽高过小，按素材宽高固定尺寸显示
                layoutParams.width = w;
                layoutParams.height = h;
            }
        }
        // Styles 9 to 14 leave the layout's ratio untouched. For example, a 720x1280 image under
        // style 1 sets a ratio of 0.5625, which setMediaBackground then replaces with 1.25 in
        // portrait.
        if (subStyle < 9) {
            // 显示区域大小根据图片宽高比确定
            mediaLayout.setRatio((float) w / h);
        } else if (subStyle == 15) {
            // 样式15单独处理
            int margin = DipUtils.dip2px(getContext(), 4);
            int padding = DipUtils.dip2px(getContext(), 2);
            bigImage.setPadding(padding, margin, padding, margin);
            bigImage.setBackgroundResource(R.drawable.plaque_media_bg15);
        }
        LogUtil.i(TAG,
                "substyle=" + subStyle + " -- Ratio=" + mediaLayout.getRatio());

        // The RGB_565 copy stored in nativeData is used as the blurred backdrop. Style 15 has no
        // backdrop and shows the image on its own drawable.
        if (subStyle != 15) {
            // copy(RGB_565, true) gives a separate mutable bitmap without alpha; bigImage keeps
            // the original, and the copy replaces whatever nativeData held, including the bitmap
            // stored by initView's download callback.
            Bitmap bg = bitmap.copy(Bitmap.Config.RGB_565, true);
            nativeData.setBigBitmap(bg);
            // 设置显示区域背景
            setMediaBackground(mediaLayout, bg);
        }
        // 显示大图
        mediaLayout.addView(bigImage, layoutParams);

        FrameLayout.LayoutParams logoLay = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logoLay.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        // Added after the backdrop layers and the big image so that the source label and logo draw
        // on top, since FrameLayout draws children in the order they were added; setGGLogo fills
        // the layout after it is attached.
        mediaLayout.addView(logoLayout, logoLay);
        setGGLogo(logoLayout);

        // Set only after every layer is in place, so the replayed showAd below attaches a finished
        // view.
        adReady = true;
        // showRequested stays true after this replay; only closeAd clears it.
        if (showRequested) {
            showAd(this.adParam, this.container);// 之前已经请求展示插屏，现在才到账，展示一下
        }
    }

    /**
     * Hands the download to the shared NewPictureLoader instance; results come back only through
     * the listener.
     */
    private void loadPicture(final String url, final NewPictureLoader.PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(getContext(), url, listener);
    }

    /**
     * Puts a backdrop behind the media: the bitmap center-cropped under a stretched blur drawable,
     * or, with no bitmap, a placeholder filled after downloading getImageUrl. In portrait with
     * styles below 9 it only does so for narrow or small images and then forces a 1.25 ratio;
     * other images keep their own ratio and get no backdrop.
     */
    private void setMediaBackground(final RatioFrameLayout layout, final Bitmap bitmap) {
        if (bitmap != null) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            if (orientation == 1) {
                if (subStyle < 9) {
                    // A 600x800 image (ratio 0.75) or a 120x100 one gets ratio 1.25 and blurred
                    // sides; an 800x600 image (ratio about 1.33, both sides at least 150) returns
                    // here and fills the area by itself.
                    if (w / h < 1.25f || w < 150 || h < 150) {
                        LogUtil.i(TAG,
                                "screenOrientation is SCREEN_ORIENTATION_PORTRAIT, ratio=1.25");
                        layout.setRatio(1.25f);// 竖屏按1.25的比例拉伸
                    } else {
                        LogUtil.i(TAG, "setMediaBG end");
                        return;
                    }
                }
                // Two layers, added in this order so the blur drawable sits over the cropped copy.
                ImageView bgImage = createBgImageView(getContext(), bitmap);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                layout.addView(bgImage, layoutParams);

                ImageView blurBg = new ImageView(getContext());
                blurBg.setScaleType(ImageView.ScaleType.FIT_XY);
                blurBg.setImageResource(R.drawable.blur);
                FrameLayout.LayoutParams blurParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                layout.addView(blurBg, blurParams);
            } else {
                // In landscape the backdrop is added for every style without touching the ratio;
                // the pre-draw listener in initView sizes the area later.
                ImageView bgImage = createBgImageView(getContext(), bitmap);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                layout.addView(bgImage, layoutParams);

                ImageView blurBg = new ImageView(getContext());
                blurBg.setScaleType(ImageView.ScaleType.FIT_XY);
                blurBg.setImageResource(R.drawable.blur);
                FrameLayout.LayoutParams blurParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                layout.addView(blurBg, blurParams);
            }
        } else {
            // Reached from initView's media-view branch when nativeData holds no big bitmap yet.
            String bigUrl = getImageUrl();
            if (!TextUtils.isEmpty(bigUrl)) {
                // The placeholder goes in before the blur layer and before the download starts, so
                // the layer order is fixed however late the image arrives.
                final ImageView bgImgView = createBgImageView(getContext(), null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                layout.addView(bgImgView, layoutParams);

                ImageView blurBg = new ImageView(getContext());
                blurBg.setScaleType(ImageView.ScaleType.FIT_XY);
                blurBg.setImageResource(R.drawable.blur);
                FrameLayout.LayoutParams blurParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                layout.addView(blurBg, blurParams);

                loadPicture(bigUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i(TAG, "load bgimg failed: " + msg);
                        // On failure the layout's own background is tinted, and the placeholder
                        // and blur stay in place.
                        layout.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap loadedBitmap) {
                        if (loadedBitmap == null) {
                            LogUtil.i(TAG, "load bgimg failed: " + "bitmap is null");
                            layout.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg Success");
                        // The downloaded backdrop replaces nativeData's big bitmap, so later readers
                        // get this image.
                        nativeData.setBigBitmap(loadedBitmap);
                        bgImgView.setImageBitmap(loadedBitmap);
                    }
                });
            } else {
                // With no URL either, only the tint is applied and no image layers are added.
                layout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i(TAG, "setMediaBG end");
    }

    /**
     * Used only for style 15 with a supplied media view. The casts assume the style 15 layout,
     * with mediaLayout inside a RelativeLayout and top_layout and bottom_layout inside a
     * LinearLayout; other layouts would throw ClassCastException here.
     */
    private void setDialog15TopLayoutParams(RatioFrameLayout mediaLayout) {
        // 调整mediaLayout的位置，向下偏移44dp
        RelativeLayout.LayoutParams mediaLayParam = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        // += adds to the margin from the layout file, so each call moves the area another 44 dp
        // down.
        mediaLayParam.topMargin += DipUtils.dip2px(getContext(), 44);
        mediaLayout.setLayoutParams(mediaLayParam);
        RelativeLayout topLayout = dialogView.findViewById(R.id.top_layout);
        // 调整上、下两部分的比例，上部分占满内容，剩余空间完全分配给下部分
        LinearLayout.LayoutParams topLayoutParam = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        topLayoutParam.height = LayoutParams.WRAP_CONTENT;
        topLayoutParam.weight = 0;
        topLayout.setLayoutParams(topLayoutParam);

        RelativeLayout bottomLayout = dialogView.findViewById(R.id.bottom_layout);
        LinearLayout.LayoutParams bottomLayoutParam = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomLayoutParam.height = LayoutParams.MATCH_PARENT;
        bottomLayout.setLayoutParams(bottomLayoutParam);
    }

    @Override
    protected void initView() {
        FrameLayout.LayoutParams params;
        // Orientation is decided from these pixel metrics only here, in initView.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        clickViews = new ArrayList<>();

        this.subStyle = adParam.getSubstyle();
        // The pairs 9/10, 11/12 and 13/14 each share one layout; the even member differs later by
        // hiding the title strip.
        switch (this.subStyle) {
            case 1:
                layoutId = R.layout.native_plaque_dialog1;
                break;
            case 2:
                layoutId = R.layout.native_plaque_dialog2;
                break;
            case 9:
            case 10:
                layoutId = R.layout.native_plaque_dialog910;
                break;
            case 11:
            case 12:
                layoutId = R.layout.native_plaque_dialog1112;
                break;
            case 13:
            case 14:
                layoutId = R.layout.native_plaque_dialog1314;
                break;
            case 15:
                layoutId = R.layout.native_plaque_dialog15;
                break;
            case 4:
                layoutId = R.layout.native_plaque_dialog4;
                break;
            case 5:
                layoutId = R.layout.native_plaque_dialog5;
                break;
            case 6:
                layoutId = R.layout.native_plaque_dialog6;
                break;
            case 7:
                layoutId = R.layout.native_plaque_dialog7;
                break;
            case 8:
                layoutId = R.layout.native_plaque_dialog8;
                break;
            case 19:
            case 20:
            case 21:
            case 3:
            default:
                // Unknown styles fall back to layout 3 and write "3" back into adParam, so later
                // readers of the parameter see the style in use; 19 to 21 use layout 3 but keep
                // their number for the close-button sizing below.
                if (subStyle != 3 && subStyle != 19 && subStyle != 20 && subStyle != 21) {
                    adParam.setValue("subStyle", "3");
                    this.subStyle = 3;
                }
                layoutId = R.layout.native_plaque_dialog3;
                break;
        }

        // Half-transparent black scrim on this view, behind the dialog.
        setBackgroundColor(Color.parseColor("#80000000"));

        // Inflated with a null parent, so the root's own layout attributes are not applied; its
        // size comes from the params passed to addView at the end of initView.
        dialogView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        TextView titleTV = dialogView.findViewById(R.id.title_text);
        closeView = dialogView.findViewById(R.id.close_view);

        // Declared final because the image callbacks and the pre-draw listener capture it.
        final RatioFrameLayout mediaLayout = dialogView.findViewById(R.id.fl_mediaViewContainer);


        TextView descTV = dialogView.findViewById(R.id.desc_text);
        // A layout may offer a text button, an animated DYButtonView, or both; wherever both are
        // found the text button wins for clicks and text updates.
        final TextView btn = dialogView.findViewById(R.id.dialog_btn);
        final DYButtonView dybtn = dialogView.findViewById(R.id.dialog_dy_btn);

        // Gets the logo_view id so the binder's adFlagViewId below can find it once it is attached
        // to the media area.
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(R.id.logo_view);

        // Ids are added as each view is filled in; the media area and logo ids are set up front
        // for every style.
        binderBuilder = new ViewBinder.Builder(dialogView)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // In landscape the media area takes the full height here, and the pre-draw listener at the
        // end of initView corrects its width.
        if (screenWidth > screenHeight) {
            // 横屏
            LogUtil.i(TAG, "横屏");
            orientation = 0;
            ViewGroup.LayoutParams layParam = mediaLayout.getLayoutParams();
            layParam.height = LayoutParams.MATCH_PARENT;
            mediaLayout.setLayoutParams(layParam);
        } else {
            // 默认竖屏
            LogUtil.i(TAG, "竖屏");
            orientation = 1;
        }
        mediaLayout.setScreenOrientation(orientation);

        View titleStrip = dialogView.findViewById(R.id.p_titleveiw);
        final View dialogLayout = dialogView.findViewById(R.id.dialog_layout);
        clickViews.add(dialogLayout);
        // Styles 10, 12 and 14 hide the title strip and remove dialogLayout's top margin, which
        // assumes dialogLayout sits in a RelativeLayout.
        if (titleStrip != null && subStyle != 10 && subStyle != 12 && subStyle != 14) {
            clickViews.add(titleStrip);
        } else if (titleStrip != null) {
            titleStrip.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            dialogLayout.setLayoutParams(layoutParams);
        }

        // Style 15 shows an app icon when a URL exists; a failed load leaves the visible icon
        // empty, and a successful one also keeps the bitmap in iconBitmap.
        if (subStyle == 15) {
            String iconUrl = nativeData.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                final ImageView iconView = dialogView.findViewById(R.id.img_icon);
                iconView.setVisibility(View.VISIBLE);

                binderBuilder.iconImageId(R.id.img_icon);
                loadPicture(iconUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String msg) {
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap loadedBitmap) {
                        if (null != iconView) {
                            iconBitmap = loadedBitmap;
                            iconView.setImageBitmap(iconBitmap);
                        }
                    }
                });
            }
            // Style 15 colors the animated button's fill and its half-transparent ripple in the
            // same blue.
            if (dybtn != null) {
                dybtn.setButtonColor(Color.parseColor("#0099FF"));
                dybtn.setRipplesColor(Color.parseColor("#800099FF"));
            }
        } else {
            // Every style except 15 pulses the text button (1 to 0.8 to 1 scale, 1 s, until
            // closeAd cancels it; a later showAd starts it again). btn must exist in those layouts.
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleXani = ObjectAnimator.ofFloat(btn, "scaleX", 1f, 0.8f, 1f);
            ObjectAnimator scaleYani = ObjectAnimator.ofFloat(btn, "scaleY", 1f, 0.8f, 1f);
            scaleXani.setRepeatCount(ValueAnimator.INFINITE);
            scaleYani.setRepeatCount(ValueAnimator.INFINITE);
            animatorSet.setDuration(1000);
            animatorSet.play(scaleXani).with(scaleYani);
            animatorSet.start();
            pulseAnimator = animatorSet;
        }


        // A ready-made media view makes the ad ready at once, with no download, and fixes the area
        // ratio to 1.6 whatever the content.
        View mediaView = nativeData.getMediaView();
        if (mediaView != null) {
            adReady = true;

            // A View can have only one parent; without this removal, addView below throws
            // IllegalStateException if the media view is still attached elsewhere.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }

            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;

            mediaLayout.setRatio(1.6f);
            LogUtil.i(TAG, "createView has mediaView, ratio=1.6");


            // The backdrop comes first so the media view, added next, draws over it; with no
            // stored bitmap the backdrop is downloaded from getImageUrl.
            setMediaBackground(mediaLayout, nativeData.getBigBitmap());
            mediaLayout.addView(mediaView, params);

            FrameLayout.LayoutParams logoLay = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            logoLay.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mediaLayout.addView(logoLayout, logoLay);
            setGGLogo(logoLayout);

            // The 44 dp shift applies only here; the big-image path for style 15 keeps the
            // layout's position.
            if (subStyle == 15) {
                setDialog15TopLayoutParams(mediaLayout);
            }
            clickViews.add(mediaView);
        } else {
            // There are three cases. A stored bitmap builds the image at once; a URL builds it
            // when the download ends, with adReady false until then; and neither reports failure
            // -12.
            String url = getImageUrl();
            if (nativeData.getBigBitmap() != null) {
                addBigImageView(mediaLayout, nativeData.getBigBitmap());
            } else if (!TextUtils.isEmpty(url)) {
                loadPicture(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i(TAG, "load img failed: " + msg);
                        adReady = false;
                        adParam.openFail("-13", msg, "", "");
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap loadedBitmap) {
                        LogUtil.i(TAG, "load img Success url:" + url);
                        // Stored here, then addBigImageView replaces it with its RGB_565 copy for
                        // every style except 15.
                        nativeData.setBigBitmap(loadedBitmap);
                        addBigImageView(mediaLayout, loadedBitmap);
                    }
                });
            } else {
                adReady = false;
                adParam.openFail("-12", "image url is null", "", "");
            }
        }

        // The title falls back to a fixed phrase and the button text to another, so neither is
        // empty from here on.
        String title = null;
        String des = "";
        if (!TextUtils.isEmpty(nativeData.getDesc())) {
            des = nativeData.getDesc();
        }
        if (!TextUtils.isEmpty(nativeData.getTitle())) {
            title = nativeData.getTitle();
        } else {
            title = "猜你喜欢";
        }
        String btnText = null;
        if (!TextUtils.isEmpty(nativeData.getButtonText())) {
            btnText = nativeData.getButtonText();
        } else {
            btnText = "点击查看";
        }

        if (titleTV != null) {
            if (!TextUtils.isEmpty(title)) {
                titleTV.setText(title);
            }
            binderBuilder.titleId(R.id.title_text);
        }

        // Since title always has text by now, this block always runs. Styles 3 and 6 join title
        // and description with two spaces, so title "A" with no description gives "A  "; other
        // styles show the description, or the title when there is none.
        if (!TextUtils.isEmpty(des) || !TextUtils.isEmpty(title)) {
            if (subStyle == 3 || subStyle == 6) {
                des = title + "  " + des;
            } else if (TextUtils.isEmpty(des)) {
                des = title;
            }
            if (descTV != null) {
                descTV.setVisibility(View.VISIBLE);
                descTV.setText(des);
                binderBuilder.descId(R.id.desc_text);
            }
        }


        // The button is clickable and starts with btnText; the download listener below rewrites
        // that text later.
        if (btn != null) {
            clickViews.add(btn);
            btn.setText(btnText);
            binderBuilder.descId(btn.getId());
        } else if (dybtn != null) {
            clickViews.add(dybtn);
            dybtn.setText(btnText);
            binderBuilder.descId(dybtn.getId());
        }
        // An empty listener still makes this view clickable, so taps on the scrim are consumed
        // here instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Styles 19 to 21 shrink the close button's hit area: size is its edge, with the given
        // padding, e.g. style 20 gives 15 dp with 1 dp padding and 8 dp top and bottom margins.
        int size = 0;
        // Style 19 gives an 11 dp button with no padding and 10 dp margins, and style 21 gives 20
        // dp with 4 dp padding and 5 dp margins; other styles leave size at 0 and keep the
        // layout's size.
        int margin = 0;
        int padding = 0;
        if (subStyle == 19) {
            size = DipUtils.dip2px(getContext(), 11);
            margin = DipUtils.dip2px(getContext(), 10);
            LogUtil.i(TAG, "关闭按钮点击范围11dp");
        } else if (subStyle == 20) {
            size = DipUtils.dip2px(getContext(), 15);
            padding = DipUtils.dip2px(getContext(), 1);
            margin = DipUtils.dip2px(getContext(), 8);
            LogUtil.i(TAG, "关闭按钮点击范围15dp");
        } else if (subStyle == 21) {
            size = DipUtils.dip2px(getContext(), 20);
            padding = DipUtils.dip2px(getContext(), 4);
            margin = DipUtils.dip2px(getContext(), 5);
            LogUtil.i(TAG, "关闭按钮点击范围20dp");
        } else {
            LogUtil.i(TAG, "关闭按钮点击范围按样式布局大小");
        }
        // Any exception, such as closeView's params not being LinearLayout params, is swallowed
        // and leaves the layout's own size.
        try {
            if (size > 0) {// 自定义尺寸
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) closeView.getLayoutParams();
                param.width = size;
                param.height = size;
                param.topMargin = margin;
                param.bottomMargin = margin;
                closeView.setLayoutParams(param);
                closeView.setPadding(padding, padding, padding, padding);
            }
        } catch (Exception ex) {
        }
        // 关闭按钮先隐藏
        closeView.setVisibility(View.INVISIBLE);
        // Within this class the close button is the only caller of closeAd.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // After an ad click the close button becomes 25 dp with 6 dp padding for every style,
        // undoing the smaller hit areas of styles 19 to 21, such as style 19's 11 dp; errors are
        // swallowed as above.
        nativeData.setOnClickListener(new NativeData.OnClickListener() {
            @Override
            public void onAdClick() {
                try {
                    // 放大关闭按钮点击范围
                    int px = DipUtils.dip2px(getContext(), 25);// 按钮宽高
                    int padding = DipUtils.dip2px(getContext(), 6);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) closeView.getLayoutParams();
                    param.width = px;
                    param.height = px;
                    param.topMargin = DipUtils.dip2px(getContext(), 5);
                    param.bottomMargin = 0;// 去掉按钮下方的间隔
                    closeView.setLayoutParams(param);
                    closeView.setPadding(padding, padding, padding, padding);
                    LogUtil.i(TAG, "关闭按钮点击范围还原出25dp");
                } catch (Exception ex) {
                }
            }
        });
        // Progress always replaces the button text, e.g. 42 gives "下载42%". The installed, finished
        // and failed callbacks only change the text when the ad has its own button text, so an ad
        // on the default text keeps the progress text after a failure.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (btn != null) {
                        btn.setText("点击打开");
                    } else if (dybtn != null) {
                        dybtn.setText("点击打开");
                    }
                }
            }

            @Override
            public void downloadActive(int progress) {
                if (btn != null) {
                    btn.setText("下载" + progress + "%");
                } else if (dybtn != null) {
                    dybtn.setText("下载" + progress + "%");
                }
            }

            @Override
            public void downloadFailed(int code, String msg) {
                // Restores the ad's own text after a failed download.
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (btn != null) {
                        btn.setText(nativeData.getButtonText());
                    } else if (dybtn != null) {
                        dybtn.setText(nativeData.getButtonText());
                    }
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (btn != null) {
                        btn.setText("点击安装");
                    } else if (dybtn != null) {
                        dybtn.setText("点击安装");
                    }
                }
            }
        });
        // Portrait uses full width and content height; landscape swaps this to content width and
        // full height, because the listener below sets the dialog's width from the media area.
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (orientation == 0) {
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            // 横屏情况下，根据显示区域调整dialogLayout的宽度
            LogUtil.i(TAG, "mediaLayout.getViewTreeObserver");
            // Reset so the listener below runs its body on the first three pre-draw passes: at
            // counts 0 and 1 it stays registered, and at 2 it is removed but still resizes once
            // more.
            preDrawCount = 0;
            // Styles 2 and 5 also set the width of the inner dialog_layout_2 to wrap its content.
            if (subStyle == 2 || subStyle == 5) {
                View dialogLayout2 = dialogView.findViewById(R.id.dialog_layout_2);
                if (dialogLayout2 != null) {
                    ViewGroup.LayoutParams lp = dialogLayout2.getLayoutParams();
                    lp.width = LayoutParams.WRAP_CONTENT;
                    dialogLayout2.setLayoutParams(lp);
                }
            }

            // Widths are only known after layout, so they are read just before drawing; returning
            // false cancels that draw, so the next pass uses the new widths.
            mediaLayout.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        // 根据Media显示区域的宽度确定弹窗宽度
                        @Override
                        public boolean onPreDraw() {
                            if (preDrawCount > 1) {
                                mediaLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            ViewGroup.LayoutParams lp = dialogLayout.getLayoutParams();
                            if (null != lp) {
                                int padL = dialogLayout.getPaddingLeft();
                                int padR = dialogLayout.getPaddingRight();

                                int w;// 修正弹窗宽度
                                if (subStyle < 9) {
                                    // 竖图弹窗，弹窗宽度为显示区域宽度加左右内边距
                                    w = mediaLayout.getWidth() + padL + padR;
                                } else {
                                    // 方图弹窗，显示区域宽度比弹窗短20dp
                                    w = mediaLayout.getWidth() + padL + padR + 2 * DipUtils.dip2px(getContext(), 10);
                                }

                                // The minimum dialog width is 90% of the dialog's height. For a
                                // style below 9 with 20 px side padding, a dialogView height of
                                // 1000 gives 900; a 600 px media area makes w 640, so the media
                                // area widens to 860 px, its ratio becomes 860 over its height,
                                // and the dialog gets 900.
                                int layoutMinWidth = dialogView.getHeight() * 9 / 10;
                                ViewGroup.LayoutParams mediaViewLp = mediaLayout.getLayoutParams();
                                LogUtil.i(TAG,
                                        "mediaLayout.getWidth=" + w + " -- getHeight="
                                                + mediaLayout.getHeight() + " -- ratio="
                                                + mediaLayout.getRatio());
                                LogUtil.i(TAG, "w=" + w + " -- layoutMinWidth=" + layoutMinWidth);
                                if (w < layoutMinWidth) {
                                    int layoutW;
                                    if (subStyle < 9) {
                                        // 竖图弹窗，显示区域宽度取决于弹窗宽度
                                        layoutW = layoutMinWidth - padL - padR;
                                    } else {
                                        // 方图弹窗，显示区域宽度比弹窗短20dp
                                        layoutW = layoutMinWidth - padL - padR - 2 * DipUtils.dip2px(getContext(), 10);
                                    }
                                    mediaViewLp.width = layoutW;
                                    LogUtil.i(TAG, "mediaLayout.width=" + mediaViewLp.width);
                                    mediaLayout.setRatio((float) mediaViewLp.width / mediaLayout.getHeight());// 重新计算显示区域比例
                                    mediaLayout.setLayoutParams(mediaViewLp);
                                    w = layoutMinWidth;
                                } else {
                                    // 不能超过素材宽高比或拉伸过宽
                                    float r = (float) mediaLayout.getWidth() / mediaLayout.getHeight();
                                    // A media area more than 1 wider in width-to-height terms than
                                    // its ratio is cut to height times ratio. For example, with
                                    // ratio 1.6, height 500 and width 1400, r is 2.8, above 2.6,
                                    // so the width becomes 800 and the ratio is reset to 0.
                                    if (mediaLayout.getRatio() != 0 && (r > mediaLayout.getRatio() + 1 || r < r - 1)) {
                                        mediaViewLp.width = (int) (mediaLayout.getHeight()
                                                * mediaLayout.getRatio());
                                        mediaLayout.setRatio(0);// 设为0，重新计算
                                        mediaLayout.setLayoutParams(mediaViewLp);
                                        if (subStyle < 9) {
                                            w = mediaViewLp.width + padL + padR;
                                        } else {
                                            // 方图弹窗，显示区域比弹窗宽度短20dp
                                            w = mediaViewLp.width + padL + padR + 2 * DipUtils.dip2px(getContext(), 10);
                                        }
                                    }
                                }
                                // w is the dialog width from whichever branch ran; with neither
                                // correction it is the media width plus padding, plus 20 dp for
                                // styles 9 and up.
                                lp.width = w; // 重新设置弹窗的宽度
                                dialogLayout.setLayoutParams(lp);
                            }
                            ++preDrawCount;
                            return false;
                        }
                    });
        }

        // Style 15 fills the height below the status bar, top-aligned; other styles are centered
        // in this view.
        if (subStyle == 15) {
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.topMargin = NotchUtil.getStatusBarHeight(getContext());
        } else {
            params.gravity = Gravity.CENTER;
        }
        addView(dialogView, params);

        // The cast holds because dialogView received FrameLayout params in the addView call above.
        if (null != binderBuilder) {
            nativeData.registerView(binderBuilder.build(), clickViews, (FrameLayout.LayoutParams)dialogView.getLayoutParams());
        }
        // The same click views are registered a second time, this time against the dialog root
        // itself.
        nativeData.registerView((ViewGroup) dialogView, clickViews, dialogView.getLayoutParams());
    }

    /**
     * Clearing showRequested stops a late image from showing the ad after close. The pulse is
     * cancelled here and restarted by the next showAd, and openSuccess is reported on adParam,
     * when set, before super.closeAd runs.
     */
    @Override
    public void closeAd() {
        showRequested = false;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (adParam != null) {
            adParam.openSuccess();
        }
        super.closeAd();
    }

    /**
     * 广告logo
     */
    @Override
    protected void setGGLogo(LinearLayout layout) {

        // The source label only appears when the ad names a source; it is added before the 30x15
        // dp logo, so it sits to the logo's left in the horizontal logoLayout.
        if (!TextUtils.isEmpty(nativeData.getAdSource())) {
            TextView source = new TextView(getContext());
            source.setId(R.id.tv_source);
            source.setBackgroundColor(Color.parseColor("#80000000"));
            source.setText(nativeData.getAdSource());
            source.setPadding(DipUtils.dip2px(getContext(), 5), 0, DipUtils.dip2px(getContext(), 5), 0);
            source.setGravity(Gravity.CENTER);
            source.setTextColor(Color.WHITE);
            source.setTextSize(10);
            source.setText(nativeData.getAdSource());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            if (subStyle == 15) {
                // 样式15单独处理
                lp.bottomMargin = DipUtils.dip2px(getContext(), 5);
                lp.rightMargin = DipUtils.dip2px(getContext(), 37);
            } else {
                lp.rightMargin = DipUtils.dip2px(getContext(), 35);
            }
            layout.addView(source, lp);
        }

        ImageView logoView = new ImageView(getContext());
        // Without a logo bitmap from the ad, a bundled drawable is shown.
        if (nativeData.getAdLogo() != null) {
            logoView.setImageBitmap(nativeData.getAdLogo());
        } else {
            logoView.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DipUtils.dip2px(getContext(), 30),
                DipUtils.dip2px(getContext(), 15)
        );
        if (subStyle == 15) {
            // 样式15单独处理
            params.bottomMargin = DipUtils.dip2px(getContext(), 5);
            params.rightMargin = DipUtils.dip2px(getContext(), 2);
        }
        logoView.setId(R.id.img_logo);
        layout.addView(logoView, params);
    }

    /**
     * Records the parameters and the show request even when the ad is not ready; in that case it
     * returns without attaching, and addBigImageView calls it again when the image arrives.
     */
    @Override
    public void showAd(final ADParam param, ADContainer container) {
        this.container = container;
        showRequested = true;
        this.adParam = param;
        if (adReady) {
            // If the view is already attached, it logs and does nothing, so a repeated call while
            // shown adds nothing.
            if (getParent() != null) {
                LogUtil.e(TAG, "不知道从哪里来的parent：" + this);
            } else {
                // "y" must be an integer string; Integer.parseInt throws NumberFormatException
                // otherwise.
                if (!TextUtils.isEmpty(adParam.getValue("y"))) {
                    topMargin = Integer.parseInt(adParam.getValue("y"));
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;

                // Applies only when dialogView is the sole child and the offset is positive: the
                // dialog moves to the top center, so a "y" of 120 puts it 120 px below the top,
                // replacing the centered or style 15 placement.
                if (getChildCount() == 1 && topMargin > 0) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getChildAt(0).getLayoutParams();
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    lp.topMargin = topMargin;
                }
                setLayoutParams(params);

                // 获取广告关闭按钮显示延迟
                int delayed = getDelay(param);
                // 关闭按钮延迟再显示
                if (delayed > 0) {
                    // The Handler is created on the calling thread's Looper, so showAd must run on
                    // a thread that has one, normally the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeView.setVisibility(View.VISIBLE);
                        }
                    }, delayed);
                } else {
                    closeView.setVisibility(VISIBLE);
                }
                if (subStyle == 15) {
                    // 入场动画：从下弹起
                    View dialog = dialogView.findViewById(R.id.dialog_layout);
                    // Style 15 slides the dialog up into place from a full screen height below,
                    // over 500 ms.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(dialog, "translationY",
                            screenHeight, 0);
                    animator.setDuration(500);
                    animator.start();
                }

                // Restarts the pulse that closeAd may have cancelled; the isStarted check avoids
                // restarting one that is still running.
                if (pulseAnimator != null && !pulseAnimator.isStarted()) {
                    pulseAnimator.start();
                }
                // onADShow is reported before the view is handed to the container under the
                // "plaque" tag.
                param.onADShow();

                addToContainer(container, "plaque");
            }
        }
    }
}
