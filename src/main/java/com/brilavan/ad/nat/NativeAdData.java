/*
 * Passes one loaded native ad between whoever fills it, the views that show it and the ADParam
 * that requested it. Views read the content fields. Their registerView calls are forwarded to
 * whichever registration listener has been set, and do nothing when none is. ADParam.onClicked
 * reaches the click listener kept here.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADParam;

import java.util.List;

/**
 * One loaded native ad: the agent fills it, the views read it and register through it.
 */
public class NativeAdData extends NativeData {
    private ADParam adParam;
    /**
     * An opaque object, set and read only through setData and getData; nothing in this class looks
     * inside it.
     */
    private Object data;
    private Bitmap adLogo;
    private Bitmap bigBitmap;
    /**
     * NativeBannerView uses it as the fallback picture when the image list has no usable first
     * entry.
     */
    private String iconUrl;
    private String title;
    private String desc;
    private String buttonText;
    private String renderType;
    private String adSource;
    private View mediaView;
    /**
     * Both built-in views use only the first entry: NativeBannerView skips a null or empty one,
     * NativePlaqueView only a null one.
     */
    private List<String> imageList;
    private MediaListener mediaListener;
    private RegisterListener registerListener;
    private RegisterViewListener registerViewListener;
    private DownloadListener downloadListener;
    /**
     * Invoked by ADParam.onClicked after that method has reported the click.
     */
    private OnClickListener onClickListener;

    /** The context is not kept: nothing here reads it. */
    public NativeAdData(Context context, ADParam adParam) {
        this.adParam = adParam;
    }

    public ADParam getAdParam() {
        return adParam;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setBigBitmap(Bitmap bigBitmap) {
        this.bigBitmap = bigBitmap;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    public void setIconBitmapUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setTittle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }

    /** The stored string itself (VivoNativeAgent compares it with ==). */
    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public String getRenderType() {
        return renderType;
    }

    /** Nothing sets it yet, so it stays null. */
    public String getAdSource() {
        return adSource;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public MediaListener getMediaListener() {
        return mediaListener;
    }

    public void setRegisterListener(RegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    public void setRegisterViewListener(RegisterViewListener registerViewListener) {
        this.registerViewListener = registerViewListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Does nothing until a RegisterViewListener is set; the layout params are passed through
     * unchanged, null included.
     */
    public void registerView(ViewBinder viewBinder, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        if (registerViewListener != null) {
            registerViewListener.registerAd(viewBinder, clickViews, layoutParams);
        }
    }

    public void registerView(ViewGroup container, List<View> clickViews, ViewGroup.LayoutParams layoutParams) {
        // A missing RegisterListener makes this a no-op before any param conversion.
        if (registerListener == null) {
            return;
        }
        // FrameLayout params pass as they are, and null stays null. Any other params are copied
        // through the ViewGroup.LayoutParams constructor, which keeps only width and height. For
        // example, LinearLayout params of 100 by 50 with a margin become FrameLayout params of 100
        // by 50 without margin or gravity.
        FrameLayout.LayoutParams params = null;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            params = (FrameLayout.LayoutParams) layoutParams;
        } else if (layoutParams != null) {
            params = new FrameLayout.LayoutParams(layoutParams);
        }
        registerListener.registerAd(container, clickViews, params);
    }
}
