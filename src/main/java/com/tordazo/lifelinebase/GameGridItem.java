/*
 * Pairs a resource ID with a game package name for one grid entry.
 */
package com.tordazo.lifelinebase;

class GameGridItem {

	public int mResourceID;
	public String mGamePackage;

	GameGridItem( int resourceID, String gamePackage ){
		mResourceID = resourceID;
		mGamePackage = gamePackage;
	}
	
	
}
