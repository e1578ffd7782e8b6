package co.ravesocial.bigfishscenepack.ui.scene.impl;

import android.app.Activity;

import co.ravesocial.bigfishscenepack.BigFishSignUpListener;
import co.ravesocial.sdk.RaveCallbackResult;
import co.ravesocial.sdk.RaveException;

/**
 * Stand-in for the sign-in service's login scene. No sign-in service is reachable, so showing it
 * reports an error to the listener.
 */
public class RaveLoginScene {
    private final Activity activity;
    private String xmlResourceFileName;
    private BigFishSignUpListener listener;

    public RaveLoginScene(Activity activity) {
        this.activity = activity;
    }

    public void setXmlResourceFileName(String xmlResourceFileName) {
        this.xmlResourceFileName = xmlResourceFileName;
    }

    public void setListener(BigFishSignUpListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real scene, shows nothing: reports an error.
     */
    public void show() {
        if (listener != null) {
            listener.onSceneComplete(RaveCallbackResult.RESULT_ERROR, null,
                    new RaveException("sign-in service not available"));
        }
    }
}
