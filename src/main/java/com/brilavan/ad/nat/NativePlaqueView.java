/*
 * Shows a single-image interstitial over the backdrop colour set in the constructor, and builds
 * its content anew on each renderView call. renderView clears the old children and centers a
 * fixed-size vertical column. It splits the column between the image and the close label, then
 * loads the first image asynchronously. The close label forwards clicks to the listener the caller
 * set.
 */
package com.brilavan.ad.nat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;

/**
 * Interstitial built in code: the first image over a close bar, centered on a dimmed screen.
 */
public class NativePlaqueView extends FrameLayout {
    /** Height of the close bar; VivoNativeAgent adds the same 54dp to the image height. */
    private static final float CLOSE_BAR_DP = 54.0F;

    private CloseClickListener closeClickListener;

    public interface CloseClickListener {
        void closeClicked();
    }

    public NativePlaqueView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.parseColor("#80000000"));
    }

    public void setClickCloseListener(CloseClickListener listener) {
        this.closeClickListener = listener;
    }

    /**
     * The image is maxHeight wide; image and close bar are allHeight tall together.
     */
    public void renderView(NativeAdData data, int maxHeight, int allHeight) {
        // Clearing first makes renderView repeatable: a second call replaces the previous column
        // instead of stacking another on top.
        removeAllViews();
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        LayoutParams contentParams = new LayoutParams(maxHeight, allHeight);
        contentParams.gravity = Gravity.CENTER;
        addView(content, contentParams);

        final ImageView imageView = new ImageView(getContext());
        // FIT_XY stretches the picture to fill the box, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Height 0 with weight 1 gives the image what the close bar leaves: with allHeight 600 px
        // and the 54dp bar at density 3 (162 px), the image gets 438 px.
        content.addView(imageView, new LinearLayout.LayoutParams(maxHeight, 0, 1));

        TextView closeView = new TextView(getContext());
        closeView.setText("×");
        closeView.setTextSize(24);
        closeView.setTextColor(Color.WHITE);
        closeView.setGravity(Gravity.CENTER);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeClickListener != null) {
                    closeClickListener.closeClicked();
                }
            }
        });
        content.addView(closeView, new LinearLayout.LayoutParams(maxHeight, DipUtils.dip2px(getContext(), CLOSE_BAR_DP)));

        // Only a null first entry is skipped here, so an empty string still goes to the loader;
        // with no images the image area stays empty.
        if (data.getImageList() != null && data.getImageList().size() > 0 && data.getImageList().get(0) != null) {
            NewPictureLoader.getInstance().downPictureBitmap(getContext(), data.getImageList().get(0), new NewPictureLoader.PictureBitmapListener() {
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
