package com.bigfishgames.bfglib.bfgreporting;

/**
 * Stand-in for the publisher SDK's sign-in service: it keeps the delegate and has no signed-in
 * user.
 */
public class bfgRave {
    private static bfgRave instance;
    private bfgRaveDelegate delegate;

    public interface bfgRaveDelegate {
        void bfgRaveSignInSucceeded();

        void bfgRaveProfileFailedWithError(Exception error);

        void bfgRaveProfileSucceeded();

        void bfgRaveProfileCanceled();

        void bfgRaveChangeDisplayNameDidSucceed();

        void bfgRaveChangeDisplayNameDidFailWithError(Exception error);

        void bfgRaveUserLoginError(Exception error);

        void bfgRaveSignInFailedWithError(Exception error);

        void bfgRaveSignInCOPPAResult(boolean result);

        void bfgRaveSignInCancelled();

        void bfgRaveUserDidLogin(LoginDetails loginDetails);

        void bfgRaveUserDidLogout();
    }

    public static class LoginDetails {
    }

    public static bfgRave sharedInstance() {
        if (instance == null) {
            instance = new bfgRave();
        }
        return instance;
    }

    public void setDelegate(bfgRaveDelegate delegate) {
        // Stored but never called here, so no sign-in or profile callback fires, unlike the real
        // service.
        this.delegate = delegate;
    }

    public String currentRaveId() {
        return null;
    }
}
