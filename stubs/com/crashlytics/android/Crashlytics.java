package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash reporting service: exceptions are logged.
 */
public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
