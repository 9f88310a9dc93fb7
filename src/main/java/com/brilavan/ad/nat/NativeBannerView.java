/*
 * Lays out a horizontal banner row once in the constructor, then fills it per ad through
 * renderView. Clicks on the close label go to whatever CloseClickListener the caller has set.
 * renderView sets the texts, hides the parts that have nothing to show and loads the chosen
 * picture asynchronously into the image view.
 */
package com.brilavan.ad.nat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;

/**
 * Banner built in code: image (or icon), title and description, button text and a close control.
 */
public class NativeBannerView extends LinearLayout {
    private ImageView imageView;
    private TextView titleView;
    private TextView descView;
    private TextView buttonView;
    private TextView closeView;
    /**
     * Read on each click, so a listener set or replaced after construction still takes effect;
     * while it is null the close control does nothing.
     */
    private CloseClickListener closeClickListener;

    public interface CloseClickListener {
        void closeClicked();
    }

    public NativeBannerView(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = DipUtils.dip2px(activity, 4);
        setPadding(padding, padding, padding, padding);

        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        LinearLayout textLayout = new LinearLayout(activity);
        textLayout.setOrientation(VERTICAL);
        textLayout.setPadding(padding * 2, 0, padding * 2, 0);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        descView = new TextView(activity);
        descView.setTextColor(Color.GRAY);
        descView.setSingleLine(true);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(titleView);
        textLayout.addView(descView);
        // Width 0 with weight 1 gives the text column all the space the image, button and close
        // control leave, so long texts ellipsize instead of pushing the button out.
        addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        buttonView = new TextView(activity);
        buttonView.setTextColor(Color.WHITE);
        buttonView.setBackgroundColor(Color.parseColor("#2196F3"));
        buttonView.setPadding(padding * 2, padding, padding * 2, padding);
        addView(buttonView);

        closeView = new TextView(activity);
        closeView.setText("×");
        closeView.setTextColor(Color.GRAY);
        closeView.setPadding(padding * 2, 0, padding, 0);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeClickListener != null) {
                    closeClickListener.closeClicked();
                }
            }
        });
        addView(closeView);
    }

    public void setClickCloseListener(CloseClickListener listener) {
        this.closeClickListener = listener;
    }

    /**
     * showImage shows the first image, or the icon when there is none; showClose shows the close
     * control.
     */
    public void renderView(NativeAdData data, boolean showImage, boolean showClose) {
        titleView.setText(data.getTitle());
        descView.setText(data.getDesc());
        buttonView.setText(data.getButtonText());
        // A null or empty button text takes the button out of the layout (GONE) rather than
        // showing an empty label.
        buttonView.setVisibility(TextUtils.isEmpty(data.getButtonText()) ? GONE : VISIBLE);
        closeView.setVisibility(showClose ? VISIBLE : GONE);
        String url = data.getIconUrl();
        // The first image-list entry replaces the icon URL only when it is non-empty; for example
        // a list ["", "b"] keeps the icon URL, since only index 0 is checked.
        if (data.getImageList() != null && data.getImageList().size() > 0 && !TextUtils.isEmpty(data.getImageList().get(0))) {
            url = data.getImageList().get(0);
        }
        // The image is hidden when showImage is false or no URL is left; otherwise it is made
        // visible before the picture has arrived.
        imageView.setVisibility(showImage && !TextUtils.isEmpty(url) ? VISIBLE : GONE);
        if (showImage && !TextUtils.isEmpty(url)) {
            NewPictureLoader.getInstance().downPictureBitmap(getContext(), url, new NewPictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadFail(String url, String msg) {
                }

                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }
}
