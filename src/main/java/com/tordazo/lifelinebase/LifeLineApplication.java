/*
 * Keeps a process-wide count of activities that have resumed and not yet paused, through lifecycle
 * callbacks registered in onCreate. isActivityVisible reports whether that count is above zero,
 * and only the resume and pause callbacks change it.
 */
package com.tordazo.lifelinebase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application: it counts the app's resumed activities, so that sound, music and dialogs know
 * whether the player can see the app.
 */
public class LifeLineApplication extends Application {
    /**
     * Static so callers can read it without the Application instance; each resume adds one and
     * each pause takes one away, so it returns to 0 once every resumed activity has paused.
     */
    private static int resumedActivities = 0;

    public static boolean isActivityVisible() {
        return resumedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resets the count before the callbacks start counting.
        resumedActivities = 0;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivities++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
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
}
