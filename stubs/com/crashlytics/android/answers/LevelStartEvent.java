package com.crashlytics.android.answers;

/**
 * Stand-in for the analytics service's level start event.
 */
public class LevelStartEvent {
    String levelName;

    public LevelStartEvent putLevelName(String levelName) {
        this.levelName = levelName;
        return this;
    }
}
