/*
 * Shows the game's settings screen as a dialog fragment and carries out each of its options.
 * onCreateDialog picks a layout for the current game, binds the views, sets fonts and the logo,
 * then calls updateSettingsDialog. updateSettingsDialog redraws icons, visibility and labels from
 * the stored player settings and the engine's state. Each click handler plays a tap sound, then
 * either flips a stored setting and calls updateSettingsDialog again, or opens GenericDialog
 * pop-ups. Rewinding takes two pop-ups, a list and then a confirmation, and it dismisses this
 * dialog only after it runs. onDismiss unbinds the views, so the view fields are usable only while
 * the dialog is showing.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigfishgames.bfglib.bfgManager;
import com.tordazo.lifelinebase.AnswersLogger;
import com.tordazo.lifelinebase.AudioEngine;
import com.tordazo.lifelinebase.R;
import com.tordazo.lifelinebase.UiAudioHelper;
import com.tordazo.lifelineengine.ContentManager;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.GameManager;
import com.tordazo.lifelineengine.Logger;
import com.tordazo.lifelineengine.PlayerSettings;
import com.tordazo.lifelineengine.data.Checkpoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class SettingsDialog extends DialogFragment {

    /**
     * Bound fields are null until ButterKnife.bind runs in onCreateDialog, and null again after
     * onDismiss. They are package-visible because SettingsDialog$$ViewBinder assigns them.
     */
    @Bind(R.id.settings_dialog_title)
    TextView mSettingsDialogTitle;

    @Bind(R.id.music_switch)
    LinearLayout mMusicSwitch;

    @Bind(R.id.sound_switch)
    LinearLayout mSoundSwitch;

    @Bind(R.id.credits_button)
    Button mCreditsButton;

    @Bind(R.id.privacy_button)
    Button mPrivacyPolicyButton;

    @Bind(R.id.rewind_story_button)
    LinearLayout mRewindButton;

    @Bind(R.id.rewind_story_text)
    TextView mRewindText;

    @Bind(R.id.rewind_story_frame)
    FrameLayout mRewindFrame;

    @Bind(R.id.fast_mode_button)
    LinearLayout mFastModeButton;

    @Bind(R.id.fast_mode_text)
    TextView mFastModeText;

    @Bind(R.id.fast_mode_icon)
    ImageView mFastModeIcon;

    @Bind(R.id.fast_mode_frame)
    FrameLayout mFastModeFrame;

    @Bind(R.id.more_lifeline_button)
    Button mMoreLifeline;

    /**
     * Created in onCreateDialog. The fast-mode confirmation callback uses it later, so it must
     * outlive that method.
     */
    Logger logger;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog built by super is discarded. A new one with the FullHeightDialog style is
        // built by hand instead.
        super.onCreateDialog(savedInstanceState);
        Dialog settingsDialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v;
        // Whiteout 2 and Whiteout 1 each get their own layout, and every other game uses the
        // default. All three must contain every bound id, or the bind step fails.
        if (GameManager.getInstance().getGame().equals(GameManager.WHITEOUT2)) {
            v = inflater.inflate(R.layout.dialog_settings_wo2, null, false);
        } else if (GameManager.getInstance().getGame().equals(GameManager.WHITEOUT1)) {
            v = inflater.inflate(R.layout.dialog_settings_wo1, null, false);
        } else {
            v = inflater.inflate(R.layout.dialog_settings, null, false);
        }
        settingsDialog.setTitle(null);
        settingsDialog.setContentView(v);
        // Only the default layout is stretched to fill the screen in both directions. The two
        // Whiteout layouts keep the size the window gives them.
        if(!GameManager.getInstance().getGame().equals(GameManager.WHITEOUT2) &&
           !GameManager.getInstance().getGame().equals(GameManager.WHITEOUT1)) {
            settingsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                                 WindowManager.LayoutParams.MATCH_PARENT);
        }

        //--Allows the Android OS to retain the fragment when the user rotates the screen
        setRetainInstance(true);

        // Binding must come after setContentView, because the ids are searched for under the decor
        // view, which holds the content only once it is set. Every use of a bound field in this
        // method therefore comes after this line.
        ButterKnife.bind(this, settingsDialog.getWindow().getDecorView());
        // A tap outside closes the dialog through the same dismissal path as the close button, so
        // onDismiss still plays its sound and unbinds.
        settingsDialog.setCanceledOnTouchOutside(true);

        logger = new AnswersLogger();

        // Set fonts
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        mSettingsDialogTitle.setTypeface(tf);
        mCreditsButton.setTypeface(tf);
        mPrivacyPolicyButton.setTypeface(tf);
        mRewindText.setTypeface(tf);
        mFastModeText.setTypeface(tf);
        mMoreLifeline.setTypeface(tf);

        // Set game logo in dialog 
        LinearLayout logoLayout = (LinearLayout) v.findViewById(R.id.settings_logo);
        // The screen density is passed along so ContentManager can choose the logo file for this
        // display, for the game returned by getGame(true).
        float density = getResources().getDisplayMetrics().density;
        String dropdownLogoFilename
                = ContentManager.getInstance().dropdownLogoFilename(
                GameManager.getInstance().getGame(true), density);

        // Try-with-resources closes the asset stream. Any failure, such as a missing asset, only
        // prints a stack trace and leaves the logo area's background as it was; the dialog is
        // still built.
        try (InputStream logo = getActivity().getAssets().open(dropdownLogoFilename)) {
            Drawable d = Drawable.createFromStream(logo, null);
            logoLayout.setBackground(d);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after binding and before the dialog is returned, so the first frame already shows
        // the stored settings.
        updateSettingsDialog();

        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Opening plays the menuclose clip, and onDismiss plays menuopen.
        AudioEngine.sharedInstance(getContext()).playSound(
                R.raw.menuclose, getContext());

        logger.logCustomEvent("options_shown");

        return settingsDialog;
    }

    /**
     * Reads every value fresh from PlayerSettings and EngineManager and writes only to views.
     * Calling it repeatedly is harmless, which is why each handler simply calls it after changing
     * a setting.
     */
    public void updateSettingsDialog() {
        EngineManager em = EngineManager.getInstance(getContext());

        // Music counts as off when the setting has never been written, the same default
        // musicSwitch reads, so the icon and the toggle agree.
        boolean musicOn = PlayerSettings.readBoolean(getContext(), "music", false);
        ImageView musicSwitchIcon = (ImageView) mMusicSwitch.findViewById(R.id.music_switch_icon);
        // Whiteout 1 has its own icon set; every other game uses the generic music icons.
        if (GameManager.getInstance().getGame().equals(GameManager.WHITEOUT1)) {
            musicSwitchIcon.setImageResource(
                    musicOn ? R.drawable.wo1_music_on : R.drawable.wo1_music_off);
        }
        else {
            musicSwitchIcon.setImageResource(
                    musicOn ? R.drawable.icon_music_on : R.drawable.icon_music_off);
        }

        // Sound defaults to off when it has never been written, as soundSwitch and playSound
        // read it.
        boolean soundOn = PlayerSettings.readBoolean(getContext(), "sound", false);
        ImageView soundSwitchIcon = (ImageView) mSoundSwitch.findViewById(R.id.sound_switch_icon);
        if (GameManager.getInstance().getGame().equals(GameManager.WHITEOUT1)) {
            soundSwitchIcon.setImageResource(
                    soundOn ? R.drawable.wo1_sfx_on : R.drawable.wo1_sfx_off);
        }
        else {
            soundSwitchIcon.setImageResource(
                    soundOn ? R.drawable.icon_sound_on : R.drawable.icon_sound_off);
        }

        // Fast mode appears only after game over and never for the Whiteout games. Rewind, below,
        // appears after game over for every game. For example, Whiteout 1 at game over shows
        // rewind but hides fast mode.
        if (EngineManager.getInstance(getContext()).getGameOverState()
            && !GameManager.getInstance().getGame().equals(GameManager.WHITEOUT2)
            && !GameManager.getInstance().getGame().equals(GameManager.WHITEOUT1)) {
            mFastModeFrame.setVisibility(View.VISIBLE);
            mFastModeButton.setVisibility(View.VISIBLE);

        } else {
            mFastModeFrame.setVisibility(View.GONE);
            mFastModeButton.setVisibility(View.GONE);
        }

        if (EngineManager.getInstance(getContext()).getGameOverState()) {
            mRewindFrame.setVisibility(View.VISIBLE);
            mRewindButton.setVisibility(View.VISIBLE);
        } else {
            mRewindFrame.setVisibility(View.GONE);
            mRewindButton.setVisibility(View.GONE);
        }

        // For the Whiteout games these two buttons are hidden. Nothing here makes them visible
        // again, so for other games they keep the visibility set in the layout.
        if (GameManager.getInstance().getGame().equals(GameManager.WHITEOUT2) ||
            GameManager.getInstance().getGame().equals(GameManager.WHITEOUT1)) {
            mPrivacyPolicyButton.setVisibility(View.GONE);
            mMoreLifeline.setVisibility(View.GONE);
        }

        // The one fast_forward flag drives the label, icon, background and text colour together,
        // so they always show the same state.
        boolean fastModeOn = PlayerSettings.readBoolean(getContext(), "fast_forward", false);
        int textColorId;
        if(fastModeOn) {
            textColorId = R.color.buttonSettingsNormalText;
        } else {
            textColorId = R.color.buttonSettingsInactiveText;
        }


        mFastModeText.setText(em.lookUpWord(fastModeOn ? "hud_fast_mode_on" : "hud_fast_mode_off"));
        mFastModeIcon.setImageResource(fastModeOn ? R.drawable.icon_fast : R.drawable.icon_slow);
        mFastModeButton.setBackgroundResource(fastModeOn ?
            R.drawable.button_settings_selector : R.drawable.button_settings_inactive_selector);
        // The getColor overload that takes a Theme exists only from API 23 (M). Older devices use
        // the single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFastModeText.setTextColor(getResources().getColor(textColorId, getActivity().getTheme()));
        }
        else {
            mFastModeText.setTextColor(getResources().getColor(textColorId));
        }

        mCreditsButton.setText(em.lookUpWord("hud_credits"));
        mPrivacyPolicyButton.setText(em.lookUpWord("hud_privacy_policy"));
        mRewindText.setText(em.lookUpWord("hud_chapter_rewind"));
        // On Whiteout 1 the title keeps whatever text its layout provides.
        if (!GameManager.getInstance().getGame().equals(GameManager.WHITEOUT1)) {
            mSettingsDialogTitle.setText(em.lookUpWord("hud_settings"));
        }
        mMoreLifeline.setText(em.lookUpWord("hud_more_games"));
    }

    /**
     * The tap sound plays before the toggle. Turning music on starts the saved "current_music"
     * track (falling back to "default") and then stores true. Turning it off stores false and then
     * pauses playback.
     */
    @OnClick(R.id.music_switch)
    public void musicSwitch(View v) {
        int buttonTapID = UiAudioHelper.sharedInstance()
                                       .getGameButtonAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getContext()).playSound(buttonTapID, getContext());

        boolean musicOn = PlayerSettings.readBoolean(getContext(), "music", false);
        if (!musicOn) {
            AudioEngine.sharedInstance(getContext()).playMusic(getContext(),
                PlayerSettings.readString(getContext(), "current_music", "default"));
            PlayerSettings.writeBoolean(getContext(), "music", true);
        } else {
            PlayerSettings.writeBoolean(getContext(), "music", false);
            AudioEngine.sharedInstance(getContext()).pauseMusic(getContext(), true);
        }

        updateSettingsDialog();
    }

    @OnClick(R.id.sound_switch)
    public void soundSwitch(View v) {
        int buttonTapID = UiAudioHelper.sharedInstance().getGameButtonAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getContext()).playSound(buttonTapID, getContext());
        // Only the stored flag flips here. Nothing is played or stopped, so AudioEngine presumably
        // checks the flag when later sounds play.
        boolean soundOn = PlayerSettings.readBoolean(getContext(), "sound", false);
        if (!soundOn) {
            PlayerSettings.writeBoolean(getContext(), "sound", true);
        } else {
            PlayerSettings.writeBoolean(getContext(), "sound", false);
        }
        updateSettingsDialog();
    }

    @OnClick(R.id.credits_button)
    public void showCredits(View v) {
        int buttonTapID = UiAudioHelper.sharedInstance().getGameButtonAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getContext()).playSound(buttonTapID, getContext());

        // The credits text is shown with noButtons set, under the tag "dialog". It uses the
        // activity's framework FragmentManager rather than the support manager this fragment
        // belongs to, as every pop-up in this class does.
        EngineManager em = EngineManager.getInstance(getContext());
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", em.lookUpWord("dialog_credits"));
        params.put("noButtons",true);

        GenericDialog creditsDialog = GenericDialog.newInstance(params);
        creditsDialog.show(getActivity().getFragmentManager(), "dialog");
    }

    @OnClick(R.id.privacy_button)
    public void showPrivacyPolicy(View v) {
        int buttonTapID = UiAudioHelper.sharedInstance().getGameButtonAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getContext()).playSound(buttonTapID, getContext());

        // Showing the privacy policy is left entirely to bfgManager; nothing here changes
        // afterwards.
        bfgManager.sharedInstance().showPrivacy();
    }

    /**
     * Whiteout games rewind to engine checkpoints; every other game rewinds to chapters.
     */
    @OnClick(R.id.rewind_story_button)
    public void showRewindDialog(View v) {
        if ( GameManager.getInstance().getGame().equals(GameManager.WHITEOUT2) ||
             GameManager.getInstance().getGame().equals(GameManager.WHITEOUT1) ) {
            showCheckpointRewindDialog();
            return;
        } else {
            showChapterRewindDialog();
        }
    }

    /**
     * Builds one button per chapter. Its label comes from a numbered key, not from the chapter
     * string. For example, with three chapters, button0 to button2 are labelled by
     * dialog_rewind_option_1 to dialog_rewind_option_3. Because button i matches chapter i, the
     * callback's result can index rewindOptions directly.
     */
    private void showChapterRewindDialog() {
        EngineManager em = EngineManager.getInstance(getContext());
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", em.lookUpWord("dialog_rewind_confirmation"));
        params.put("vertical", true);

        final ArrayList<String> rewindOptions = em.getChapters();

        int i = 1;
        for (String s : rewindOptions) {
            String key = "dialog_rewind_option_" + i;
            String title = EngineManager.getInstance(getContext()).lookUpWord(key);
            params.put("button"+(i-1), title);
            i++;
        }

        // Captures this dialog so the inner confirmation callback can close the settings once the
        // rewind has run.
        final SettingsDialog dialog = this;
        params.put("callback", new GenericDialog.Callback() {
            @Override
            public void callback(int result) {
                // Only a button index of zero or above opens the confirmation. A negative result
                // ends the flow without changes.
                if (result > -1) {
                    final String waypoint = rewindOptions.get(result);
                    String key = "dialog_rewind_time";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("text", EngineManager.getInstance(getContext()).lookUpWord(key));
                    params.put("callback", new GenericDialog.Callback() {
                        @Override
                        public void callback(int result) {
                            // Only result 1 rewinds. Any other answer leaves the story where it
                            // was and keeps the settings dialog open.
                            if (result == 1) {
                                EngineManager.getInstance(getContext()).rewindToChapter(waypoint);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });

                    final GenericDialog rewindConfirmationDialog = GenericDialog.newInstance(params);
                    rewindConfirmationDialog.show(getActivity().getFragmentManager(), "dialog");
                }
            }
        });

        GenericDialog rewindToSpecificWaypointDialog = GenericDialog.newInstance(params);
        rewindToSpecificWaypointDialog.show(getActivity().getFragmentManager(), "dialog");
    }

    /**
     * Labels come from each checkpoint's title. The node of the same checkpoint goes into chapters
     * at the same index. For example, with two checkpoints, result 1 rewinds to the node of
     * checkpoint 1.
     */
    private void showCheckpointRewindDialog() {
        EngineManager em = EngineManager.getInstance(getContext());
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", em.lookUpWord("dialog_rewind_confirmation"));
        params.put("vertical", true);

        final ArrayList<Checkpoint> rewindOptions = em.getCheckpoints();

        final ArrayList<String> chapters = new ArrayList<>();
        for (int i = 0; i < rewindOptions.size() ; i++) {
            params.put("button"+i, rewindOptions.get(i).title);
            chapters.add(rewindOptions.get(i).node);
        }

        final SettingsDialog dialog = this;
        params.put("callback", new GenericDialog.Callback() {
            @Override
            public void callback(int result) {
                if (result > -1) {
                    Timber.d(" Rewind callback: " + result);
                    final String waypoint = chapters.get(result);
                    String key = "dialog_rewind_time";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("text", EngineManager.getInstance(getContext()).lookUpWord(key));
                    params.put("callback", new GenericDialog.Callback() {
                        @Override
                        public void callback(int result) {
                            if (result == 1) {
                                // The checkpoint's node is passed to the same rewindToChapter call
                                // used for chapter rewinds.
                                EngineManager.getInstance(getContext()).rewindToChapter(waypoint);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });

                    final GenericDialog rewindConfirmationDialog = GenericDialog.newInstance(params);
                    rewindConfirmationDialog.show(getActivity().getFragmentManager(), "dialog");
                }
            }
        });

        GenericDialog rewindToSpecificWaypointDialog = GenericDialog.newInstance(params);
        rewindToSpecificWaypointDialog.show(getActivity().getFragmentManager(), "dialog");
    }

    /**
     * The current speed is compared with "fast" ignoring case. Switching to fast needs a
     * confirmation answer of 1; switching back to normal happens at once. Both paths set the
     * engine speed and the fast_forward flag that updateSettingsDialog reads. Only enabling logs
     * an event.
     */
    @OnClick(R.id.fast_mode_button)
    public void showFastModeDialog(View v) {
        int buttonTapID = UiAudioHelper.sharedInstance().getSettingsAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getContext()).playSound(buttonTapID, getContext());
        final EngineManager em = EngineManager.getInstance(getContext());
        String gameSpeed = em.getGameSpeed();
        if (!gameSpeed.equalsIgnoreCase("fast")) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            String key = "dialog_fast_confirmation";
            params.put("text", em.lookUpWord(key));
            params.put("callback", new GenericDialog.Callback() {
                @Override
                public void callback(int result) {
                    if (result== 1) {
                        em.setGameSpeed("Fast");
                        PlayerSettings.writeBoolean(getContext(), "fast_forward", true);
                        logger.logCustomEvent("fast_mode_enabled");
                        // Runs when the confirmation closes, not during this click, and redraws
                        // the fast-mode button to its on state.
                        updateSettingsDialog();
                    }
                }
            });

            final GenericDialog fastModeDialog = GenericDialog.newInstance(params);

            fastModeDialog.show(getActivity().getFragmentManager(), "dialog");

        } else {
            em.setGameSpeed("Normal");
            PlayerSettings.writeBoolean(getContext(), "fast_forward", false);
            updateSettingsDialog();
        }
    }

    @OnClick(R.id.more_lifeline_button)
    public void showMoreGames(View v) {
        // Opens the fixed URL with an ACTION_VIEW intent, so the system chooses the app that
        // handles it.
        int buttonTapID = UiAudioHelper.sharedInstance().getSettingsAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getContext()).playSound(buttonTapID, getContext());
        String url = "http://moregames.example/";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @OnClick(R.id.settings_dialog_close_button)
    public void closeSettingsDialog(View v) {
        // Plays the settings sound before closing. dismiss leads to onDismiss, which plays its own
        // sound and unbinds.
        int buttonTapID = UiAudioHelper.sharedInstance().getSettingsAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getContext()).playSound(buttonTapID, getContext());
        dismiss();
    }

    /**
     * getContext is checked because this can run when the fragment is no longer attached. In that
     * case the closing sound is skipped, but cleanup still happens.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getContext() != null) {
            AudioEngine.sharedInstance(getContext())
                    .playSound(R.raw.menuopen, getContext());
        }
        // Removes the fragment too, however the dialog was closed.
        super.onDismiss(dialog);
        // After this call the bound fields are null until onCreateDialog binds them again.
        ButterKnife.unbind(this);
    }
}
