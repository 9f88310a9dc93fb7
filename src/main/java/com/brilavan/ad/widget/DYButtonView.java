/*
 * Text view whose background is rebuilt as a ripple over a solid colour each time either colour is
 * set; both colours are kept in fields, so setting one keeps the other.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Button text view with a plain colour background and a press ripple.
 */
public class DYButtonView extends TextView {

    private int buttonColor;
    private int ripplesColor;

    public DYButtonView(Context context) {
        super(context);
    }

    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DYButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        updateBackground();
    }

    public void setRipplesColor(int color) {
        ripplesColor = color;
        updateBackground();
    }

    /**
     * Both colours are 0, fully transparent, until set; with no mask layer, the ripple is masked
     * against the colour layer.
     */
    private void updateBackground() {
        setBackground(new RippleDrawable(ColorStateList.valueOf(ripplesColor), new ColorDrawable(buttonColor), null));
    }
}
