package com.bigfishgames.bfglib.bfgPush;

import android.util.Log;

/**
 * Stand-in for the publisher SDK's push service: registering only logs.
 */
public class bfgPushManager {
    public static void registerForPushNotifications() {
        Log.d("bfgPushManager", "registerForPushNotifications");
    }
}
