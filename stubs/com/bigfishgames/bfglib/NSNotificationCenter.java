package com.bigfishgames.bfglib;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the publisher SDK's notification center: observers register a method by name for a
 * notification name, and postNotificationName calls that method with an NSNotification, as the
 * SDK does when, for example, reachability changes.
 */
public class NSNotificationCenter {
    private static NSNotificationCenter instance;
    private final List<Object[]> observers = new ArrayList<>();

    public static NSNotificationCenter defaultCenter() {
        if (instance == null) {
            instance = new NSNotificationCenter();
        }
        return instance;
    }

    public void addObserver(Object observer, String selector, String name, Object object) {
        observers.add(new Object[]{observer, selector, name});
    }

    public void postNotificationName(String name, Object object) {
        NSNotification notification = new NSNotification();
        for (Object[] entry : new ArrayList<>(observers)) {
            if (!name.equals(entry[2])) {
                continue;
            }
            try {
                // Observers are matched by notification name alone; a missing method fails as
                // RuntimeException.
                Method method = entry[0].getClass().getMethod((String) entry[1], NSNotification.class);
                method.invoke(entry[0], notification);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
