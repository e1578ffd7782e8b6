/*
 * Callbacks that MenuAction uses to carry out menu actions; MenuAction never calls closeSlideMenu.
 */
package com.tordazo.lifelinebase;

public interface MenuListener {
	void onStartGame(String _game);

	void onOpenGallery();

	void onOpenURL(String data);

	void onOpenGameLink(String data);

	void onPlayVideo(String mData);

	void onPlayWebGame(String mData);

	void closeSlideMenu();
}
