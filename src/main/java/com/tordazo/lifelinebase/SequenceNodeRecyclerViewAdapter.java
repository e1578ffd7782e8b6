/*
 * Binds each SequenceNode in the list it shares with StoryActivity to a row showing a text line, a
 * set of choice buttons, a text field with a send button, or a spinner. Binding also has side
 * effects. The last text node plays the incoming-message sound, a game over node sets the engine's
 * game over state, and the last chapter or gamebook end node opens EocDialog once for each
 * availability time. Taps on choices and sends go back to EngineManager; the list itself is owned
 * and changed by the caller.
 */
package com.tordazo.lifelinebase;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordazo.lifelinebase.dialogs.EocDialog;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.data.Action;
import com.tordazo.lifelineengine.data.SequenceNode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The story's message list: one row per node that StoryActivity hands it. Messages take their
 * character's colour and alignment; an unanswered choice shows its options and an unanswered
 * text input its field; a game over node ends the game; a chapter or gamebook end opens EocDialog.
 */
public class SequenceNodeRecyclerViewAdapter extends RecyclerView.Adapter<SequenceNodeRecyclerViewAdapter.ViewHolder> {
    private final StoryActivity activity;
    /**
     * Kept by reference, not copied, so the caller's changes show up once it notifies the adapter.
     */
    private final List<SequenceNode> nodes;
    /**
     * Holds the availability times of end nodes whose dialog has already opened; rows are rebound
     * on every scroll and change, and this set keeps EocDialog from opening again for the same
     * node.
     */
    private final Set<Long> endsShown = new HashSet<>();

    public SequenceNodeRecyclerViewAdapter(StoryActivity activity, List<SequenceNode> nodes) {
        this.activity = activity;
        this.nodes = nodes;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final LinearLayout choices;
        final LinearLayout input;
        final EditText inputText;
        final Button inputSend;
        final View spinner;

        ViewHolder(View row) {
            super(row);
            text = (TextView) row.findViewById(R.id.node_text);
            choices = (LinearLayout) row.findViewById(R.id.node_choices);
            input = (LinearLayout) row.findViewById(R.id.node_input);
            inputText = (EditText) row.findViewById(R.id.node_input_text);
            inputSend = (Button) row.findViewById(R.id.node_input_send);
            spinner = row.findViewById(R.id.node_spinner);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_sequence_node, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SequenceNode node = nodes.get(position);
        final EngineManager em = EngineManager.getInstance(activity);
        // Only the newest row plays sounds or opens the end dialog, so scrolling back over older
        // rows stays silent.
        boolean last = position == nodes.size() - 1;
        // Rows are recycled, so every part is hidden first and only the parts this node needs are
        // shown again.
        holder.text.setVisibility(View.GONE);
        holder.choices.setVisibility(View.GONE);
        holder.input.setVisibility(View.GONE);
        holder.spinner.setVisibility(View.GONE);
        // Null values become empty strings so that the isEmpty checks below treat missing and
        // blank values alike.
        String value = node.getProcessedValue() == null ? "" : node.getProcessedValue();
        String answer = node.getInputValue() == null ? "" : node.getInputValue();

        switch (node.getType()) {
            case SequenceNode.NodeTypeSpinner:
                holder.spinner.setVisibility(View.VISIBLE);
                return;
            case SequenceNode.NodeTypeChoice:
                // An empty input value means the player has not answered yet, so the options are
                // shown and the text line stays hidden; once answered, the row shows the chosen
                // answer as text instead.
                if (answer.isEmpty()) {
                    showChoices(holder, em.getChoices(value), em);
                    return;
                }
                value = answer;
                break;
            case SequenceNode.NodeTypeTextInput:
                if (answer.isEmpty()) {
                    showInput(holder, node, em);
                    return;
                }
                value = answer;
                break;
            case SequenceNode.NodeTypeGameOver:
                // Only writes the flag when it is not yet set, so rebinding the row does not set
                // it again.
                if (!em.getGameOverState()) {
                    em.setGameOverState(true);
                }
                break;
            case SequenceNode.NodeTypeChapterEnd:
            case SequenceNode.NodeTypeGamebookEnd:
                // Set.add returns false for a time that is already recorded, so the dialog opens
                // only the first time this end node is bound as the last row. An end node that is
                // not last opens nothing and is not recorded.
                if (last && endsShown.add(node.getAvailableTime())) {
                    EocDialog eocDialog = new EocDialog();
                    eocDialog.setGamebookEnd(node.getType() == SequenceNode.NodeTypeGamebookEnd);
                    eocDialog.show(activity.getSupportFragmentManager(), "eocDialog");
                }
                break;
            case SequenceNode.NodeTypeText:
                if (last) {
                    AudioEngine.sharedInstance(activity).playSound(AudioEngine.MESSAGE_INCOMING_A, activity);
                }
                break;
        }
        // A node with an empty value, whatever its type, leaves the row blank.
        if (value.isEmpty()) {
            return;
        }
        holder.text.setVisibility(View.VISIBLE);
        holder.text.setText(value);
        // System styling applies to system nodes, to nodes styled "system", and to every type
        // other than text, choice and text input; && binds tighter than ||, so the three type
        // tests form one term. For example, a game over node with a value is centred in the system
        // colour, while an answered choice takes its character's colour and alignment from the
        // node's style.
        if (node.isSystem || "system".equals(node.getStyle()) || node.getType() != SequenceNode.NodeTypeText
                && node.getType() != SequenceNode.NodeTypeChoice && node.getType() != SequenceNode.NodeTypeTextInput) {
            holder.text.setTextColor(activity.getResources().getColor(R.color.systemText));
            holder.text.setGravity(Gravity.CENTER);
            holder.text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            holder.text.setTextColor(em.getPhoneColorForCharacter(node.getStyle()));
            holder.text.setGravity(em.getGravityAlignment(node.getStyle()));
            holder.text.setTextAlignment(em.getTextAlignment(node.getStyle()));
        }
    }

    /**
     * Adds one button per action from EngineManager.getChoices; a tap disables every button in the
     * row, so a second tap on that row is ignored, then plays a sound and triggers the action's
     * waypoint.
     */
    private void showChoices(ViewHolder holder, List<Action> actions, final EngineManager em) {
        final LinearLayout choices = holder.choices;
        choices.setVisibility(View.VISIBLE);
        // Removes the buttons of whatever node this recycled row showed before.
        choices.removeAllViews();
        for (final Action action : actions) {
            Button option = new Button(activity);
            option.setText(action.text);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < choices.getChildCount(); i++) {
                        choices.getChildAt(i).setEnabled(false);
                    }
                    AudioEngine.sharedInstance(activity).playSound(AudioEngine.MESSAGE_INCOMING_C, activity);
                    em.triggerWaypoint(action.waypoint);
                }
            });
            choices.addView(option);
        }
    }

    private void showInput(final ViewHolder holder, final SequenceNode node, final EngineManager em) {
        holder.input.setVisibility(View.VISIBLE);
        // Re-enabled on each bind because a recycled row may still hold a send button that an
        // earlier input disabled.
        holder.inputSend.setEnabled(true);
        holder.inputSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces around the text are trimmed and an empty result is ignored, so a blank
                // field sends nothing; after a send the button stays disabled until the row is
                // bound again.
                String text = holder.inputText.getText().toString().trim();
                if (!text.isEmpty()) {
                    holder.inputSend.setEnabled(false);
                    em.setTextInput(text, node.getWaypoint());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }
}
