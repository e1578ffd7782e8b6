/*
 * Receives Big Fish Rave sign-in, profile and display-name callbacks and only logs each one under
 * the "RaveDelegate" tag; none of them changes any state. After a login it also reads the current
 * Rave ID and logs it. The errors passed to the failure callbacks are neither logged nor rethrown;
 * only the callback's name is logged.
 */
package com.tordazo.lifelinebase;

import android.util.Log;

import com.bigfishgames.bfglib.bfgreporting.bfgRave;

class MainRaveDelegate implements bfgRave.bfgRaveDelegate {
	static String TAG = "RaveDelegate";

	@Override
	public void bfgRaveSignInSucceeded() {
		Log.d(TAG, "bfgRaveSignInSucceeded");
	}

	@Override
	public void bfgRaveProfileFailedWithError(Exception error) {
		Log.d(TAG, "bfgRaveProfileFailedWithError");
	}

	@Override
	public void bfgRaveProfileSucceeded() {
		Log.d(TAG, "bfgRaveProfileSucceeded");
	}

	@Override
	public void bfgRaveProfileCanceled() {
		Log.d(TAG, "bfgRaveProfileCanceled");
	}

	@Override
	public void bfgRaveChangeDisplayNameDidSucceed() {
		Log.d(TAG, "bfgRaveChangeDisplayNameDidSucceed");
	}

	@Override
	public void bfgRaveChangeDisplayNameDidFailWithError(Exception error) {
		Log.d(TAG, "bfgRaveChangeDisplayNameDidFailWithError");
	}

	@Override
	public void bfgRaveUserLoginError(Exception error) {
		Log.d(TAG, "bfgRaveUserLoginError");
	}

	@Override
	public void bfgRaveSignInFailedWithError(Exception error) {
		Log.d(TAG, "bfgRaveSignInFailedWithError");
	}

	@Override
	public void bfgRaveSignInCOPPAResult(boolean p0) {
		// The COPPA result flag is not logged; only the callback name is.
		Log.d(TAG, "bfgRaveSignInCOPPAResult");
	}

	@Override
	public void bfgRaveSignInCancelled() {
		Log.d(TAG, "bfgRaveSignInCancelled");
	}

	@Override
	public void bfgRaveUserDidLogin(bfgRave.LoginDetails loginDetails) {
		Log.d(TAG, "bfgRaveUserDidLogin");
		// The ID is read from the shared bfgRave instance, not from loginDetails.
		String raveID = bfgRave.sharedInstance().currentRaveId();
		Log.d(TAG, "BFG Rave sign in succeeded with ID --- " + raveID);
	}

	@Override
	public void bfgRaveUserDidLogout() {
		Log.d(TAG, "bfgRaveUserDidLogout");
	}
}
