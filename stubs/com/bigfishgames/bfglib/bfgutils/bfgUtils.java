package com.bigfishgames.bfglib.bfgutils;

/**
 * Stand-in for the publisher SDK's utilities: the device is a phone.
 */
public class bfgUtils {
    public static boolean isTablet() {
        return false;
    }
}
