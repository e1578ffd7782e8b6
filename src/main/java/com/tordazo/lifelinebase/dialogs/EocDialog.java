/*
 * Shows the dialog at the end of a chapter or gamebook, with a layout chosen by the current game
 * and a message chosen by the gamebookEnd flag. The flag is saved and restored across recreation.
 * The dialog's buttons close it, send the player to the main menu, or switch the story activity to
 * the next game, picked from the current game; each ends with dismiss.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordazo.lifelinebase.AudioEngine;
import com.tordazo.lifelinebase.R;
import com.tordazo.lifelinebase.StoryActivity;
import com.tordazo.lifelinebase.UiAudioHelper;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.GameManager;

public class EocDialog extends DialogFragment {

    /**
     * When true, the gamebook-end text is shown instead of the chapter-end text; the flag is kept
     * in the saved state.
     */
    boolean gamebookEnd = false;

    @Bind(R.id.eoc_silent_night_button)
    Button eocSilentNightButton;
    @Bind(R.id.eoc_textview)
    TextView eocTextView;

    public boolean isGamebookEnd() {
        return gamebookEnd;
    }

    public void setGamebookEnd(boolean gamebookEnd) {
        this.gamebookEnd = gamebookEnd;
    }

    /**
     * Creates the Dialog shown at the end of a chapter or gamebook
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        if (savedInstanceState != null) {
            gamebookEnd = savedInstanceState.getBoolean("gamebookEnd");
        }
        Dialog eocDialog = new Dialog(getActivity(), R.style.FullHeightDialog);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View layout;

        // WHITEOUT1 gets its own layout; every other game uses dialog_eoc_wo2.
        if (GameManager.getInstance().getGame().equals(GameManager.WHITEOUT1)) {
            layout = inflater.inflate(R.layout.dialog_eoc_wo1, null, false);
        } else {
            layout = inflater.inflate(R.layout.dialog_eoc_wo2, null, false);
        }

        eocDialog.setTitle(null);
        eocDialog.setContentView(layout);

        eocDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        ButterKnife.bind(this, eocDialog.getWindow().getDecorView());

        // Set setGamebookEnd before showing; the text is chosen when the dialog is created, and
        // again from the saved flag when it is recreated.
        if (gamebookEnd) {
            eocTextView.setText(EngineManager.getInstance(getActivity()).lookUpWord("dialog_gamebook_end"));
        } else {
            eocTextView.setText(EngineManager.getInstance(getActivity()).lookUpWord("dialog_chapter_end"));
        }

        AudioEngine.sharedInstance(getContext()).playSound(R.raw.menuclose, getContext());

        return eocDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated dialog would fall back to false and show the chapter-end text.
        outState.putBoolean("gamebookEnd", gamebookEnd);
    }

    /**
     * Switches the Player to the next game
     */
    @OnClick(R.id.eoc_silent_night_button)
    public void playSilentNight(View view) {
        // getActivity is cast to StoryActivity, so this dialog must be shown from that activity.
        StoryActivity activity = (StoryActivity)getActivity();

        // From WHITEOUT1 the next game is WHITEOUT2; from any other game it is SILENT_NIGHT.
        if (GameManager.getInstance().getGame().equals(GameManager.WHITEOUT1)) {
            activity.switchToGame(GameManager.WHITEOUT2);
        } else {
            activity.switchToGame(GameManager.SILENT_NIGHT);
        }

        dismiss();
    }

    /**
     * Closes the Dialog
     */
    @OnClick(R.id.eoc_close_button)
    public void closeEocDialog(View view) {
        // Only the close button plays a tap sound here, using the game button sound for the
        // current game.
        int buttonTapID = UiAudioHelper.sharedInstance().getGameButtonAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getContext()).playSound(buttonTapID, getContext());
        dismiss();
    }

    /**
     * Pulls Player back to the main menu
     */
    @OnClick(R.id.eoc_home_button)
    public void homeButtonClick(View view) {
        // The same StoryActivity cast applies; the activity goes back to the main menu before the
        // dialog is dismissed.
        StoryActivity activity = (StoryActivity)getActivity();
        activity.backToMainMenu(view);

        dismiss();
    }

}
