/*
 * Shows a native ad either as a positioned message-style block or as a centred dialog over a
 * dimmed backdrop. initView inflates the layout and puts media into the ratio container. That
 * media is the ad data's own media view, or else a bitmap the ad data already holds or one
 * downloaded from the image URL. It then registers the views with the ad data. showAd records its
 * arguments and displays only once mediaReady is set. addBitmapImage sets that flag and replays a
 * pending showAd, so show and image load may finish in either order. closeAd clears the pending
 * flag so a late bitmap cannot reopen a closed ad.
 */
package com.brilavan.ad.nat.view;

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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.util.NativeYuansUtil;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.Size;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏模板
 */
public class NewNativeYuansView extends BaseNativeView {
    /**
     * Set either when the ad data supplies a media view during initView or when addBitmapImage
     * adds a bitmap; while false, showAd only stores its arguments.
     */
    private boolean mediaReady; //素材加载完成才展示
    /**
     * Set on every showAd call and cleared by closeAd, so a bitmap that arrives after showAd
     * replays that call from addBitmapImage, unless the ad was closed first.
     */
    private boolean showPending; //showAd调用时素材未加载完成，需要设置延时

    private ViewGroup rootView;
    private ViewBinder.Builder viewBinderBuilder;
    private RelativeLayout dialogLayout; //整个dialog内容布局
    private ImageView closeButton; //关闭按钮
    private ImageView closeButtonSecondary; //关闭按钮
    /**
     * Container from the latest showAd, kept so addBitmapImage can replay showAd with it.
     */
    private ADContainer adContainer;
    private String  logTag = "NativeYuansView";

