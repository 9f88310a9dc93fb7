/*
 * Loads, shows and closes floating icon ads, keeping one SDK icon object per ADParam id in
 * iconAds. loadIcon() builds the ad against the current activity, stores it and starts the
 * request; its listener reports ready, show, click, close and failure back to the ADParam and
 * maintains iconReady and iconShowing. showIcon() later reads position values from the param and
 * shows the stored ad, while closeIcon() and destroyAll() destroy stored ads and let loading run
 * again.
 */
package ad.vivo.nativead;

import android.util.SparseArray;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;

/**
 * Manages floating icon ads. Only one icon can be loaded at a time: iconReady blocks new loads
 * once one has loaded, until it is closed, fails or is destroyed.
 */
public class VivoIconAdAgent {
    /**
     * An entry lives from loadIcon() until closeIcon(), onAdFailed or destroyAll() removes it.
     */
    private SparseArray<UnifiedVivoFloatIconAd> iconAds = new SparseArray<UnifiedVivoFloatIconAd>();
    private ADParam pendingParam;
    /**
     * Set to false on a successful load and back to true once that icon is gone, so loadIcon
     * returns at once only while an icon is loaded.
     */
    private boolean iconReady = true;
    /**
     * Set when showIcon() starts showing and cleared on close; onAdFailed reads it to report an
     * open failure rather than a load failure.
     */
    private boolean iconShowing;

    /**
     * Destroys every stored icon, empties the map and lets loadIcon() run again.
     */
    public void destroyAll() {
        for (int i = 0; i < iconAds.size(); i++) {
            UnifiedVivoFloatIconAd value = iconAds.valueAt(i);
            if(value != null) {
                value.destroy();
            }
        }
        iconAds.clear();
        iconReady = true;
    }

    /**
     * The ad is looked up first, but failures are reported in this order: missing container,
     * missing activity, then no stored icon, each as open failure "-10".
     */
    public void showIcon(ADParam adParam, ADContainer adContainer) {
        UnifiedVivoFloatIconAd ad = iconAds.get(adParam.getId());
        if (adContainer == null) {
            adParam.openFail("-10", "container == null", "", "");
            return;
        }
        if (adContainer.getActivity() == null) {
            adParam.openFail("-10", "container.getActivity() == null", "", "");
            return;
        }
        if(ad == null) {
            adParam.openFail("-10", "iconAd == null", "", "");
            return;
        }
        // Each of width, height, x and y takes the param value when it is non-empty and
        // WRAP_CONTENT otherwise; a value that is not a decimal integer makes parseInt throw
        // NumberFormatException. For example width "120" gives 120, while an empty height stays
        // WRAP_CONTENT.
        String widthValue = adParam.getValue("width");
        int width = FrameLayout.LayoutParams.WRAP_CONTENT;
        if(widthValue.length() > 0) {
            width = Integer.parseInt(widthValue);
        }
        String heightValue = adParam.getValue("height");
        int height = FrameLayout.LayoutParams.WRAP_CONTENT;
        if(heightValue.length() > 0) {
            height = Integer.parseInt(heightValue);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, height);
        String xValue = adParam.getValue("x");
        int x = FrameLayout.LayoutParams.WRAP_CONTENT;
        if(xValue.length() > 0) {
            x = Integer.parseInt(xValue);
        }
        String yValue = adParam.getValue("y");
        int y = FrameLayout.LayoutParams.WRAP_CONTENT;
        if(yValue.length() > 0) {
            y = Integer.parseInt(yValue);
        }
        params.setMargins(x, y, -1, -1);
        LogUtil.i("ad-vv","VivoIconAgent iconad open "+adParam.getType()+" ,x="+x+",y="+y+",width="+width+",height="+height);
        iconShowing = true;
        // The SDK call takes the container's activity and the x and y values.
        ad.showAd(adContainer.getActivity(), x, y);
    }
    /**
     * Marks the param closed, destroys and forgets its icon, and lifts the one-icon block; with no
     * stored icon the param gets open failure "-10" instead.
     */
    public void closeIcon(ADParam adParam) {
        UnifiedVivoFloatIconAd ad = iconAds.get(adParam.getId());
        if(ad == null) {
            adParam.openFail("-10", "iconAd == null", "", "");
            return;
        }
        adParam.setStatusClosed();
        ad.destroy();
        iconAds.remove(adParam.getId());
        iconReady = true;
        if(pendingParam != null) {
            ADParam temp = pendingParam;
            pendingParam = null;
            loadIcon(temp);
        }
    }

    public void releaseAd(ADParam adParam) {
    }
    /**
     * Returns at once while an icon is loaded. Otherwise the new ad is stored under the param id
     * before loadAd(), so the failure and close paths of the listener can find and remove it by
     * that id.
     */
    public void loadIcon(final ADParam adParam) {
        if(!iconReady) {
            return;
        }
        AdParams adParams = new AdParams.Builder(adParam.getCode()).build();
        UnifiedVivoFloatIconAd ad = new UnifiedVivoFloatIconAd(CoreManager.getInstance().getActivity(), adParams, new UnifiedVivoFloatIconAdListener() {
            @Override
            public void onAdReady() {
                LogUtil.i("ad-vv","VivoIconAgent Video load success.paramId="+adParam.getId());
                iconReady = false;
                adParam.onDataLoaded();
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onAdShow() {
                LogUtil.i("ad-vv","VivoIconAgent iconad onAdShow");
                adParam.onADShow();
                adParam.openSuccess();
            }

            @Override
            public void onAdClick() {
                LogUtil.i("ad-vv","VivoIconAgent iconad onAdClick");
                adParam.onClicked();
            }

            @Override
            public void onAdClose() {
                LogUtil.i("ad-vv","VivoIconAgent iconad onAdClose");
                iconShowing = false;
                closeIcon(adParam);
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                LogUtil.i("ad-vv","VivoIconAgent iconad onAdFailed code ="+vivoAdError.getCode()+" msg = "+vivoAdError.getMsg());
                iconAds.remove(adParam.getId());
                iconReady = true;
                // A failure after showIcon() has run ends the open attempt and closes the param;
                // otherwise it counts as a failed load.
                if(iconShowing) {
                    adParam.openFail(vivoAdError.getCode()+"",vivoAdError.getMsg());
                    adParam.setStatusClosed();
                } else {
                    adParam.setStatusLoadFail(vivoAdError.getCode()+"",vivoAdError.getMsg());
                }
            }
        });
        iconAds.put(adParam.getId(), ad);
        ad.loadAd();
    }
}
