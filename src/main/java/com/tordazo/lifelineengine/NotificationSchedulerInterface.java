package com.tordazo.lifelineengine;

import com.tordazo.lifelineengine.topics.ScheduleTopic;

/**
 * Schedules and cancels the story's notifications; EngineManager calls it after each trigger.
 */
public interface NotificationSchedulerInterface {
    void scheduleNotifications(ScheduleTopic scheduleTopic);

    /**
     * cancelAllNotifications clears shown notifications; cancelAllAlarms stops alarms not yet
     * fired.
     */
    void cancelAllNotifications();

    void cancelAllAlarms();
}
