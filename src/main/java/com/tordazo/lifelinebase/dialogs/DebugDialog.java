/*
 * Builds a dialog titled "Debug" whose scrollable text is EngineManager's simple sequence, read
 * once when the dialog is created, so it does not update while open.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordazo.lifelineengine.EngineManager;

/**
 * Shows the engine's sequence, one node a line, while StoryActivity.debug is set.
 */
public class DebugDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TextView sequence = new TextView(getActivity());
        sequence.setText(EngineManager.getInstance(getActivity()).getSimpleSequence());
        // The scroll view lets a sequence longer than the dialog be read in full.
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(sequence);
        return new AlertDialog.Builder(getActivity()).setTitle("Debug").setView(scroll).create();
    }
}
