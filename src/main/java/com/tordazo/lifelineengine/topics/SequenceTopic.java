package com.tordazo.lifelineengine.topics;

import com.tordazo.lifelineengine.data.SequenceNode;

import java.util.ArrayList;

/**
 * The story's sequence changed; resetAll asks the screen to rebuild it.
 */
public class SequenceTopic {
    public ArrayList<SequenceNode> sequenceNodes;
    public boolean resetAll;

    /**
     * resetAll is false: the nodes update the sequence rather than rebuild it.
     */
    public SequenceTopic(ArrayList<SequenceNode> sequenceNodes) {
        this(sequenceNodes, false);
    }

    public SequenceTopic(ArrayList<SequenceNode> sequenceNodes, boolean resetAll) {
        this.sequenceNodes = sequenceNodes;
        this.resetAll = resetAll;
    }
}
