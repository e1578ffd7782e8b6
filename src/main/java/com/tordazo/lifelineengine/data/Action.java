package com.tordazo.lifelineengine.data;

/**
 * One option of a choice: the text shown and the waypoint it leads to.
 */
public class Action {
    public String text;
    public String waypoint;

    /**
     * When built by CategoryDeserializer, neither value is null.
     */
    public Action(String text, String waypoint) {
        this.text = text;
        this.waypoint = waypoint;
    }
}
