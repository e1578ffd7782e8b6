/*
 * Implements the engine's Logger by forwarding events to analytics services. Custom events go to
 * both Big Fish reporting and Answers, level starts go only to Answers, and exceptions go to
 * Crashlytics as non-fatal reports.
 */
package com.tordazo.lifelinebase;

import com.bigfishgames.bfglib.bfgreporting.bfgGameReporting;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.tordazo.lifelineengine.Logger;

import java.util.Hashtable;

public class AnswersLogger implements Logger {

	@Override
	public void logCustomEvent(String eventName) {
		// An empty parameter table is sent on each call, so only the event name carries data.
		Hashtable<String, String> params = new Hashtable<>();
		bfgGameReporting.sharedInstance().logCustomEvent(eventName, 1, 0, null, null, null, params);
		Answers.getInstance().logCustom(new CustomEvent(eventName));
	}

	@Override
	public void logCustomEvent(String eventName, String itemName) {
		Hashtable<String, String> params = new Hashtable<>();
		// The item name reaches only Big Fish reporting; the Answers event still carries just the
		// event name.
		bfgGameReporting.sharedInstance().logCustomEvent(eventName, 1, 0, itemName, null, null, params);
		Answers.getInstance().logCustom(new CustomEvent(eventName));
	}

	@Override
	public void logLevelStart(String levelName) {
		LevelStartEvent levelStartEvent = new LevelStartEvent()
			.putLevelName(levelName);
		Answers.getInstance().logLevelStart(levelStartEvent);
	}

	@Override
	public void logException(Exception e) {
		Crashlytics.logException(e);
	}

}
