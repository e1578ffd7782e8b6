package com.crashlytics.android.answers;

/**
 * Stand-in for the analytics service's named event.
 */
public class CustomEvent {
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
