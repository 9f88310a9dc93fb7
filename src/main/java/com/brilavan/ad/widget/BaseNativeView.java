package com.brilavan.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.List;

/**
 * Base of the native ad views: keeps the ad data and its param, builds the content in initView(),
 * and puts itself on screen through addToContainer().
 */
public class BaseNativeView extends FrameLayout {

    /**
     * Null when the view was built without data; adParam then stays null until showAd records one.
     */
    protected NativeAdData nativeData;
    protected ADParam adParam;
    protected Bitmap mBitmap;
    protected Bitmap iconBitmap;

    public BaseNativeView(Context context, NativeAdData data) {
        super(context);
        nativeData = data;
        adParam = data == null ? null : data.getAdParam();
        // Runs last, so subclasses can read nativeData and adParam in initView.
        initView();
    }

    /**
     * 子类在此创建布局，构造方法中调用一次
     */
    protected void initView() {
    }

    /**
     * Records the param only; subclasses attach the view and report the show themselves.
     */
    public void showAd(ADParam param, ADContainer container) {
        // Replaces whatever param the data carried when the view was built.
        this.adParam = param;
    }

    public ADParam getAdParam() {
        return adParam;
    }

    /**
     * Takes the view off the screen and reports the close.
     */
    public void closeAd() {
        // Removal comes first and works without a parent too. The close is reported only when a
        // param is known.
        UIConmentUtil.removeView(this);
        if (adParam != null) {
            adParam.setStatusClosed();
        }
    }

    /**
     * 广告logo: the ad-source text, if any, then the ad logo image.
     */
    protected void setGGLogo(LinearLayout layout) {
        // nativeData must be set here. A null or empty source adds no label, which leaves the logo
        // as the only child.
        if (!TextUtils.isEmpty(nativeData.getAdSource())) {
            TextView source = new TextView(getContext());
            source.setId(R.id.tv_source);
            // Half-transparent black behind white 10sp text, padded 5dp on each side.
            source.setBackgroundColor(Color.parseColor("#80000000"));
            source.setPadding(DipUtils.dip2px(getContext(), 5), 0, DipUtils.dip2px(getContext(), 5), 0);
            source.setGravity(Gravity.CENTER);
            source.setTextColor(Color.WHITE);
            source.setTextSize(10);
            source.setText(nativeData.getAdSource());
            layout.addView(source, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        ImageView logoView = new ImageView(getContext());
        // Falls back to the bundled drawable when the data brings no logo bitmap.
        if (nativeData.getAdLogo() != null) {
            logoView.setImageBitmap(nativeData.getAdLogo());
        } else {
            logoView.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        logoView.setId(R.id.img_logo);
        // Fixed at 30x15 dp. For example, density 3 gives 90x45 px.
        layout.addView(logoView, new LinearLayout.LayoutParams(DipUtils.dip2px(getContext(), 30),
                DipUtils.dip2px(getContext(), 15)));
    }

    /**
     * The first non-empty entry of the image list, or null.
     */
    public String getImageUrl() {
        // A null list and null or empty entries are skipped alike, so an all-empty list gives
        // null.
        List<String> imageList = nativeData.getImageList();
        if (imageList != null) {
            for (String url : imageList) {
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        }
        return null;
    }

    /**
     * Puts this view on screen through the container, or through SDKManager when there is none.
     */
    public void addToContainer(ADContainer container, String type) {
        if (container != null) {
            container.addADView(this, type);
        } else {
            SDKManager.getInstance().addADView(this, type);
        }
    }
}
