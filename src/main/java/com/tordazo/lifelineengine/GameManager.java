/*
 * Holds which game is active, with an optional temporary game that overrides the current one when
 * reading it back. It also holds per-game lookup tables, keyed by the public game-name constants
 * and built once in the constructor. The event-prefix and ad-skip lookups read only currentGame
 * and ignore tempGame. Unknown or null games give null or false rather than throwing.
 */
package com.tordazo.lifelineengine;

import java.util.HashMap;
import java.util.Map;

public class GameManager {

	private static GameManager instance = null;
	public static String SILENT_NIGHT = "silentnight";
	public static String WHITEOUT2 = "whiteout2";
	public static String WHITEOUT1 = "whiteout1";
	
	private String currentGame = null;
	private String tempGame = null;
	
	private Map<String, String> eventPrefixMap;
	private Map<String, Boolean> adSkipMap;
	
	private GameManager() {
		eventPrefixMap = createEventPrefixMap();
		adSkipMap = createAdSkipMap();
	}
	
	private static Map<String,String> createEventPrefixMap(){
        Map<String,String> myMap = new HashMap<String,String>();
        myMap.put(WHITEOUT2, "wo2_ch1");
        myMap.put(SILENT_NIGHT, "silent_night");
        myMap.put(WHITEOUT1, "wo1");
        return myMap;
    }
	private static Map<String,Boolean> createAdSkipMap(){
        Map<String,Boolean> myMap = new HashMap<String,Boolean>();
        myMap.put(WHITEOUT2, true);
        myMap.put(SILENT_NIGHT, false);
        myMap.put(WHITEOUT1, true);
        return myMap;
    }

	public static GameManager getInstance() {
		if (instance == null) {
			instance = new GameManager();
		}
		return instance;
	}
	
	public void setTempGame(String tempGame) {
		this.tempGame = tempGame;
	}
	
	public void setGame(String gameName) {
		currentGame = gameName;
	}
	
	public String getGame() {
		// tempGame takes priority. Otherwise the stored game is returned, or "" when none was set,
		// so this method never returns null.
		return tempGame != null ? tempGame : currentGame == null ? "" : currentGame;
	}
	
	public String getGame(boolean ignoreTemp) {
		// With ignoreTemp true the temporary game is skipped. For example, with tempGame
		// "whiteout1" and currentGame "silentnight", true gives "silentnight" and false gives
		// "whiteout1".
		return tempGame!= null && !ignoreTemp ? tempGame : currentGame == null ? "" : currentGame;
	}
	
	public String getCustomEventPrefix() {
		// Returns null when no game is set or the game has no entry. For example, whiteout2 gives
		// "wo2_ch1".
		return eventPrefixMap.containsKey(currentGame) ? eventPrefixMap.get(currentGame) : null;
	}
	
	public boolean isGameAdSkippable() {
		return adSkipMap.containsKey(currentGame) ? adSkipMap.get(currentGame) : false;
	}
	
	public boolean requiresInternet(String game) {
		// This looks up the game passed in, not the current one, in the same table as
		// isGameAdSkippable. whiteout2 and whiteout1 give true, silentnight gives false, and any
		// other name gives false.
		return adSkipMap.containsKey(game) ? adSkipMap.get(game) : false;
	}

}
