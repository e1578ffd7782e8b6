/*
 * Reads and writes string and boolean values in one private shared-preferences file, opened by
 * name on each call, so every Context of the app sees the same values.
 */
package com.tordazo.lifelineengine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings and flags, kept in the "lifeline preferences" shared preferences.
 */
public class PlayerSettings {
    private static final String PREFERENCES = "lifeline preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void writeString(Context context, String key, String value) {
        // commit writes to disk before returning, so a read straight afterwards sees the value,
        // but it blocks the calling thread while it writes.
        preferences(context).edit().putString(key, value).commit();
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        // The default is returned when the key is absent; a key stored with another type throws
        // ClassCastException.
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }
}
