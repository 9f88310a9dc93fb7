package ad.vivo.nativead;

import com.brilavan.mediation.ad.manager.R;

/**
 * View ids the vivo agents look up.
 */
public class ViewIds {
    /**
     * The library's R.id.img_logo, exposed under the vivo package.
     */
    public static int img_logo = R.id.img_logo;
}
