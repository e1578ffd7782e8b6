package com.tordazo.lifelineengine;

/**
 * Analytics logging as the app's screens call it; AnswersLogger sends it to the services.
 */
public interface Logger {
    void logCustomEvent(String eventName);

    /**
     * The same event, with an item name attached.
     */
    void logCustomEvent(String eventName, String itemName);

    void logLevelStart(String levelName);

    void logException(Exception e);
}
