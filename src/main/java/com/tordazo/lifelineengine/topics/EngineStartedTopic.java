package com.tordazo.lifelineengine.topics;

/**
 * Posted once the engine has loaded the save and started.
 */
public class EngineStartedTopic {
}
