/*
 * Maps a game identifier to raw sound resources for its game buttons and its settings, with a
 * branch for each of the two GameManager games it knows and a default for any other.
 */
package com.tordazo.lifelinebase;

import com.tordazo.lifelineengine.GameManager;

/**
 * Picks each game's button sounds.
 */
public class UiAudioHelper {
    private static UiAudioHelper instance;

    /**
     * Created on the first call and reused after that; the helper holds no state.
     */
    public static UiAudioHelper sharedInstance() {
        if (instance == null) {
            instance = new UiAudioHelper();
        }
        return instance;
    }

    public int getGameButtonAudio(String game) {
        // The constant comes first in equals, so a null game falls through to the default instead
        // of throwing.
        if (GameManager.WHITEOUT1.equals(game)) {
            return R.raw.wo1_click;
        } else if (GameManager.WHITEOUT2.equals(game)) {
            return R.raw.digital_click;
        }
        return AudioEngine.BUTTON_TAP;
    }

    public int getSettingsAudio(String game) {
        if (GameManager.WHITEOUT1.equals(game)) {
            return R.raw.wo1_type;
        } else if (GameManager.WHITEOUT2.equals(game)) {
            return R.raw.upper_click;
        }
        return R.raw.click;
    }
}
