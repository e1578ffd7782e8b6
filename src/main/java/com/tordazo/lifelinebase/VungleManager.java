/*
 * Wraps the ad SDK's VunglePub object in a lazily created singleton, whose constructor initialises
 * the SDK with the application id. The remaining methods pass lifecycle calls, listeners and ad
 * requests straight through.
 */
package com.tordazo.lifelinebase;

import android.content.Context;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * The video ads that skip a story's long waits, through the ad SDK.
 */
public class VungleManager {
    private static VungleManager instance;
    private final VunglePub vunglePub = VunglePub.getInstance();

    private VungleManager(Context context) {
        // The application context is passed so the SDK does not keep the activity that first asked
        // for the manager.
        vunglePub.init(context.getApplicationContext(), BuildConfig.APPLICATION_ID);
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static VungleManager getInstance(Context context) {
        if (instance == null) {
            instance = new VungleManager(context);
        }
        return instance;
    }

    public void onResume() {
        vunglePub.onResume();
    }

    public void onPause() {
        vunglePub.onPause();
    }

    public void addListener(EventListener listener) {
        vunglePub.addEventListeners(listener);
    }

    public void clearListeners() {
        vunglePub.clearEventListeners();
    }

    public void playAd() {
        vunglePub.playAd();
    }

    public boolean isAdPlayable() {
        return vunglePub.isAdPlayable();
    }
}
