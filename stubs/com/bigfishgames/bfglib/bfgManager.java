package com.bigfishgames.bfglib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the publisher SDK's manager: it keeps the activity it is given and logs the
 * privacy requests, which the real SDK answers with its own privacy screen.
 */
public class bfgManager {
    private static final String TAG = "bfgManager";
    private static bfgManager instance;
    private static Activity parentViewController;
    public static int privacyShown;

    public static bfgManager sharedInstance() {
        if (instance == null) {
            instance = new bfgManager();
        }
        return instance;
    }

    public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
        parentViewController = activity;
    }

    public static void activityCreated(Activity activity) {
        Log.d(TAG, "activityCreated: " + activity);
    }

    public static Activity getParentViewController() {
        return parentViewController;
    }

    public void setParentViewController(Activity activity) {
        parentViewController = activity;
    }

    public void showPrivacy() {
        privacyShown++;
        Log.d(TAG, "showPrivacy");
    }
}
