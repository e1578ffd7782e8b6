/*
 * Pairs a node string with a title string in two public fields set by the constructor.
 */
package com.tordazo.lifelineengine.data;

public class Checkpoint {
    public String node;
    public String title;

    public Checkpoint(String node, String title) {
        this.node = node;
        this.title = title;
    }
}
