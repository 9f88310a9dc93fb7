/*
 * Routes ad requests from the host framework to per-format agents, chosen by the type string of
 * each ADParam. initialize() must run before any other instance method, because it creates the
 * five agents, registers activity lifecycle callbacks and sets the SDK init listener. Until the
 * SDK reports a successful init, load() queues params in pendingParams and initWithCode() keeps
 * one splash code in pendingCode, and the init listener replays both once init finishes. After
 * that, load() prepares an ad, open() shows it and close() hides it, each going through a type
 * switch to pick the agent.
 */
package ad.vivo.nativead;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

import java.util.HashMap;
import java.util.Map;

public class VivoAdManager2 {
    public static String TAG = "VivoAdManager";
    private static VivoAdManager2 instance = null;
    private VivoStandardAdAgent standardAgent; // 管理插屏、视频、Banner
    private VivoNativeAgent nativeAgent; // 管理原生Banner/插屏
    private VivoNativeAgent2 plaqueVideoAgent; // 管理插屏视频
    private VivoSplashAgent splashAgent;
    private VivoIconAdAgent iconAgent; // 图标广告管理器
    /**
     * Only one code is kept, so a second initWithCode() before init finishes replaces the first.
     */
    private String pendingCode; // 保存挂起的广告代码
    /**
     * Keyed by ADParam code, so two params with the same code queued before init keep only the
     * later one; emptied after the replay in the init listener.
     */
    private Map<String, ADParam> pendingParams = new HashMap<>();

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static VivoAdManager2 getInstance() {
        if (instance == null) {
            instance = new VivoAdManager2();
        }
        return instance;
    }

    public VivoAdManager2() {
    }

    /**
     * Forwards the same param to all five agents, whatever its type.
     */
    public void release(ADParam adParam) {
        standardAgent.releaseAd(adParam);
        splashAgent.releaseAd(adParam);
        nativeAgent.releaseAd(adParam);
        plaqueVideoAgent.releaseAd(adParam);
        iconAgent.releaseAd(adParam);
    }

    /**
     * Shows an ad that load() prepared. natSplash, yuans and any unmatched type do nothing. For
     * msg the agent is chosen by openType instead: plaque shows an interstitial, banner requests
     * and attaches a banner, and any other openType does nothing.
     */
    public void open(ADParam adParam, ADContainer adContainer) {
        String type = adParam.getType();
        Log.i("ad-vv", TAG + " openAD type " + type + ",openType=" + adParam.getOpenType());
        switch (type) {
            case "natBanner":
                nativeAgent.openBanner(adParam, adContainer);
                break;
            case "natSplash":
                break;
            case "natPlaque":
                nativeAgent.openInterstitial(adParam, adContainer);
                break;
            case "splash":
                splashAgent.loadAd(adParam.getCode(), adParam, adContainer);
                break;
            // Banners are requested here, not in load(), which only marks them loaded; the banner
            // listener then attaches the view to adContainer.
            case "banner":
                standardAgent.loadBanner(adParam, adContainer);
                break;
            case "msg":
                String openType = adParam.getOpenType();
                switch (openType) {
                    case "plaque":
                        standardAgent.showPlaque(adParam);
                        break;
                    case "banner":
                        standardAgent.loadBanner(adParam, adContainer);
                        break;
                }
                break;
            case "plaque":
                standardAgent.showPlaque(adParam);
                break;
            case "yuans":
                break;
            case "plaqueVideo":
                plaqueVideoAgent.showInterstitial(adParam, adContainer);
                break;
            case "video":
                standardAgent.showVideo(adParam);
                break;
            case "icon":
                iconAgent.showIcon(adParam, adContainer);
                break;
        }
    }

    /**
     * Starts SDK init with the ad source's app id unless init has already succeeded; completion is
     * reported through the listener set in initialize().
     */
    public void init(ADSourceParam adSource) {
        if (!VivoAdInitializer.getInstance().isInitSuccess()) {
            VivoAdInitializer.getInstance().init(SDKManager.getInstance().getApplication(), adSource.getAppId());
        }
    }

    /**
     * Before init succeeds, this starts init with appId and keeps code, which the init listener
     * later loads as a splash; adType is not read on that path. Once init has succeeded, the code
     * is loaded at once, but only when adType is "splash"; other types do nothing.
     */
    public void initWithCode(String code, String appId, String mediaCode, String adType) {
        if (!VivoAdInitializer.getInstance().isInitSuccess()) {
            VivoAdInitializer.getInstance().init(SDKManager.getInstance().getApplication(), appId);
            pendingCode = code; // 保存代码，待初始化完成后用于加载广告
        } else {
            // 初始化成功，直接加载广告
            if (adType.equals("splash")) {
                HashMap<String, String> props = new HashMap<String, String>();
                props.put("code", code);
                // The init listener builds the same props, so a splash started from a code always
                // carries id -1 and a null container.
                props.put("id", "-1");
                splashAgent.loadAd(code, new ADParam(props), null);
            }
        }
    }

