package com.bigfishgames.bfglib;

/**
 * Stand-in for the publisher SDK's notification: a name and the object it was posted with.
 */
public class NSNotification {
    private final String name;
    private final Object object;

    public NSNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }
}
