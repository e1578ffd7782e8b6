package com.bigfishgames.bfglib.bfgreporting;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the publisher SDK's analytics reporting: it records the events it is given.
 */
public class bfgGameReporting {
    private static bfgGameReporting instance;
    public final List<String> events = new ArrayList<>();

    public static bfgGameReporting sharedInstance() {
        if (instance == null) {
            instance = new bfgGameReporting();
        }
        return instance;
    }

    public void logCustomEvent(String name, int value, int level, String details1, String details2,
                               String details3, Hashtable<String, String> params) {
        // Keeps only the name; the real SDK also reports the other arguments, ignored here.
        events.add(name);
    }

    public void logCustomPlacement(String placement) {
        events.add("placement:" + placement);
    }

    public void logRewardedVideoSeenWithProvider(String provider) {
        events.add("rewarded_video:" + provider);
    }
}
