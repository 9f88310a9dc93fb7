/*
 * Drives one ad request through VivoAdManager2: the string extras are turned into the request map,
 * and the manager loads the ad into a new ADParam. A main-thread Runnable then polls that param's
 * status until a load success, and then calls open. open either lets the manager show the ad, or
 * builds the view class named by the "view" extra by reflection with the native data.
 */
package com.brilavan.example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.view.NativeEmbeddedAdView;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.core.kinetic.api.CoreManager;

import java.util.HashMap;

import ad.vivo.nativead.VivoAdManager2;

/**
 * Example host: sets up the core with its Application, starts the vivo adapter, loads the ad that
 * the intent's extras describe and opens it once the param reports a load success. Extras other
 * than "appId", "view" and "json" become the ADParam's values.
 */
public class ExampleActivity extends Activity {
    ADParam param;
    /**
     * Set as the first step of open, before any view is built; ExampleRun polls it to know when to
     * stop stepping the looper.
     */
    boolean opened;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, so that CoreManager sees this activity being created.
        CoreManager.getInstance().init(getApplication());
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        HashMap<String, String> values = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Bundle.getString gives null for an extra that is not a String, so such a key
                // maps to null and later reads as "" through ADParam.getValue.
                values.put(key, extras.getString(key));
            }
        }
        String appId = values.remove("appId");
        final String view = values.remove("view");
        final String json = values.remove("json");
        VivoAdManager2.getInstance().initialize();
        VivoAdManager2.getInstance().init(new ADSourceParam(appId == null ? "example01" : appId));
        param = new ADParam(values);
        VivoAdManager2.getInstance().load(param);
        // The first check runs on a later main-looper turn, after onCreate returns; any status
        // other than fail or success, for example DATA_LOADED (1), reschedules this same Runnable
        // 100 ms later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (param.getStatus() == ADParam.STATUS_LOAD_FAIL) {
                    return;
                }
                if (param.getStatus() != ADParam.STATUS_LOAD_SUCCESS) {
                    handler.postDelayed(this, 100);
                    return;
                }
                open(view, json);
            }
        });
    }

    private void open(String view, String json) {
        opened = true;
        ADContainer container = new ADContainer(this);
        NativeAdData data = param.getNativeData();
        if (view == null || data == null) {
            VivoAdManager2.getInstance().open(param, container);
            return;
        }
        try {
            BaseNativeView adView = (BaseNativeView) Class.forName("com.brilavan.ad.nat.view." + view)
                    .getConstructor(Context.class, NativeAdData.class).newInstance(this, data);
            // The embedded view is given the json extra instead of the param.
            if (adView instanceof NativeEmbeddedAdView) {
                ((NativeEmbeddedAdView) adView).showAd(json, container);
            } else {
                adView.showAd(param, container);
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as an unknown class name or no (Context, NativeAdData)
            // constructor, surfaces as an unchecked exception carrying the name.
            throw new IllegalArgumentException("no view class " + view, e);
        }
    }

    @Override
    public void onBackPressed() {
        if (!VivoAdManager2.getInstance().handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
