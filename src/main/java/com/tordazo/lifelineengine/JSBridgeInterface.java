package com.tordazo.lifelineengine;

import com.tordazo.lifelineengine.data.Category;
import com.tordazo.lifelineengine.data.Checkpoint;
import com.tordazo.lifelineengine.data.SequenceNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contract for the script-driven story engine; the methods below return a boolean to report
 * whether the call took effect.
 */
public interface JSBridgeInterface {

	public abstract Object categories();

	public abstract boolean changeLanguage(String language, String categoriesDef);

	public abstract boolean collapseLastDelay();

	public abstract HashMap<String, Category> fetchCategories();

	public abstract ArrayList<String> getChapters();

	public abstract ArrayList<Checkpoint> getCheckpoints();

	public abstract String getGameDataFull();

	public abstract boolean getGameOverState();

	public abstract String getGameSpeed();

	/**
	 * Player data travels as raw bytes, while game data travels as a String through
	 * getGameDataFull and setGameDataFull.
	 */
	public abstract byte[] getPlayerDataFull();

	public abstract ArrayList<SequenceNode> getSequence();

	/**
	 * The overload takes a count of choices; the no-argument form leaves the count to the
	 * implementation.
	 */
	public abstract ArrayList<SequenceNode> getSequence(int numChoices);

	public abstract String getSimpleSequence();

	public abstract Object getVariable(String string);

	public abstract boolean isBridgeStarted();

	public abstract boolean isStarted();

	public abstract boolean loadCategoriesDef(String string, String string2);

	public abstract Object processJSCommand(String string);

	public abstract boolean processJSFile(String string);

	public abstract void requestWaypoint(String string);

	public abstract void reset();

	/**
	 * The rewind calls share one form: each takes a target named by a string and reports success
	 * as a boolean.
	 */
	public abstract boolean rewindToBeginning();

	public abstract boolean rewindToChapter(String string);

	public abstract boolean rewindToChoice(String string);

	public abstract boolean rewindToWaypoint(String string);

	public abstract boolean setGameDataFull(String string);

	public abstract void setGameOverState(boolean b);

	public abstract boolean setGameSpeed(String string);

	public abstract boolean setLanguage(String string);

	public abstract boolean setPlayerDataFull(byte[] bs);

	public abstract boolean setPurchasedKey(String string);

	public abstract boolean setSettingValue(Object object, String string);

	public abstract void setTextInput(String string, String string2);

	/**
	 * Each waypoint key maps to an array of string maps, so one waypoint can hold several entries.
	 */
	public abstract void setWaypoints(HashMap<String, HashMap<String, String>[]> waypoints);

	public abstract boolean startBridgeWithJSFile(String string);

	public abstract boolean startEngineWithCategoriesDef(String string,
			String string2);

	public abstract String stringify(String string);

	public abstract boolean triggerWaypoint(String string);

	/**
	 * Kept beside triggerWaypoint as a separate call, so the two can act differently on the same
	 * waypoint.
	 */
	public abstract boolean triggerWaypointForce(String string);

}
