package com.tordazo.lifelinebase.model;

/**
 * A value of EngineManager's delay map, which is keyed by the index of a node that has a delay.
 */
public class DelayNode {
}
