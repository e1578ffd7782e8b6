package com.tordazo.lifelineengine.topics;

import com.tordazo.lifelineengine.data.SequenceNode;

import java.util.ArrayList;

/**
 * The nodes that a trigger or a text input added, for the notification scheduler.
 */
public class ScheduleTopic {
    public ArrayList<SequenceNode> sequenceNodes;

    /**
     * The list is kept as given, not copied, so later changes to it show here.
     */
    public ScheduleTopic(ArrayList<SequenceNode> sequenceNodes) {
        this.sequenceNodes = sequenceNodes;
    }
}
