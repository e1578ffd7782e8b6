package com.bigfishgames.bfglib.bfgpurchase;

/**
 * Stand-in for the publisher SDK's store service: it names the store this build is made for
 * (the google flavour) and sells nothing.
 */
public class bfgPurchase {
    private static bfgPurchase instance;

    public static bfgPurchase sharedInstance() {
        if (instance == null) {
            instance = new bfgPurchase();
        }
        return instance;
    }

    public String getAppstoreName() {
        return "google";
    }
}
