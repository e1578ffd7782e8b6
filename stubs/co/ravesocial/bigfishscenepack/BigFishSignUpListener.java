package co.ravesocial.bigfishscenepack;

import co.ravesocial.sdk.RaveCallbackResult;
import co.ravesocial.sdk.RaveException;

/**
 * Stand-in for the sign-in scene's listener.
 */
public interface BigFishSignUpListener {
    void onSceneComplete(RaveCallbackResult result, BigFishSignUpData data, RaveException exception);
}
