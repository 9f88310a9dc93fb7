package com.brilavan.ad.nat;

import android.content.Context;
import android.view.View;

/**
 * Border view of gif ads; VivoNativeAgent never uses it as a click view.
 */
public class GifBorderView extends View {
    /**
     * Only the context constructor exists, so this view cannot be inflated from XML.
     */
    public GifBorderView(Context context) {
        super(context);
    }
}