    /**
     * Only natBanner, natPlaque, banner, plaque and icon are closed through an agent; the other
     * types, including splash and video, take no action here.
     */
    public void close(ADParam adParam) {
        String type = adParam.getType();
        Log.i("ad-vv", TAG + " Close type " + type + ",openType=" + adParam.getOpenType());
        switch (type) {
            case "natBanner":
                nativeAgent.closeBanner(adParam);
                break;
            case "natSplash":
                break;
            case "natPlaque":
                nativeAgent.closeInterstitial(adParam);
                break;
            case "splash":
                break;
            case "banner":
                standardAgent.closeBanner(adParam);
                break;
            case "msg":
                break;
            case "plaque":
                standardAgent.closePlaque(adParam);
                break;
            case "yuans":
                break;
            case "plaqueVideo":
                break;
            case "video":
                break;
            case "icon":
                iconAgent.closeIcon(adParam); // 关闭图标广告
                break;
        }
    }

    /**
     * Creates the agents, hooks the lifecycle and init callbacks, and always returns true. Call it
     * once before open(), load(), close() or release(), which dereference the agents; each extra
     * call registers another set of lifecycle callbacks.
     */
    public boolean initialize() {
        standardAgent = new VivoStandardAdAgent();
        nativeAgent = new VivoNativeAgent();
        plaqueVideoAgent = new VivoNativeAgent2();
        iconAgent = new VivoIconAdAgent();
        splashAgent = new VivoSplashAgent();
        // Only the activity that CoreManager reports as current drives pausing, resuming and
        // destroying ads; events from other activities are ignored.
        CoreManager.getInstance().getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (CoreManager.getInstance().getActivity() == activity) {
                    resumeSplash();
                }

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (CoreManager.getInstance().getActivity() == activity) {
                    pauseSplash();
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (CoreManager.getInstance().getActivity() == activity) {
                    destroyAds();
                }
            }
        });
        VivoAdInitializer.getInstance().setInitListener(new VivoAdInitializer.InitCallback() {
            @Override
            public void onInitFinished() {
                if (!TextUtils.isEmpty(pendingCode)) {
                    HashMap<String, String> props = new HashMap<String, String>();
                    props.put("code", pendingCode);
                    props.put("id", "-1");
                    splashAgent.loadAd(pendingCode, new ADParam(props), null);
                    pendingCode = null;

                }
                for (Map.Entry<String, ADParam> paramEntry : pendingParams.entrySet()) {
                    ADParam pendingParam = paramEntry.getValue();
                    if (pendingParam != null) {
                        load(pendingParam);
                    }
                }
                pendingParams.clear();
            }
        });
        return true;
    }

    /**
     * Null params are dropped. Before init, the param is only queued by code and the init listener
     * calls load() again later. After init, each type goes to the agent that prepares it;
     * natBanner, natSplash, natPlaque and msg all use the native agent's one loadAd.
     */
    public void load(ADParam adParam) {
        if (adParam == null) {
            return;
        }
        if (!VivoAdInitializer.getInstance().isInitSuccess()) {
            Log.i("ad-vv", TAG + " add type " + adParam.getType());
            pendingParams.put(adParam.getCode(), adParam);
            return;
        }
        String type = adParam.getType();
        Log.i("ad-vv", TAG + " loadAD type " + type);
        switch (type) {
            case "natBanner":
                nativeAgent.loadAd(adParam);
                break;
            case "natSplash":
                nativeAgent.loadAd(adParam);
                break;
            case "natPlaque":
                nativeAgent.loadAd(adParam);
                break;
            case "splash":
                // A splash is only marked ready here; the real request happens in open() through
                // splashAgent.loadAd.
                adParam.setStatusLoadSuccess();
                break;
            case "banner":
                standardAgent.markLoaded(adParam);
                break;
            case "msg":
                nativeAgent.loadAd(adParam);
                break;
            case "plaque":
                standardAgent.loadPlaque(adParam);
                break;
            case "yuans":
                plaqueVideoAgent.loadExpressAd(adParam);
                break;
            case "plaqueVideo":
                plaqueVideoAgent.loadInterstitial(adParam);
                break;
            case "video":
                standardAgent.loadVideo(adParam);
                break;
            case "icon":
                iconAgent.loadIcon(adParam); // 加载图标广告
                break;
        }
    }

    /**
     * Returns true only when the standard agent's video bridge exists and consumes the back press.
     */
    public boolean handleBackPressed() {
        return standardAgent.handleBackPressed();
    }

    /**
     * Called from onActivityDestroyed for the current activity: frees the native agent's video and
     * destroys every stored icon ad, which also lets icons load again.
     */
    public void destroyAds() {
        nativeAgent.releaseVideo();
        iconAgent.destroyAll(); // 销毁所有图标广告
    }

    /**
     * Pauses more than the splash: the standard agent's video bridge, the splash agent and the
     * native agent's video. Called from onActivityPaused.
     */
    public void pauseSplash() {
        LogUtil.i("ad-vv",TAG+" splashPause");
        standardAgent.pause();
        splashAgent.pause();
        nativeAgent.pauseVideo();
    }

    /**
     * Resumes the same three agents as pauseSplash(), in the same order, from onActivityResumed.
     */
    public void resumeSplash() {
        LogUtil.i("ad-vv",TAG+" splashResume");
        standardAgent.resume();
        splashAgent.resume();
        nativeAgent.resumeVideo();
    }
}
