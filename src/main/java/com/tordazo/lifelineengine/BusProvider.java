package com.tordazo.lifelineengine;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's event bus. Events posted from another thread (the save service's worker) are handed
 * to the main thread, where the subscribers live.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus() {
        @Override
        public void post(final Object event) {
            // On the main thread the event goes straight to the subscribers.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // This goes back through this override, now on the main thread, so it
                        // reaches super.post.
                        post(event);
                    }
                });
            }
        }
    };

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
