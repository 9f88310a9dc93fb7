package com.brilavan.ad.util;

import android.view.View;
import android.view.ViewGroup;

import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.SPUtil;

public class NativeYuansUtil {

    /**
     * Gives the view the yuans width that VivoNativeAgent2 saves (in dp, default 200).
     */
    public static void setWidth(View view) {
        // The view must already have LayoutParams. Only the width changes. Example: the default
        // 200dp is 400 px at density 2.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = DipUtils.dip2px(view.getContext(), SPUtil.getInt("yuans", "yuansWidth", 200));
        view.setLayoutParams(lp);
    }
}
