package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.brilavan.core.common.utils.HandlerUtil;

/**
 * Holds the host's Application and the current Activity.
 */
public class CoreManager {
    private static final CoreManager INSTANCE = new CoreManager();

    /**
     * Null until init. getApplication and getContext both return it.
     */
    private Application application;
    /**
     * Written only from the lifecycle callbacks. It is null before the first activity is created
     * and after the current one is destroyed.
     */
    private Activity activity;

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    private CoreManager() {
    }

    /**
     * Called once by the host. The current activity is the last one created or resumed, cleared
     * when that one is destroyed.
     */
    public void init(Application app) {
        this.application = app;
        // Each call adds another set of callbacks on top of any earlier ones.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                activity = a;
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // Resuming an existing activity makes it current again, for example when returning
                // from another one.
                activity = a;
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(final Activity a) {
                // Cleared after the other callbacks, which still compare with the current activity.
                HandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An activity that became current in the meantime is kept.
                        if (activity == a) {
                            activity = null;
                        }
                    }
                }, 0);
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        // Returns the application, not the activity, so callers get a context that outlives any
        // one screen.
        return application;
    }
}
