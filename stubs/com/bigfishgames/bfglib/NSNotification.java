package com.bigfishgames.bfglib;

/**
 * Stand-in for the publisher SDK's notification: what an observer's method is called with.
 */
public class NSNotification {
}
