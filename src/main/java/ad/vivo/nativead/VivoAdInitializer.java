/*
 * Keeps one process-wide object that starts the ad SDK once and records whether and when the SDK
 * became ready. init checks its inputs and sets display flags on SDKManager. It then builds an SDK
 * config whose custom controller grants location, phone state, Wi-Fi state and external write
 * access while returning no location or IMEI, and starts SDK initialization. The SDK callback sets
 * initSuccess and initTime and notifies the single registered InitCallback. The native and splash
 * agents read initTime to decide how long to hold back their first load.
 */
package ad.vivo.nativead;

import android.app.Application;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;
import com.vivo.mobilead.manager.FPSetting;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

public class VivoAdInitializer {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static VivoAdInitializer instance = null;

    /**
     * Set only by the SDK callback, either on success or on the one failure code treated as
     * success, and never reset.
     */
    private boolean initSuccess = false;
    private InitCallback initListener;
    /**
     * Set before the SDK is called, so a repeated init is ignored even if the first attempt
     * failed. A call rejected for bad input leaves it false, so init can be tried again.
     */
    private boolean initStarted = false;
    /**
     * Wall-clock milliseconds at which the SDK reported ready. It stays 0 until then, so the
     * agents' elapsed-time checks see a very large gap and load at once.
     */
    private long initTime;

    public static VivoAdInitializer getInstance() {
        if (instance == null) {
            instance = new VivoAdInitializer();
        }
        return instance;
    }

    public long getInitTime() {
        return initTime;
    }

    public void init(Application application, String appId) {
        if (initStarted) {
            return;
        }
        // An appId shorter than two characters is rejected without marking init as started.
        if (application == null || appId == null || appId.length() < 2) {
            return;
        }
        initStarted = true;
        SDKManager.getInstance().setAutoHideFlag(true);
        SDKManager.getInstance().setVisibilityType(1);
        FPSetting.getInstance().init(application, "VivoOpenAdSDK", true);
        VAdConfig adConfig = new VAdConfig.Builder()
                .setMediaId(appId)
                .setDebug(false)
                .setCustomController(new VCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return true;
                    }

                    @Override
                    public VLocation getLocation() {
                        return null;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return true;
                    }

                    @Override
                    public String getImei() {
                        return null;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return true;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return true;
                    }

                })
                .build();
        VivoAdManager.getInstance().init(application, adConfig, new VInitCallback() {
            @Override
            public void suceess() {
                LogUtil.d("ad-vv", "suceess");
                initSuccess = true;
                initTime = System.currentTimeMillis();
                // Only the listener registered at this moment is told. One set after this callback
                // gets no notice and has to poll isInitSuccess.
                if (initListener != null) {
                    initListener.onInitFinished();
                }
            }

            @Override
            public void failed(@NonNull VivoAdError vivoAdError) {
                LogUtil.e("ad-vv", "failed: " + vivoAdError.toString());
                // This one error code is handled exactly like success. Any other failure leaves
                // initSuccess false and calls no listener.
                if (vivoAdError.getCode() == 402133) {
                    initSuccess = true;
                    initTime = System.currentTimeMillis();
                    if(initListener != null) {
                        initListener.onInitFinished();
                    }
                }
            }
        });
        VOpenLog.setEnableLog(false);
        VivoAdManager.getInstance().repairNavigationBar(true);
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public void setInitListener(InitCallback listener) {
        this.initListener = listener;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public static interface InitCallback {
        public void onInitFinished();
    }
}
