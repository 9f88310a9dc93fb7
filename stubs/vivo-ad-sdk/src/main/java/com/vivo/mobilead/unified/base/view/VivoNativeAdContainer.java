// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.unified.base.view;

import android.app.Activity;
import android.widget.FrameLayout;

/** The container a NativeResponse is registered on. */
public class VivoNativeAdContainer extends FrameLayout {
    public VivoNativeAdContainer(Activity activity) {
        super(activity);
    }
}
