/*
 * Loads and displays SDK splash ads, either for app launch or for an ADParam request. A call with
 * no param, or a param with id -1, is the launch case. It puts a placeholder in the shared splash
 * layout, reports events through ADParam.splashTrack and shows the ad in that layout. Other
 * requests report to their param and show the ad in the given container. loadAd may hold the very
 * first load until three seconds after SDK init, and each skip, time-over or failure ends in
 * toNextActivity, which reports the close and empties the splash layout.
 */
package ad.vivo.nativead;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

public class VivoSplashAgent {
    /**
     * The ad view of the launch splash. It is set in onAdReady, read by showSplash and cleared in
     * toNextActivity.
     */
    private View splashView;
    /**
     * Ad views of parameterized splashes keyed by ADParam id, each removed in toNextActivity.
     */
    private SparseArray<View> splashViews = new SparseArray<>();

    /**
     * Only the first loadAd call is checked for a delay.
     */
    private boolean firstLoad = true;

    private void loadSplash(Activity activity, final String code, final ADParam adParam, final ADContainer container) {
        // For the launch splash, a placeholder view fills the splash layout while the ad loads.
        // A parameterized splash reports onADShow from the SDK's onAdShow.
        if (adParam == null || adParam.getId() == -1) {
            View placeholderView = ConfigVigame.getInstance().createSplashView(activity, ConfigVigame.getInstance().isBlackFirst());
            SDKManager.getInstance().getLayout("splash").addView(placeholderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        LogUtil.d("ad-vv", "VivoSplashAgent --  splash load adid=" + (adParam != null ? adParam.getId() : -1));
        AdParams.Builder adParams = new AdParams.Builder(code);
        adParams.setFetchTimeout(3000);
        PackageInfo packageInfo = null;
        // The app name and version name are passed as title and description. If the package lookup
        // fails, the stack trace is printed and the ad loads without them.
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // A label given as plain text has no resource id (0).
            adParams.setAppTitle(labelRes != 0 ? activity.getResources().getString(labelRes) : packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString());
            adParams.setAppDesc(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!UIConmentUtil.isScreenPortrait(activity)) {
            adParams.setSplashOrientation(2);
        } else {
            adParams.setSplashOrientation(1);
        }
        new UnifiedVivoSplashAd(activity, new UnifiedVivoSplashAdListener() {
            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                LogUtil.d("ad-vv", "VivoSplashAgent --  splash onAdFailed -- code=" + vivoAdError.getCode() + " msg=" + vivoAdError.getMsg());
                // A launch failure is only tracked, while a parameterized failure is reported as
                // an open failure with the SDK's code and message. Both cases then leave the
                // splash.
                if (null == adParam || adParam.getId() == -1) {
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADFAIL, code);
                } else {
                    adParam.openFail("-20", "", vivoAdError.getCode() + "", vivoAdError.getMsg());
                }
                toNextActivity(code, adParam);
            }

            @Override
            public void onAdReady(View view) {
                LogUtil.d("ad-vv", "VivoSplashAgent --  splash onAdReady");
                if (null == adParam || adParam.getId() == -1) {
                    // This is stored first because showSplash reads the launch view from this
                    // field, not from its argument.
                    splashView = view;
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADDATA, code);
                    showSplash(view, adParam, null);
                } else {
                    // Kept by id until toNextActivity removes it.
                    splashViews.put(adParam.getId(), view);
                    adParam.onDataLoaded();
                    showSplash(view, adParam, container);
                }
            }

            @Override
            public void onAdShow() {
                LogUtil.d("ad-vv", "VivoSplashAgent --  splash onAdShow");
                if (null == adParam || adParam.getId() == -1) {
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.SELFSHOW, code);
                } else {
                    adParam.onADShow();
                }
            }

            @Override
            public void onAdSkip() {
                LogUtil.d("ad-vv", "VivoSplashAgent --  splash onAdSkip");
                if (null == adParam || adParam.getId() == -1) {
                    // For the launch splash, load success and show are tracked only when the ad
                    // ends, whether by skip or by time-over.
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADSUCC, code);
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.SHOW, code);
                } else {
                    adParam.openSuccess();
                }
                toNextActivity(code, adParam);
            }

            @Override
            public void onAdTimeOver() {
                LogUtil.d("ad-vv", "VivoSplashAgent --  splash onAdTimeOver");
                if (null == adParam || adParam.getId() == -1) {
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADSUCC, code);
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.SHOW, code);
                } else {
                    adParam.openSuccess();
                }
                toNextActivity(code, adParam);
            }

            @Override
            public void onAdClick() {
                LogUtil.d("ad-vv", "VivoSplashAgent --  splash onADClicked");
                if (null == adParam || adParam.getId() == -1) {
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.CLICKED, code);
                } else {
                    adParam.onClicked();
                }
            }
        }, adParams.build()).loadAd();
    }

    private void showSplash(View view, ADParam adParam, ADContainer container) {
        LogUtil.i("ad-vv", "VivoSplashAgent --  -- openad adid：" + (adParam != null ? adParam.getId() : -1));
        // Clears the launch placeholder, or any earlier view, before a new one is attached.
        SDKManager.getInstance().getLayout("splash").removeAllViews();
        // A parameterized splash with a container is shown in that container. Otherwise the launch
        // view is added to the splash layout and fills it.
        if (null != adParam && container != null) {
            container.addADView(view, "splash");
            return;
        }
        View adView = splashView;
        if (null != adView) {
            try {
                SDKManager.getInstance().getLayout("splash").addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        LogUtil.i("ad-vv", "VivoSplashAgent --  -- openad adview is null");
    }

    private void toNextActivity(final String code, ADParam adParam) {
        LogUtil.d("ad-vv", "VivoSplashAgent --  splash toNextActivity");
        if (null == adParam || adParam.getId() == -1) {
            ADParam.splashTrack("vivo", ADParam.EVENTStatus.CLOSE, code);
        } else {
            // The param's view is read into splashView and removed from the map. splashView is
            // then cleared below, together with the splash layout.
            splashView = splashViews.get(adParam.getId());
            splashViews.remove(adParam.getId());
            adParam.setStatusClosed();
        }
        SDKManager.getInstance().getLayout("splash").removeAllViews();
        splashView = null;
    }

    public void pause() {
    }

    public void loadAd(final String code, final ADParam adParam, final ADContainer container) {
        if (firstLoad) {
            LogUtil.d("ad-vv", "VivoSplashAgent --  It's the first time to loadAD, delay 3s");
            firstLoad = false;
            // The variable holds the time elapsed since init, not the wait. While initTime is
            // still 0 it is the whole clock value, so no wait happens.
            long delay = System.currentTimeMillis() - VivoAdInitializer.getInstance().getInitTime();
            // wait until 3 seconds have passed since the SDK finished initializing
            if (delay < 3000 && delay > 0) {
                // Example: the SDK is ready at t=50000 and the first call arrives at t=52500,
                // giving an elapsed 2500 ms, so loadSplash runs 500 ms later.
                HandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("ad-vv", "VivoSplashAgent --  5s gone, loadVivoMsgPlaque");
                        // The activity is looked up when the delayed load runs, not when loadAd
                        // was called.
                        loadSplash(CoreManager.getInstance().getActivity(), code, adParam, container);
                    }
                }, 3000 - delay);
                return;
            }
        }

        loadSplash(CoreManager.getInstance().getActivity(), code, adParam, container);
    }

    public void releaseAd(ADParam adParam) {
    }

    public void resume() {

    }
}
