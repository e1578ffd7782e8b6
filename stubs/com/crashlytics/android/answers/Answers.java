package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service: it records the names of the events it is given.
 */
public class Answers {
    private static Answers instance;
    public final List<String> events = new ArrayList<>();

    public static Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        // Only the name is recorded.
        events.add(event.name);
    }

    public void logLevelStart(LevelStartEvent event) {
        events.add("level_start:" + event.levelName);
    }
}
