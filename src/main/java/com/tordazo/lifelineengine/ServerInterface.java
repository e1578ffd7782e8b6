package com.tordazo.lifelineengine;

import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Server downloads report back through a DownloadReceiver.
 */
public class ServerInterface {

    /**
     * Results are delivered through the given handler, so they arrive on that handler's thread.
     */
    public static class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }
    }
}