    public NewNativeYuansView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);

    }

    @Override
    protected void initView() {
        super.initView();
        final List<View> views = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflated without a parent, so its layout params exist only after the addView below; both
        // registerView calls read them, which is why registration comes last.
        this.rootView = (ViewGroup) inflater.inflate(R.layout.native_yuans_view, null);
        dialogLayout = rootView.findViewById(R.id.dialog_layout);
        RatioFrameLayout mediaContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
        closeButton = rootView.findViewById(R.id.close_view);
        closeButtonSecondary = rootView.findViewById(R.id.close_view2);

        viewBinderBuilder = new ViewBinder.Builder(dialogLayout)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);

        //关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        closeButtonSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        //拦截点击，不做处理
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        views.add(dialogLayout);

        View mediaView = nativeData.getMediaView(); //获取媒体素材View
        if (mediaView != null) {
            mediaReady = true;
            LogUtil.i(logTag, "MediaView不为空");
            // A view can have only one parent and addView would throw if the media view were still
            // attached elsewhere.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams mediaLP = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mediaLP.gravity = Gravity.CENTER;
            mediaContainer.addView(mediaView, mediaLP);

            NativeYuansUtil.setWidth(mediaView);

            views.add(mediaView);
        }else{
            // Fallback order: a bitmap already cached on the ad data, then a download from the
            // URL. With neither, nothing is added and mediaReady stays false, so showAd never
            // displays this ad.
            String imageUrl = getImageUrl();
            Bitmap bitmap = nativeData.getBigBitmap();
            if(bitmap!=null){
                addBitmapImage(mediaContainer,bitmap);
            }else if(!TextUtils.isEmpty(imageUrl)){
                NewPictureLoader.getInstance().downPictureBitmap(getContext(), imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        LogUtil.i(logTag, "load img Success url:" + url);
                        // Caching the bitmap on the ad data lets a later initView on the same data
                        // take the synchronous branch above.
                        nativeData.setBigBitmap(bitmap);
                        addBitmapImage(mediaContainer,bitmap);
                    }
                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i(logTag, "load img failed: "+msg);
                        // mediaReady stays false here, so a pending showAd is never replayed; the
                        // failure is reported with code -13.
                        adParam.openFail("-13",msg,"","");
                    }
                });
            }
        }

        // The cast of rootView's params to FrameLayout.LayoutParams at the binder registration
        // relies on these being FrameLayout params.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        this.addView(rootView, lp);

        if (viewBinderBuilder != null) {
            nativeData.registerView(viewBinderBuilder.build(), views,
                    (FrameLayout.LayoutParams) this.rootView.getLayoutParams());
        }
        nativeData.registerView(this.rootView, views,
                this.rootView.getLayoutParams());
    }

    /**
     * 添加bitmap类型的View
     */
    private void addBitmapImage(RatioFrameLayout mediaContainer, Bitmap bitmap) {
        // Set before the pending check so the replayed showAd passes its mediaReady gate.
        mediaReady = true;
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams bitmapLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bitmapLP.gravity = Gravity.CENTER;
        mediaContainer.addView(imageView, bitmapLP);

        // Replays only when showAd already ran and closeAd has not cleared the flag since.
        if (showPending) {
            showAd(adParam, adContainer);
        }
    }

    @Override
    public void closeAd() {
        showPending = false;
        // For the dialog type, openSuccess is reported on close; the message type reports it at
        // show time instead.
        if (adParam != null && TextUtils.equals(adParam.getOpenType(), "plaque")) {
            adParam.openSuccess();
        }
        super.closeAd();
        LogUtil.i(logTag, "closeAd id=" + adParam.getId());
    }

    /**
     * 展示广告
     */
    @Override
    public void showAd(ADParam adParam, ADContainer container) {
        // The base call and the field updates run even when media is not ready, so a later replay
        // reuses this adParam and container.
        super.showAd(adParam, container);
        this.adContainer = container;
        this.showPending = true;
        this.adParam = adParam;
        if (mediaReady) {
            Size screenSize = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication());
            int adCanvasWidth = Integer.parseInt(this.adParam.getValue("width"));
            int adCanvasHeight = Integer.parseInt(this.adParam.getValue("height"));
            int adCanvasX = Integer.parseInt(this.adParam.getValue("x"));
            int adCanvasY = Integer.parseInt(this.adParam.getValue("y"));

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            String openAdType = this.adParam.getOpenType();
            LogUtil.i(logTag, "showAd id=" + adParam.getId());
            try {
                if (!openAdType.equals("plaque")) {
                    // If the block's bottom overflows the screen but its top is on screen, width
                    // becomes screen width minus y and x works out to y/2. Example: screen width
                    // 1080, y 800 gives width 280 and x 400. Height is left unchanged.
                    if (adCanvasY + adCanvasHeight > screenSize.getHeight() && adCanvasY <= screenSize.getHeight()) {
                        adCanvasX = (screenSize.getWidth() - (screenSize.getWidth() - adCanvasY))/2;
                        adCanvasWidth = screenSize.getWidth() - adCanvasY;
                    } else if (adCanvasY > screenSize.getHeight()) {
                        this.adParam.openFail("-19", "y值大于屏幕高", "", "");
                        return;
                    }
                    lp.width = adCanvasWidth;
                    lp.topMargin = adCanvasY;
                    lp.leftMargin = adCanvasX;

                    // Height is forced to 90% of the width on both rootView and this view, e.g.
                    // width 1000 gives 900.
                    if (TextUtils.equals(this.adParam.getPlatformName(), "kuaishou")) {
                        FrameLayout.LayoutParams parentLp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                        parentLp.height = (int) (adCanvasWidth * 0.9);
                        lp.height = parentLp.height;
                        rootView.setLayoutParams(parentLp);
                    }

                    // Writes the adjusted geometry back, so later readers of adParam see the
                    // values actually used.
                    this.adParam.setValue("width", "" + adCanvasWidth);
                    this.adParam.setValue("height", "" + adCanvasHeight);
                    this.adParam.setValue("x", "" + adCanvasX);
                    this.adParam.setValue("y", "" + adCanvasY);
                    closeButtonSecondary.setVisibility(View.VISIBLE);
                    this.adParam.onADShow();
                    this.adParam.openSuccess();
                    // Any non-dialog type is handed to addToContainer as "msg".
                    openAdType = "msg";
                } else {
                    //这里设置了内边距，所以大小需要重新设置下
                    int padding = DipUtils.dip2px(getContext(), 10);
                    dialogLayout.setPadding(padding, padding, padding, padding);
                    lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    // With the height set to MATCH_PARENT above, this translucent black fills the
                    // whole area behind the dialog.
                    setBackgroundColor(Color.parseColor("#80000000"));

                    if (TextUtils.equals(this.adParam.getPlatformName(), "kuaishou")) {
                        // Makes the dialog content a square as wide as the screen.
                        ViewGroup.LayoutParams parentLp = dialogLayout.getLayoutParams();
                        parentLp.width = screenSize.getWidth();
                        parentLp.height = parentLp.width;
                        dialogLayout.setLayoutParams(parentLp);
                    }

                    View lineView = rootView.findViewById(R.id.img_line);
                    lineView.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    this.adParam.onADShow();
                }
                // Applied before addToContainer so the container receives the final size and
                // margins.
                this.setLayoutParams(lp);
                addToContainer(container, openAdType);
            } catch (Exception e) {
                LogUtil.e(logTag, "showAd id=" + this.adParam.getId() + " error", e);
                this.adParam.openFail("-19", String.valueOf(e), "", "");
            }
        }
    }
}
