/*
 * Shows a native ad as a small positioned icon with an ad logo, a GIF border overlay and a close
 * button. initView does all the building: it picks the image from a cached bitmap, the first
 * non-empty image URL or the icon URL. It then sizes and positions itself from the x, y, width and
 * height values of adParam and registers its views with the ad data. showAd reports the show and
 * open success and adds the view to the "icon" container. If adParam is null, or no image source
 * exists, initView stops early and leaves the layout unfilled.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class NativeIconView extends BaseNativeView {

    /**
     * Root of all the child views. Its id and the children's ids let the ViewBinder locate the
     * media and ad flag views.
     */
    private FrameLayout rootLayout;
    private ImageView iconView;
    private LinearLayout logoContainer;
    /**
     * Built in initView once the ids are set, and used only when the views are registered.
     */
    private ViewBinder.Builder viewBinderBuilder;

    public NativeIconView(@NonNull Context context, @NonNull NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void initView() {
        super.initView();
        // Without adParam no position or size values can be read, so nothing is built.
        if (adParam == null) {
            return;
        }
        rootLayout = new FrameLayout(getContext());
        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoContainer = new LinearLayout(getContext());
        logoContainer.setOrientation(LinearLayout.HORIZONTAL);

        // These ids must match the ones given to the ViewBinder builder below, or the binder
        // cannot find the media and flag views.
        rootLayout.setId(R.id.dialog_layout);
        iconView.setId(R.id.fl_mediaViewContainer);
        logoContainer.setId(R.id.logo_view);

        this.addView(rootLayout);

        viewBinderBuilder = new ViewBinder.Builder(this.rootLayout)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);


        // A bitmap already on the ad data is used directly. Otherwise the first non-empty entry of
        // the image list wins, and the icon URL is used only when the list yields none.
        if (nativeData.getBigBitmap() != null) {
            iconView.setImageBitmap(nativeData.getBigBitmap());
        } else {
            // Use the first non-empty image url, falling back to the icon url
            String targetIconUrl = null;
            List<String> imgList = nativeData.getImageList();
            if (imgList != null && imgList.size() > 0) {
                for (String imgUrl : imgList) {
                    if (!TextUtils.isEmpty(imgUrl)) {
                        targetIconUrl = imgUrl;
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(targetIconUrl)) {
                // The load is asynchronous, so the layout below is built with an empty icon that
                // the success callback fills in later.
                NewPictureLoader.getInstance().downPictureBitmap(getContext(),
                        targetIconUrl,
                        new NewPictureLoader.PictureBitmapListener() {
                            @Override
                            public void onLoadFail(String url, String msg) {
                                if (adParam != null) {
                                    LogUtil.e("NativeIconView", "iconAd image load failed. url:" + url + "\nmsg:" + msg);
                                    adParam.openFail("-12", "iconAd image url is null", "", "");
                                }
                            }

                            @Override
                            public void onLoadSuccess(String url, Bitmap bitmap) {
                                // The downloaded bitmap is cached on the ad data so a later build
                                // can skip the download.
                                nativeData.setBigBitmap(bitmap);
                                iconView.setImageBitmap(bitmap);
                            }
                        });
            } else if (!TextUtils.isEmpty(nativeData.getIconUrl())) {
                NewPictureLoader.getInstance().downPictureBitmap(getContext(),
                        nativeData.getIconUrl(),
                        new NewPictureLoader.PictureBitmapListener() {
                            @Override
                            public void onLoadFail(String url, String msg) {
                                if (adParam != null) {
                                    LogUtil.e("NativeIconView", "iconAd image load failed. url:" + url + "\nmsg:" + msg);
                                    adParam.openFail("-12", "iconAd image url is null", "", "");
                                }
                            }

                            @Override
                            public void onLoadSuccess(String url, Bitmap bitmap) {
                                nativeData.setBigBitmap(bitmap);
                                iconView.setImageBitmap(bitmap);
                            }
                        });
            } else {
                // Failure is reported and the method returns before any layout is built, leaving
                // only the empty root layout.
                if (adParam != null) {
                    LogUtil.e("NativeIconView", "iconAd image url is null");
                    adParam.openFail("-12", "iconAd image url is null", "", "");
                }
                return;
            }
        }

        // Integer.parseInt throws NumberFormatException if any of these values is missing or not a
        // plain integer.
        int x = Integer.parseInt(adParam.getValue("x"));
        int y = Integer.parseInt(adParam.getValue("y"));
        int imageWidth = Integer.parseInt(adParam.getValue("width"));
        int imageHeight = Integer.parseInt(adParam.getValue("height"));
        int margin = DipUtils.dip2px(getContext(), 2);
        int closeViewSize = DipUtils.dip2px(getContext(), 15);

        // The icon height is fixed at 6/5 of the width and ignores the height value; a width of
        // 100 gives an icon 120 tall, inset by a 2dp margin.
        int iconHeight = imageWidth * 6 / 5;
        FrameLayout.LayoutParams iconParam = new FrameLayout.LayoutParams(imageWidth, iconHeight);
        iconParam.gravity = Gravity.CENTER;
        iconParam.setMargins(margin, margin, margin, margin);
        rootLayout.addView(iconView, iconParam);

        FrameLayout.LayoutParams logoParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        rootLayout.addView(logoContainer, logoParam);
        // Children are drawn in the order they are added: the icon, then the logo at the bottom
        // right, then the full-size GIF border over both, and the close button last so it sits on
        // top.
        setGGLogo(logoContainer);

        GifImageView gifView = new GifImageView(getContext());
        // Only the border background resource is set here, so this view draws a frame over the
        // icon and logo.
        gifView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifView.setBackgroundResource(R.drawable.native_msg_gif_border);
        rootLayout.addView(gifView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView closeImage = new ImageView(getContext());
        closeImage.setImageResource(R.drawable.native_close);

        FrameLayout.LayoutParams closeLayoutParam = new FrameLayout.LayoutParams(closeViewSize, closeViewSize);
        closeLayoutParam.gravity = Gravity.TOP | Gravity.RIGHT;
        closeLayoutParam.setMargins(margin, margin, margin, margin);
        rootLayout.addView(closeImage, closeLayoutParam);

        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        // The outer view has the full width and height values as its size and is placed by margins
        // x from the left and y from the top of its FrameLayout parent.
        FrameLayout.LayoutParams iconContainerParam = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        iconContainerParam.topMargin = y;
        iconContainerParam.leftMargin = x;

        setLayoutParams(iconContainerParam);
        setBackgroundColor(Color.WHITE);

        List<View> clickViews = new ArrayList<>();
        clickViews.add(rootLayout);

        if (viewBinderBuilder != null) {
            // The views are registered twice: once through the binder, which maps the media and ad
            // flag ids, and once with the root layout directly, both with the same click list.
            nativeData.registerView(viewBinderBuilder.build(), clickViews, (FrameLayout.LayoutParams)rootLayout.getLayoutParams());
        }
        nativeData.registerView(rootLayout, clickViews, rootLayout.getLayoutParams());
    }

    @Override
    public void closeAd() {
        super.closeAd();
       LogUtil.i("NativeIconView", "iconView closeAd");
    }

    @Override
    public void showAd(ADParam adParam, ADContainer adContainer) {
        super.showAd(adParam, adContainer);
        // Showing stops if adParam is still null after the base call, so no show or success is
        // reported.
        if (this.adParam == null) {
            return;
        }
        // The show and open success are reported before the view is added to the "icon" container.
        this.adParam.onADShow();
        this.adParam.openSuccess();
        addToContainer(adContainer, "icon");
        LogUtil.i("NativeIconView", "iconView showed");
    }
}
