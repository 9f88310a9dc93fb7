/*
 * Builds a native-ad banner from a NativeAdData and shows it in an ADContainer. initView inflates
 * the layout, keeps the child views and prepares a ViewBinder builder. initData then sizes the
 * banner by sub-style and fills in the texts. It also fills the media container with the ad's
 * media view, its big bitmap or a downloaded icon, starts a pulse on the visible button and
 * registers the click views. initData relies on the views found by initView. showAd, or the
 * deprecated openAD, runs initData, wires the close icon and adds the view to the container.
 * closeAd stops the pulse and recycles the bitmap copy made for the background.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.mediation.ad.manager.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MixNativeBannerView extends BaseNativeView {
    private TextView adTextTitle;
    private TextView adTextDesc;
    private TextView adSource;
    private ImageView imageLogo;
    private FrameLayout mediaContainer;
    private ImageView bigImage;
    private RelativeLayout bigLayout;
    private ImageView blurImage;//图片模糊底图
    private TextView btnTxtOne;
    private TextView btnTxtTwo;
    private RelativeLayout rootLayout;
    /**
     * Built into a binder only at registration in initData; it names the call-to-action, media and
     * ad-flag views by ID within the inflated root.
     */
    private ViewBinder.Builder builder;
    private ImageView closeImageView;
    private ViewGroup viewGroup;
    /**
     * Mutable RGB_565 copy shown as the background in bigImage; this view owns it, and closeAd
     * recycles and clears it.
     */
    private Bitmap copiedBitmap;
    /**
     * Display width in pixels, reread on each initData call; it is the space budget from which the
     * media container width is derived.
     */
    private int width;
    /**
     * The running pulse set; kept so it can be cancelled before a new pulse starts and when the ad
     * closes.
     */
    private AnimatorSet pulseAnimator;
    public MixNativeBannerView(Context context, NativeAdData data) {
        super(context, data);
    }

    @Override
    protected void initView() {
        // With attachToRoot true, inflate returns the root passed in, so viewGroup is this view
        // itself and the layout's views become its children.
        viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.mix_native_all_banner, this, true);
        adTextTitle = findViewById(R.id.mix_tv_tittle);
        adTextDesc = findViewById(R.id.mix_tv_desc);
        btnTxtOne = findViewById(R.id.dialog_btn);
        btnTxtTwo = findViewById(R.id.mix_tv_btn1);
        adSource = findViewById(R.id.tv_source);
        imageLogo = findViewById(R.id.img_logo);
        closeImageView = findViewById(R.id.mix_img_close);
        bigImage = findViewById(R.id.mix_img_big);
        blurImage = findViewById(R.id.bg_img_blur);
        bigLayout = findViewById(R.id.mix_big_layout);
        mediaContainer = findViewById(R.id.fl_mediaViewContainer);
        rootLayout = findViewById(R.id.mix_native_root);

        // dialog_btn is the same view as btnTxtOne, so the binder's call-to-action is the left
        // button whatever the sub-style.
        builder = new ViewBinder.Builder(viewGroup)
                .callToActionId(R.id.dialog_btn)
                .mediaViewId(R.id.fl_mediaViewContainer) //设置媒体居中 的容器
                .adFlagViewId(R.id.logo_view);
        // Setting a listener, even one that does nothing, makes this view clickable, so taps on
        // the banner are consumed here.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
    // 添加脉冲动画
    void startPulse(View view) {
        // Scales from 1 to 0.8 and back over one second. Repeat counts are set on each animator,
        // so the set only starts them and never finishes on its own; it is kept so that closeAd,
        // or the next call, cancels it.
        if (pulseAnimator != null) {
            // Stops the previous pulse so two sets never drive scale on the same view at once.
            pulseAnimator.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f, 1f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f, 1f);
        animatorScaleX.setRepeatCount(ValueAnimator.INFINITE);
        animatorScaleY.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.setDuration(1000);
        animatorSet.play(animatorScaleX).with(animatorScaleY);
        animatorSet.start();
        pulseAnimator = animatorSet;
    }



    @Override
    public void closeAd() {
        // Cancelled first so the pulse stops before the base close runs.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        super.closeAd();
        // Recycled only if present and not yet recycled, then cleared, so a second closeAd skips
        // it.
        if (copiedBitmap != null && !copiedBitmap.isRecycled()) {
            copiedBitmap.recycle();
            copiedBitmap = null;
        }
    }

    /**
     * Width reserved for the text column, 120 dp; at density 3 this is 360 px.
     */
    int getTxtWidth() {
        return DipUtils.dip2px(getContext(), 120);
    }

    /**
     * Fills the banner from nativeData in a fixed order: the sub-style, texts, media, logo, click
     * views and pulse. The pre-draw size fix and the ad registration come last.
     */
    public void initData() {
        width = DeviceUtil.getDisplaySize(CoreManager.getInstance().getContext()).getWidth();
        Bitmap bigBitmap = nativeData.getBigBitmap();
        int substyle = nativeData.getAdParam().getSubstyle();
        // Width reserved for the left button, 80 dp, subtracted from the media budget except in
        // sub-style 4.
        int leftSize = DipUtils.dip2px(getContext(), 80);
        // Every branch of the switch below sets this, so it is never 0 when the media size is
        // computed.
        int height =0;

        LogUtil.e("MixNativeBannerView", "subType:" + substyle);
        LogUtil.e("MixNativeBannerView", "btn txt:" + nativeData.getButtonText());

        //按钮文案
        String btnText = "立即查看";
        if (!TextUtils.isEmpty(nativeData.getButtonText())) {
            btnText = nativeData.getButtonText();
        }
        //类型设置判断---左边循环播放动画按钮
        switch (substyle) {
            case 1:
                btnTxtTwo.setVisibility(View.GONE);
                btnTxtOne.setVisibility(View.VISIBLE); //设置左边文案
                btnTxtOne.setText(btnText);
                adTextDesc.setLines(2);//只显示两行
                height = DipUtils.dip2px(getContext(), 80);
                // A fixed height is set on the root, so the media width computed later is derived
                // from this same height.
                rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                break;
            case 2:
                btnTxtTwo.setVisibility(View.GONE);
                btnTxtOne.setVisibility(View.VISIBLE);
                btnTxtOne.setText(btnText);
                adTextDesc.setLines(2);//只显示两行
                height = DipUtils.dip2px(getContext(), 100);
                rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                break;
            case 3:
                btnTxtTwo.setVisibility(View.GONE);
                btnTxtOne.setVisibility(View.VISIBLE);
                btnTxtOne.setText(btnText);
                //显示3行文字
                height = DipUtils.dip2px(getContext(), 120);
                adTextDesc.setLines(3);//显示3行
                rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                break;
            // Only sub-style 4 shows the right button and hides the left one.
            case 4:
                // 右边按钮
                btnTxtTwo.setVisibility(View.VISIBLE);
                btnTxtOne.setVisibility(View.GONE);
                btnTxtTwo.setText(btnText);
                adTextDesc.setLines(3);//显示3行
                height = DipUtils.dip2px(getContext(), 150);
                rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                break;
            default:
                btnTxtTwo.setVisibility(View.GONE);
                btnTxtOne.setVisibility(View.VISIBLE);
                btnTxtOne.setText(btnText);
                //文字标题处理
                adTextDesc.setLines(1);
                adTextTitle.setLines(1);

                height = DipUtils.dip2px(getContext(), 50);
                rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                break;
        }
        //文字标题处理
        if (!TextUtils.isEmpty(nativeData.getTitle())) {
            adTextTitle.setVisibility(View.VISIBLE);
            adTextTitle.setText(nativeData.getTitle());
        } else {
            adTextTitle.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(nativeData.getAdSource())){
            adSource.setVisibility(View.VISIBLE);
            adSource.setText(nativeData.getAdSource());
        } else {
            adSource.setVisibility(View.GONE);
        }
        //设置desc
        if (!TextUtils.isEmpty(nativeData.getDesc())) {
            adTextDesc.setVisibility(View.VISIBLE);
            adTextDesc.setText(nativeData.getDesc());
        } else {
            adTextDesc.setVisibility(View.GONE);
        }
        // A missing title is replaced with a fixed text after the GONE above, so the title view
        // always ends visible.
        if (TextUtils.isEmpty(nativeData.getTitle())) {
            adTextTitle.setVisibility(View.VISIBLE);
            adTextTitle.setText("猜你喜欢");
        }
        View titleLayout =  findViewById(R.id.mix_title_layout);
        ViewGroup.LayoutParams titleLayoutParams = titleLayout.getLayoutParams();
        // In sub-style 4 the title block spans the width; otherwise it wraps its content.
        if(substyle ==4){
            titleLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            titleLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        titleLayout.setLayoutParams(titleLayoutParams);

        //如果存在媒体，就放置媒体，然后是大图，然后是icon
        try {
            // Cleared first so a repeated initData does not stack old media or images.
            mediaContainer.removeAllViews();
            View mediaView = nativeData.getMediaView();
            if (mediaView != null) {
                //保留16比9显示
                BigDecimal ratio = new BigDecimal(16f / 9f);
                double roundedRatio = ratio.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                int picWidth = (int) (height * roundedRatio);
                //需要考虑文字的占位，如果宽度不足以显示就使用其他显示
                int mediaWidth = width - leftSize - getTxtWidth();//预留给按钮的空间
                // Without a left button, only the text width is reserved.
                if(substyle ==4 ){
                    mediaWidth = width - getTxtWidth();
                }
                if (mediaWidth > picWidth) {
                    mediaWidth = picWidth;
                } else {
                    // The media fills the whole budget here, so the left button text drops to 10
                    // sp to fit.
                    btnTxtOne.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mediaWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                params.rightMargin = DipUtils.dip2px(getContext(), 4);
                mediaContainer.setLayoutParams(params);

                // The big bitmap is drawn behind the media with CENTER_CROP; it is hidden when the
                // ad has none.
                if (bigBitmap != null) {
                    bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    bigImage.setImageBitmap(bigBitmap);
                    bigImage.setVisibility(View.VISIBLE);
                } else {
                    bigImage.setVisibility(View.GONE);
                }

                mediaContainer.setVisibility(VISIBLE);
                try {
                    //从原父容器移除后再放入媒体容器
                    if (null != mediaView.getParent()) {
                        ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                    }
                    mediaContainer.addView(mediaView);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else { //不存在媒体，放大图和icon
                //大图按原比例占宽，超出预留空间时缩小按钮字号
                if (bigBitmap != null) {
                    int bWidth = bigBitmap.getWidth();
                    int bHeight = bigBitmap.getHeight();
                    int mediaWidth = width - leftSize - getTxtWidth();
                    if(substyle ==4 ){
                        mediaWidth = width - getTxtWidth();
                    }
                    // The ratio comes from the bitmap's own aspect. For 1200×628 it is 1.9108,
                    // rounded to 1.91, so a 240 px height gives 458 px. A zero height gives an
                    // infinite ratio, which new BigDecimal rejects, and the catch below skips the
                    // rest of the media setup.
                    BigDecimal ratio = new BigDecimal((float) bWidth / (float) bHeight);
                    int picWidth = (int) (height * ratio.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    if (mediaWidth > picWidth) {
                        mediaWidth = picWidth;
                    } else {
                        btnTxtOne.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                    }
                    // FIT_CENTER keeps the whole image visible inside the computed width.
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(nativeData.getBigBitmap());
                    imageView.setId(R.id.img_big);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mediaWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mediaContainer.setLayoutParams(params);
                    mediaContainer.addView(imageView);
                    mediaContainer.setVisibility(VISIBLE);

                    //如果是竖图，把大图放到背景并显示模糊底图
                    if (bWidth < bHeight) {
                        ViewGroup.LayoutParams bigImageParams = bigImage.getLayoutParams();
                        int minWidth = bigLayout.getMinimumWidth();
                        bigImageParams.width = height > minWidth ? height : minWidth;
                        bigImage.setLayoutParams(bigImageParams);
                        bigImage.setVisibility(VISIBLE);
                        // Stored in copiedBitmap so closeAd can recycle it.
                        copiedBitmap = nativeData.getBigBitmap().copy(Bitmap.Config.RGB_565, true);
                        bigImage.setImageBitmap(copiedBitmap);
                        blurImage.setVisibility(VISIBLE);
                    } else {
                        bigImage.setVisibility(GONE);
                    }
                } else {
                    //没有大图的处理 看有无icon图标
                    int w = height;
                    if(substyle == 0 || substyle ==1){
                        w = height;
                    }  else {
                        w = DipUtils.dip2px(getContext(), 80);
                    }
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mediaContainer.setLayoutParams(params);
                    mediaContainer.addView(imageView);
                    //获取icon图
                    if (nativeData.getIconUrl() != null) {
                        // Captured as final so the download callback can use it after initData
                        // returns.
                        final int iconHeight = height;
                        // The download is asynchronous, so the callbacks below may run after
                        // registration has already happened.
                        NewPictureLoader.getInstance().downPictureBitmap(getContext(), nativeData.getIconUrl(), new NewPictureLoader.PictureBitmapListener() {
                            @Override
                            public void onLoadFail(String url, String msg) {
                                mediaContainer.setVisibility(GONE);
                                bigImage.setVisibility(GONE);
                            }

                            @Override
                            public void onLoadSuccess(String url, Bitmap bitmap) {
                                mediaContainer.setVisibility(VISIBLE);
                                //设置图片的兼容
                                if (nativeData.getBigBitmap() != null && bitmap != nativeData.getBigBitmap()) {
                                    mBitmap = nativeData.getBigBitmap().copy(Bitmap.Config.RGB_565, true);
                                } else {
                                    mBitmap = bitmap;
                                }
                                imageView.setImageBitmap(mBitmap);

                                //底部大图 显示icon放大背景
                                ViewGroup.LayoutParams bigImageParams = bigImage.getLayoutParams();
                                int minWidth = bigLayout.getMinimumWidth();
                                bigImageParams.width = iconHeight > minWidth ? iconHeight : minWidth;
                                bigImage.setLayoutParams(bigImageParams);
                                bigImage.setVisibility(VISIBLE);
                                // The background takes its own copy and replaces any earlier
                                // copiedBitmap reference.
                                copiedBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true);
                                bigImage.setImageBitmap(copiedBitmap);
                                blurImage.setVisibility(VISIBLE);
                            }
                        });
                    } else {
                        LogUtil.i("MixNativeBannerView", "新样式banner没有icon");
                        mediaContainer.setVisibility(View.GONE);
                        bigImage.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {

        }
        //ADLogo
        if(nativeData.getAdLogo() != null && imageLogo!=null){
            imageLogo.setImageBitmap(nativeData.getAdLogo());
        }
        //按钮右边，文字+整体点击
        List<View> clickViews = new ArrayList<>();
        if(substyle ==4){
            clickViews.add(btnTxtTwo);
        } else {
            clickViews.add(btnTxtOne);
        }
        clickViews.add(this);
        //按钮加上脉冲动画
        if(substyle ==4){
            startPulse(btnTxtTwo);
        }else {
            startPulse(btnTxtOne);
        }

        //背景大图尺寸不小于媒体容器
        mediaContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = mediaContainer.getWidth();
                if (width > 0) {
                    mediaContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    ViewGroup.LayoutParams params = bigImage.getLayoutParams();
                    if (params.width < mediaContainer.getWidth())
                        params.width = mediaContainer.getWidth();
                    if (params.height < mediaContainer.getHeight())
                        params.height = mediaContainer.getHeight();
                    bigImage.setLayoutParams(params);
                }
                // Returning false cancels the draw of the frame that set the new background size,
                // so that it takes effect first; a container without width (GONE) draws as is.
                return width <= 0;
            }
        });

        // Registration runs twice. The first uses the binder built from builder with the root's
        // params cast to FrameLayout.LayoutParams; the second uses the root view itself and its
        // params.
        if (builder != null) {
            nativeData.registerView(builder.build(), clickViews, (FrameLayout.LayoutParams) viewGroup.getLayoutParams());
        }
        nativeData.registerView(viewGroup, clickViews, viewGroup.getLayoutParams());
    }

    @Deprecated
    public void openAD(final NativeAdData nativeData, ADContainer adContainer) {
        this.nativeData = nativeData;
        adParam = nativeData.getAdParam();
        this.initData();
        closeImageView.setOnClickListener(null);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ADManager.getInstance().closeBanner();
            }
        });
        // Added only after initData, so the banner is sized, filled and registered before it
        // enters the container.
        adContainer.addADView(this, "banner");
        this.nativeData.getAdParam().openSuccess();
    }

    @Override
    public void showAd(ADParam adParam, ADContainer adContainer) {
        this.adParam = adParam;
        // initData reads nativeData, which the constructor sets; only openAD replaces it.
        this.initData();
        closeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // The show is reported before the view is added to the container and before openSuccess.
        adParam.onADShow();
        adContainer.addADView(this, "banner");
        nativeData.getAdParam().openSuccess();
    }

}
