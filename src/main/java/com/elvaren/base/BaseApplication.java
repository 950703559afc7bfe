package com.elvaren.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Application that tracks whether any of its activities is started, so callers can tell a stop
 * caused by leaving the app from a stop caused by moving between its screens.
 */
public class BaseApplication extends Application {

    public enum AppStatus {
        FOREGROUND, BACKGROUND
    }

    /**
     * Activities between onActivityStarted and onActivityPreStopped. The guard below keeps it from
     * going under zero when a stop arrives without a counted start.
     */
    private int startedCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // When moving between screens, the next activity starts before the previous one
                // stops, so the count stays above zero and no BACKGROUND is seen.
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityPreStopped(Activity activity) {
                // Counted down before the activity's fragments are stopped, so their onStop
                // already sees BACKGROUND when the last activity stops.
                if (startedCount > 0) {
                    startedCount--;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * BACKGROUND while no activity of the app is started, FOREGROUND otherwise.
     */
    public AppStatus getAppStatus() {
        // Read at call time, so a caller inside a fragment's onStop sees the count already
        // lowered.
        return startedCount > 0 ? AppStatus.FOREGROUND : AppStatus.BACKGROUND;
    }
}
