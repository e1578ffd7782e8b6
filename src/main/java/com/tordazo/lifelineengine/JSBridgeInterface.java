/*
 * Defines the calls the app makes into a script-driven story engine. The engine is started from a
 * script file or from a categories definition plus a language. After that it is driven by
 * waypoints, rewinds and text input, and it is queried for the sequence, chapters, checkpoints and
 * variables. Game data is saved and restored as a String, while player data uses a byte array.
 * Most mutating calls return a boolean instead of throwing.
 */
package com.tordazo.lifelineengine;

import com.tordazo.lifelineengine.data.Category;
import com.tordazo.lifelineengine.data.Checkpoint;
import com.tordazo.lifelineengine.data.SequenceNode;

import java.util.ArrayList;
import java.util.HashMap;

public interface JSBridgeInterface {

	public abstract Object categories();

	/**
	 * Both this and loadCategoriesDef take the definition and the language, but the parameter
	 * order differs between them.
	 */
	public abstract boolean changeLanguage(String language, String categoriesDef);

	public abstract boolean collapseLastDelay();

	public abstract HashMap<String, Category> fetchCategories();

	public abstract ArrayList<String> getChapters();

	public abstract ArrayList<Checkpoint> getCheckpoints();

	public abstract String getGameDataFull();

	public abstract boolean getGameOverState();

	public abstract String getGameSpeed();

	public abstract byte[] getPlayerDataFull();

	public abstract ArrayList<SequenceNode> getSequence();

	/**
	 * The overload returns the nodes from the given index on; the no-argument form returns them
	 * all.
	 */
	public abstract ArrayList<SequenceNode> getSequence(int from);

	public abstract String getSimpleSequence();

	public abstract Object getVariable(String name);

	public abstract boolean isBridgeStarted();

	public abstract boolean isStarted();

	public abstract boolean loadCategoriesDef(String categoriesDef, String language);

	/**
	 * processJSCommand returns an untyped Object, while stringify takes an expression and returns
	 * a String.
	 */
	public abstract Object processJSCommand(String command);

	public abstract boolean processJSFile(String script);

	public abstract void requestWaypoint(String waypoint);

	public abstract void reset();

	public abstract boolean rewindToBeginning();

	public abstract boolean rewindToChapter(String chapter);

	public abstract boolean rewindToChoice(String choice);

	public abstract boolean rewindToWaypoint(String waypoint);

	public abstract boolean setGameDataFull(String gameData);

	public abstract void setGameOverState(boolean gameOver);

	public abstract boolean setGameSpeed(String speed);

	public abstract boolean setLanguage(String language);

	public abstract boolean setPlayerDataFull(byte[] playerData);

	public abstract boolean setPurchasedKey(String string);

	public abstract boolean setSettingValue(Object value, String name);

	public abstract void setTextInput(String text, String waypoint);

	/**
	 * Each waypoint name maps to an array of string-to-string maps.
	 */
	public abstract void setWaypoints(HashMap<String, HashMap<String, String>[]> waypoints);

	public abstract boolean startBridgeWithJSFile(String script);

	public abstract boolean startEngineWithCategoriesDef(String categoriesDef,
			String language);

	public abstract String stringify(String expression);

	public abstract boolean triggerWaypoint(String waypoint);

	/**
	 * This is the forcing variant of triggerWaypoint with the same signature; how they differ is
	 * up to the implementation.
	 */
	public abstract boolean triggerWaypointForce(String waypoint);

}
