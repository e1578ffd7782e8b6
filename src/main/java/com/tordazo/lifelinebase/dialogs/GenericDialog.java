/*
 * Builds an alert dialog from a parameter map: a message, then either no buttons or a row or
 * column of buttons named button0, button1 and so on. The map's callback gets the chosen index, or
 * -1 on cancel. When no buttons are given, the defaults are Cancel at index 0 and OK at index 1.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * A message with buttons. The parameters: "text"; "button0", "button1"… (without them, Cancel
 * and OK); "noButtons"; "vertical" (buttons one under the other); "no_cancel"; "callback", told
 * the index of the button tapped, or -1 when the dialog is cancelled.
 */
public class GenericDialog extends DialogFragment {

    public interface Callback {
        void callback(int button);
    }

    private HashMap<String, Object> params = new HashMap<>();

    public static GenericDialog newInstance(HashMap<String, Object> params) {
        GenericDialog dialog = new GenericDialog();
        // The caller's map is kept by reference, so the default buttons added later appear in it
        // too.
        dialog.params = params;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage((String) params.get("text"));
        if (!Boolean.TRUE.equals(params.get("noButtons"))) {
            LinearLayout buttons = new LinearLayout(getActivity());
            boolean vertical = Boolean.TRUE.equals(params.get("vertical"));
            buttons.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            // The defaults apply only when button0 is missing, and in that case any button1 is
            // overwritten with OK.
            if (!params.containsKey("button0")) {
                params.put("button0", getString(android.R.string.cancel));
                params.put("button1", getString(android.R.string.ok));
            }
            // Buttons are read in index order and stop at the first missing index; for example,
            // button0 and button2 without button1 give a single button.
            for (int i = 0; params.containsKey("button" + i); i++) {
                final int index = i;
                Button button = new Button(getActivity());
                button.setText((String) params.get("button" + i));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss does not trigger onCancel, so a button tap reports only its own
                        // index, never -1 as well.
                        dismiss();
                        answer(index);
                    }
                });
                // Horizontal buttons get width 0 and weight 1 so they share the row equally, while
                // vertical ones fill the width.
                buttons.addView(button, new LinearLayout.LayoutParams(vertical ? LinearLayout.LayoutParams.MATCH_PARENT : 0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            builder.setView(buttons);
        }
        // no_cancel turns cancelling off; otherwise the fragment's current setting is kept.
        setCancelable(!Boolean.TRUE.equals(params.get("no_cancel")) && isCancelable());
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a tap outside reports -1, so the callback can tell a cancel apart from any
        // button.
        answer(-1);
    }

    private void answer(int button) {
        // A missing callback is skipped; a value that is not a Callback makes the cast throw.
        Callback callback = (Callback) params.get("callback");
        if (callback != null) {
            callback.callback(button);
        }
    }
}
