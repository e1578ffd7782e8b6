package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video-ad SDK. It has no ad to play: setAdPlayable is for a test's own call.
 * Playing an ad that is there tells the listeners it started and was watched to the end.
 */
public class VunglePub {
    private static VunglePub instance;
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean adPlayable = false;

    public static VunglePub getInstance() {
        if (instance == null) {
            instance = new VunglePub();
        }
        return instance;
    }

    public void init(Context context, String appId) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void addEventListeners(EventListener... eventListeners) {
        for (EventListener listener : eventListeners) {
            listeners.add(listener);
        }
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    public void setAdPlayable(boolean adPlayable) {
        this.adPlayable = adPlayable;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onAdPlayableChanged(adPlayable);
        }
    }

    /**
     * Listeners are called at once on the caller's thread, unlike the SDK, which reports ad events
     * later.
     */
    public void playAd() {
        List<EventListener> current = new ArrayList<>(listeners);
        if (!adPlayable) {
            for (EventListener listener : current) {
                listener.onAdUnavailable("No ad available");
            }
            return;
        }
        adPlayable = false;
        for (EventListener listener : current) {
            listener.onAdStart();
        }
        for (EventListener listener : current) {
            listener.onAdEnd(true, false);
        }
    }
}
