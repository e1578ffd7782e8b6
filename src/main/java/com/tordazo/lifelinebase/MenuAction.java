/*
 * Binds a menu entry's resource ID to an action type and a data string, and doAction dispatches it
 * to the matching MenuListener callback. The data string carries the game, URL, link or video the
 * listener receives; openGallery passes none.
 */
package com.tordazo.lifelinebase;

import android.util.Log;

public class MenuAction {
	public enum actionType {
		none,
		playGame,
		openGallery,
		playWebGame,
		openUrl,
		openGameLink,
		watchAd,
		playVideo
	}

	String TAG = "MenuAction";

	/**
	 * Defaults to none, which doAction only logs.
	 */
	actionType mAction = actionType.none;
	String mData = "";
	MenuListener mListener;
	int mResourceID;

	/**
	 * The listener is called without a null check, so it must be set for every type except none
	 * and watchAd.
	 */
	public MenuAction(actionType _action, String _data, int _resourceID, MenuListener listener) {
		mAction = _action;
		mData = _data;
		mResourceID = _resourceID;
		mListener = listener;
	}

	public int getResourceID() {
		return mResourceID;
	}

	public void doAction() {
		switch (mAction) {
		case playGame:
			playGame();
			break;
		case openGallery:
			openGallery();
			break;
		case playWebGame:
			playWebGame();
			break;
		case openUrl:
			openUrl();
			break;
		case openGameLink:
			openGameLink();
			break;
		case watchAd:
			watchAd();
			break;
		case playVideo:
			playVideo();
			break;
		// The none case falls through into default and does nothing beyond logging.
		case none:
			Log.d(TAG, "Action of type NONE being performed");
		default:
			break;
		}
	}

	// -----------------------------------------------------------------------------
	// INDIVIDUAL ACTIONS
	// -----------------------------------------------------------------------------

	private void playGame() {
		Log.d(TAG, "Playing game with data: " + mData);
		mListener.onStartGame(mData);
	}

	private void openGallery() {
		Log.d(TAG, "Open gallery with data: " + mData);
		mListener.onOpenGallery();
	}

	private void playWebGame() {
		Log.d(TAG, "Playing web game with data: " + mData);
		mListener.onPlayWebGame(mData);
	}

	private void openUrl() {
		Log.d(TAG, "Opening Url with data: " + mData);
		mListener.onOpenURL(mData);
	}

	private void openGameLink() {
		Log.d(TAG, "Opening game link with data: " + mData);
		mListener.onOpenGameLink(mData);
	}

	/**
	 * Only logs; MenuListener has no callback for ads.
	 */
	private void watchAd() {
		Log.d(TAG, "Watching ad with data: " + mData);
	}

	private void playVideo() {
		Log.d(TAG, "Playing video with data: " + mData);
		mListener.onPlayVideo(mData);
	}
}
