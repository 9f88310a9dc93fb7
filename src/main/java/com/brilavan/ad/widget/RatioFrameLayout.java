/*
 * FrameLayout that, when a positive ratio is set, measures twice: first with the parent's specs,
 * then again with exact specs where one side is derived from the other.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout kept at a width/height ratio: in portrait (1) the height follows the measured width,
 * in landscape (0) the width follows the measured height. A ratio of 0 means no ratio.
 */
public class RatioFrameLayout extends FrameLayout {

    /**
     * Width divided by height; 0 or a negative value turns the second measure off.
     */
    private float ratio;
    /**
     * Only 0 keeps the height and derives the width; the default 1 and any other value keep the
     * width.
     */
    private int screenOrientation = 1;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example: ratio 1.5 and measured width 300 give height (int)(300 / 1.5) = 200; in
        // orientation 0 a measured height of 200 gives width 300; fractions are truncated.
        if (screenOrientation == 0) {
            width = (int) (height * ratio);
        } else {
            height = (int) (width / ratio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
