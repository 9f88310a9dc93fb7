/*
 * Places a native ad at absolute positions read from a JSON string. showAd reads a "showRect" and
 * one or two "clickRect" entries and sizes this view to their bounding box. It then positions a
 * media container and two empty click views inside, relative to that box. The media container gets
 * the ad's media view, its big bitmap or an image downloaded from getImageUrl. Only once that
 * content is in place does registerAndShow add the ad-flag layout, register clicks, report success
 * and add the view to the container. Bad JSON, missing rects or no image report openFail with code
 * "-19".
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeEmbeddedAdView extends BaseNativeView {
    private FrameLayout mediaContainer;
    private View layoutView; //注册点击等操作的view
    private View buttonView; //嵌入view的按钮
    /**
     * Holds the media container and both click views; it is the view registered with the ad.
     */
    private FrameLayout rootContainer;
    private ViewBinder.Builder builder;
    /**
     * Ad-flag holder; registerAndShow adds it to the media container at the bottom right.
     */
    private LinearLayout imageLogoLayout;

    public NativeEmbeddedAdView(@NonNull Context context, NativeAdData data) {
        super(context, data);
        LogUtil.e("NativeEmbeddedAdView", "NativeEmbeddedAdView -- NativeAdData:" + data);
    }

    /**
     * Must run once per view: a second call would add imageLogoLayout again while it already has a
     * parent, and addView throws for that.
     */
    private void registerAndShow(ADContainer adContainer) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT; // 右下角对齐
        mediaContainer.addView(imageLogoLayout, params);
        setGGLogo(imageLogoLayout);
        //文字+整体点击
        List<View> clickViews = new ArrayList<>();

        // Both click rects and the media area are click targets, so a tap on any of them counts as
        // an ad click.
        clickViews.add(layoutView);
        clickViews.add(mediaContainer);
        clickViews.add(buttonView);

        // Registered twice: first through the binder with the root's params cast to
        // FrameLayout.LayoutParams, then with rootContainer itself.
        if (builder != null) {
            nativeData.registerView(builder.build(), clickViews, (FrameLayout.LayoutParams) rootContainer.getLayoutParams());
        }
        nativeData.registerView(rootContainer, clickViews, rootContainer.getLayoutParams());
        // Show and open success are reported before the view is added to the container.
        adParam.onADShow();
        adParam.openSuccess();
        addToContainer(adContainer, "msg");
        LogUtil.e("NativeEmbeddedAdView",
                "NativeEmbeddedAdView -- show NativeAdData:{\"adParam\":{\"adName\":\""
                + nativeData.getAdParam().getPositionName() + "\",\"id\":\"" + nativeData.getAdParam().getId() + "\"}\"desc\":\""
                + nativeData.getDesc() + "\",\"title\":\"" + nativeData.getTitle() + "\",\"buttontest\":\"" + nativeData.getButtonText() + "\"}");
    }

    /**
     * Fills the media container with a FIT_CENTER image under img_big; used for both the ready
     * bitmap and a downloaded one.
     */
    private void setImageView(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setId(R.id.img_big);
        imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params1.gravity = Gravity.CENTER;
        mediaContainer.addView(imageView,params1);
    }

    @Override
    protected void initView() {
        super.initView();
        //初始化方法
        mediaContainer = new FrameLayout(getContext());
        layoutView = new View(getContext());
        buttonView = new View(getContext());

        rootContainer = new FrameLayout(getContext());
        imageLogoLayout = new LinearLayout(getContext());
        imageLogoLayout.setOrientation(LinearLayout.HORIZONTAL);

        // FrameLayout draws later children on top, so the two click views sit above the media and
        // receive touches first.
        rootContainer.addView(mediaContainer);
        rootContainer.addView(layoutView);
        rootContainer.addView(buttonView);
        addView(rootContainer);

        // These IDs must match the ones given to the ViewBinder builder below, or the binder would
        // not find the views.
        mediaContainer.setId(R.id.fl_mediaViewContainer);
        layoutView.setId(R.id.dialog_layout);
        buttonView.setId(R.id.dialog_btn);
        imageLogoLayout.setId(R.id.logo_view);

        builder = new ViewBinder.Builder(rootContainer)
                .callToActionId(R.id.dialog_btn) //按钮
                .mediaViewId(R.id.fl_mediaViewContainer) //设置媒体居中 ,的容器
                .adFlagViewId(R.id.logo_view);
    }
    @Override
    public void closeAd() {
        LogUtil.e("NativeEmbeddedAdView", "NativeEmbeddedAdView -- closeAd adParam:" + adParam);
        super.closeAd();
    }

    /**
     * Expects JSON such as {"showRect":{"x","y","w","h"},"clickRect":[{...},{...}]} in pixels;
     * optInt turns a missing key into 0.
     */
    public void showAd(String json, ADContainer adContainer) {
        try {
            JSONObject doc = new JSONObject(json);
            LogUtil.e("NativeEmbeddedAdView", "NativeEmbeddedAdView -- showAd json:" + json);
            JSONObject jshowRect = doc.optJSONObject("showRect");
            JSONArray jclickRectArray = doc.optJSONArray("clickRect");
            // At least one click rect and a show rect are required; otherwise openFail is reported
            // and nothing is shown.
            if (jclickRectArray != null && jclickRectArray.length() > 0 && jshowRect != null){
                JSONObject jclickRect = jclickRectArray.optJSONObject(0);
                JSONObject jclickRect2 = null;
                if (jclickRectArray.length() > 1){
                    jclickRect2 = jclickRectArray.optJSONObject(1);
                }

                int clickRectX = jclickRect.optInt("x");
                int clickRectY = jclickRect.optInt("y");
                int clickRectW = jclickRect.optInt("w");
                int clickRectH = jclickRect.optInt("h");
                int clickRectMaxX = clickRectX + clickRectW;
                int clickRectMaxY = clickRectY + clickRectH;

                // With a single click rect, the second copies the first, so buttonView overlaps
                // layoutView and the bounding box is unchanged.
                int clickRect2X = clickRectX;
                int clickRect2Y = clickRectY;
                int clickRect2W = clickRectW;
                int clickRect2H = clickRectH;
                int clickRect2MaxX = clickRectMaxX;
                int clickRect2MaxY = clickRectMaxY;
                //有几个按钮
                if (jclickRect2 != null){
                    clickRect2X = jclickRect2.optInt("x");
                    clickRect2Y = jclickRect2.optInt("y");
                    clickRect2W = jclickRect2.optInt("w");
                    clickRect2H = jclickRect2.optInt("h");
                    clickRect2MaxX = clickRect2X + clickRect2W;
                    clickRect2MaxY = clickRect2Y + clickRect2H;
                }

                int showRectX = jshowRect.optInt("x");
                int showRectY = jshowRect.optInt("y");
                int showRectW = jshowRect.optInt("w");
                int showRectH = jshowRect.optInt("h");
                int showRectMaxX = showRectW + showRectX;
                int showRectMaxY = showRectH + showRectY;

                // Bounding box of all rects. Take showRect (0,100,300,200) and clickRect
                // (20,320,260,40). This gives min (0,100) and max (300,360), so the root is
                // 300×260 at left 0, top 100.
                int rootMinX = Math.min(Math.min(clickRectX,clickRect2X),showRectX);
                int rootMinY = Math.min(Math.min(clickRectY,clickRect2Y),showRectY);
                int rootMaxX = Math.max(Math.max(clickRectMaxX,clickRect2MaxX),showRectMaxX);
                int rootMaxY = Math.max(Math.max(clickRectMaxY,clickRect2MaxY),showRectMaxY);
                int rootW = rootMaxX - rootMinX;
                int rootH = rootMaxY - rootMinY;

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rootW, rootH);
                params.topMargin = rootMinY;
                params.leftMargin = rootMinX;
                // The view itself is placed by margins, so the container's parent must honour
                // FrameLayout-style margins for the position to apply.
                setLayoutParams(params);

                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(clickRectW, clickRectH);
                // Children are offset from the box origin; in the example the click view sits at
                // (20,220) and the media at (0,0).
                params2.topMargin = clickRectY - rootMinY;
                params2.leftMargin = clickRectX - rootMinX;
                layoutView.setLayoutParams(params2);

                FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(clickRect2W, clickRect2H);
                params3.topMargin = clickRect2Y - rootMinY;
                params3.leftMargin = clickRect2X - rootMinX;
                buttonView.setLayoutParams(params3);

                FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(showRectW, showRectH);
                params4.topMargin = showRectY - rootMinY;
                params4.leftMargin = showRectX - rootMinX;
                mediaContainer.setLayoutParams(params4);

                final View mediaView = nativeData.getMediaView();
                if(mediaView != null){
                    if (null != mediaView.getParent()) {
                        ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                    }
                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    params1.gravity = Gravity.CENTER;
                    mediaContainer.addView(mediaView,params1);
                    registerAndShow(adContainer);
                }else {
                    if(nativeData.getBigBitmap() != null){
                        setImageView(nativeData.getBigBitmap());
                        registerAndShow(adContainer);
                    }else {
                        // No media and no bitmap: the image is fetched, and registerAndShow runs
                        // only in the success callback.
                        final String imageUrl = getImageUrl();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            NewPictureLoader.getInstance().downPictureBitmap(getContext(), imageUrl, new NewPictureLoader.PictureBitmapListener() {
                                @Override
                                public void onLoadFail(String url, String msg) {
                                    //图片下载失败
                                    LogUtil.e("NativeEmbeddedAdView", "image download failed -- msg:" + msg);
                                    if(adParam != null){
                                        adParam.openFail("-19", "image download failed", "", "");
                                    }
                                }

                                @Override
                                public void onLoadSuccess(String url, Bitmap bitmap) {
                                    setImageView(bitmap);
                                    registerAndShow(adContainer);
                                }
                            });
                        }else {
                            //没有图片地址
                            if(adParam != null){
                                LogUtil.e("NativeEmbeddedAdView", "adView XY data is warring -- json:" + json);
                                adParam.openFail("-19", "adView XY data is warring", "", "");
                            }
                        }
                    }
                }
            } else {
                if(adParam != null){
                    LogUtil.e("NativeEmbeddedAdView", "adView XY data is warring -- json:" + json);
                    adParam.openFail("-19", "adView XY data is warring", "", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(adParam != null){
                LogUtil.e("NativeEmbeddedAdView", "adView XY data is warring -- json:" + json);
                adParam.openFail("-19", "adView XY data is warring", "", "");
            }
        }
    }

}
