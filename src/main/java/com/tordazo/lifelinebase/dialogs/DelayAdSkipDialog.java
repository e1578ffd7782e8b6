/*
 * Shows a full-screen, non-cancelable dialog during a story delay that counts down the time left
 * and offers to skip it by watching a rewarded Vungle ad. onCreateDialog builds the view, records
 * the start time and starts a one-second Handler tick. Each tick advances the progress bar and
 * calls updateTimeRemaining, which picks one of three panel states: watch-ad, ready (continue or
 * home), or both hidden when offline. A successful ad, or no playable ad while online, collapses
 * the last delay through EngineManager, and the ad listener or the continue button then refreshes
 * the story activity. The tick is removed on dismiss and on view destruction.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigfishgames.bfglib.bfgreporting.bfgGameReporting;
import com.tordazo.lifelinebase.AnswersLogger;
import com.tordazo.lifelinebase.AudioEngine;
import com.tordazo.lifelinebase.R;
import com.tordazo.lifelinebase.StoryActivity;
import com.tordazo.lifelinebase.UiAudioHelper;
import com.tordazo.lifelinebase.VungleManager;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.GameManager;
import com.tordazo.lifelineengine.Logger;
import com.vungle.publisher.EventListener;

import java.lang.ref.WeakReference;

public class DelayAdSkipDialog extends DialogFragment {

    /**
     * Game the delay belongs to, used only for analytics; when null, getGame falls back to the
     * game GameManager reports.
     */
    String delayGame;
    /**
     * Delay length in milliseconds, set before showing; after recreation it holds only the part
     * that was left.
     */
    long delayLength = 0;
    /**
     * Milliseconds counted by the tick, 1000 per run, used only for the progress bar; the
     * countdown text uses the wall clock instead.
     */
    long currentDelayElapsed = 0;
    /**
     * Wall-clock time in milliseconds when the dialog was built; updateTimeRemaining measures
     * elapsed time from here.
     */
    long startTime = 0;
    private Logger logger = new AnswersLogger();
    /**
     * readyButtonDisplayed and buttonsHidden record which panel state is on screen, so each switch
     * method changes views once per change rather than on every tick.
     */
    boolean readyButtonDisplayed = false;
    /**
     * Set once the user starts an ad, which stops updateTimeRemaining from collapsing the delay
     * for lack of a playable ad while one is running.
     */
    boolean watchingAd = false;
    boolean buttonsHidden = false;

    @Bind(R.id.play_ad_btn)
    ImageButton playButton;
    @Bind(R.id.ad_time_remaining)
    TextView timeRemaining;
    @Bind(R.id.delay_progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.watch_ad_container)
    LinearLayout adContainer;
    @Bind(R.id.ad_finish_container)
    LinearLayout adFinishContainer;
    /**
     * The handler and runnable form the one-second tick; both are kept so that the same runnable
     * can be removed in onDismiss and onDestroyView.
     */
    Handler handler;
    Runnable runnable;

    /**
     * Held weakly so the dialog does not keep a finished activity alive; it is filled by
     * setActivity and refilled from getActivity where needed.
     */
    WeakReference<StoryActivity> storyActivity;

    public String getDelayGame() {
        return delayGame;
    }

    public void setDelayGame(String delayGame) {
        this.delayGame = delayGame;
    }

    public long getDelayLength() {
        return delayLength;
    }

    public void setDelayLength(long delayLength) {
        this.delayLength = delayLength;
    }

    /**
     * Creates the Dialog offering to skip the current delay by watching an ad
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // A dialog recreated with its activity takes back what was left of the delay, its game
        // and the new activity.
        if (savedInstanceState != null) {
            delayLength = savedInstanceState.getLong("delayLength");
            delayGame = savedInstanceState.getString("delayGame");
            setActivity((StoryActivity) getActivity());
        }
        Dialog adSkipDialog = new Dialog(getActivity(), R.style.PopupDialog);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ad_delay_skip, null, false);
        adSkipDialog.setTitle(null);
        adSkipDialog.setContentView(layout);

        adSkipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        // Binding must follow setContentView, because the views are looked up in the decor view
        // that now holds the layout.
        ButterKnife.bind(this, adSkipDialog.getWindow().getDecorView());

        //Hide top bar
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        } else {
            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // Back presses and outside taps do not close the dialog; it ends only through its buttons
        // or a successful ad.
        setCancelable(false);

        // Starts in the watch-ad state, matching the flags reset below.
        adContainer.setVisibility(View.VISIBLE);
        adFinishContainer.setVisibility(View.GONE);

        startTime = System.currentTimeMillis();
        currentDelayElapsed = 0;
        readyButtonDisplayed = false;
        watchingAd = false;
        // Runs after startTime and the flags are set, so the first shown time is the full delay,
        // and it may already switch to the ready or hidden state.
        updateTimeRemaining();
        progressBar.setProgress(0);

        // Each run adds one second to the tick count and reposts itself, so it keeps going until
        // removed. Example: with delayLength 90000 ms, the third run gives 3000 / 90000 * 100 =
        // 3.33, shown as 3; once the count reaches the length the value is clamped at 100. With
        // delayLength 0 the float ratio is infinite and also clamps to 100.
        runnable = new Runnable() {
            @Override
            public void run() {
                currentDelayElapsed += 1000;
                float progress = Math.min((((float)currentDelayElapsed / delayLength) * 100), 100);
                progressBar.setProgress((int)progress);
                updateTimeRemaining();
                handler.postDelayed(this, 1000);
            }
        };

        handler = new Handler();
        // The first run comes one second after creation; the updateTimeRemaining call above has
        // already filled in time zero.
        handler.postDelayed(runnable, 1000);

        AudioEngine.sharedInstance(getContext()).playSound(R.raw.menuclose, getContext());

        logger.logCustomEvent("delay_ad_seen");

        return adSkipDialog;
    }

    /**
     * Example: a 60000 ms delay saved 15000 ms after startTime stores 45000. Past the end the
     * stored value is negative, which updateTimeRemaining clamps to zero, so a recreated dialog
     * shows the ready panel at once.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only what is left of the delay is kept, so a recreated dialog counts down from there.
        outState.putLong("delayLength", delayLength - (System.currentTimeMillis() - startTime));
        outState.putString("delayGame", delayGame);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The sound plays only while the fragment is still attached, since getContext returns null
        // once it is detached.
        if (getContext() != null) {
            AudioEngine.sharedInstance(getContext()).playSound(R.raw.menuopen, getContext());
        }

        super.onDismiss(dialog);
        // Removing the runnable stops a tick that would otherwise keep reposting itself.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog destroyed with its activity hears of its dismissal only later: the tick stops
        // here, before it can run without an activity.
        handler.removeCallbacks(runnable);
    }

    /**
     * Receives the ad result after playAd registers it. Only onAdEnd acts: a successful view
     * collapses the delay and closes the dialog, and any other outcome is logged as a failure.
     */
    private final EventListener vungleListener = new EventListener() {
        @Override
        @Deprecated
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

        }

        @Override
        public void onAdStart() {
            Log.d("Vungle", "Ad started");
        }

        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            Log.d("Vungle", "Ad ended. Was successful view? " + wasSuccessfulView);

            if (wasSuccessfulView) {
                // If the activity behind the weak reference is gone, the reward is not applied and
                // the dialog stays open.
                StoryActivity activity = storyActivity.get();

                if (activity == null) {
                    Log.e("DelayAdSkipDialog", "Story activity is coming back as null");
                    return;
                }

                logger.logCustomEvent("delay_ad_success", getGame());
                bfgGameReporting.sharedInstance().logRewardedVideoSeenWithProvider("vungle");
                // The delay is collapsed in the engine first, and only then is the activity told
                // to refresh, so the story can move past it.
                EngineManager.getInstance(activity).collapseLastDelay();
                activity.onSequenceUpdate(null);

                // dismissAllowingStateLoss does not throw if the fragment's state has already been
                // saved, which can happen while the ad's own screen is in front.
                dismissAllowingStateLoss();

            } else {
                logger.logCustomEvent("delay_ad_failure", getGame());
            }
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {

        }

        @Override
        public void onAdUnavailable(String reason) {

        }
    };

    @OnClick(R.id.play_ad_btn)
    public void playAd(View view) {
        int buttonTapID = UiAudioHelper.sharedInstance().getSettingsAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getActivity().getApplicationContext()).playSound(buttonTapID, getActivity().getApplicationContext());
        Log.d("DelayAdSkipDialog", "Play ad");
        logger.logCustomEvent("delay_ad_accept", getGame());
        // Marking the ad as running keeps updateTimeRemaining from collapsing the delay if Vungle
        // reports no playable ad during playback.
        watchingAd = true;
        VungleManager vm = VungleManager.getInstance(getActivity());
        // The manager's listeners are cleared before this dialog's listener is added, so the ad
        // about to play reports to this dialog.
        vm.clearListeners();
        vm.addListener(vungleListener);
        vm.playAd();
    }

    /**
     * Recomputes the time left from the wall clock and picks the panel state; it is called once at
     * creation and then on every tick. Example: delayLength 3725000 ms with 0 ms elapsed gives
     * 3725 s, shown as 01:02:05. The branches are checked in order: time up shows the ready panel;
     * offline hides both panels; online with no playable ad and none running collapses the delay
     * and shows the ready panel; otherwise a hidden state returns to the watch-ad panel.
     */
    private void updateTimeRemaining() {
        long currentTime = System.currentTimeMillis();

        long elapsedTime = currentTime - startTime;

        // Integer division drops the partial second, so 1999 ms left shows as 00:00:01 and
        // anything under 1000 ms shows as zero.
        long delayLengthSeconds = (delayLength - elapsedTime) / 1000;

        if (delayLengthSeconds < 0) {
            delayLengthSeconds = 0;
        }

        String delayString = String.format("%02d:%02d:%02d", delayLengthSeconds / 3600,
                (delayLengthSeconds % 3600) / 60, (delayLengthSeconds % 60));

        timeRemaining.setText(delayString);

        // Once time is up this branch is taken on every later tick, so losing the network after
        // that keeps the ready panel on screen.
        if (delayLengthSeconds == 0) {
            displayReadyButton();

        } else if (!isOnline()) {
            hideButtons();

        } else if (!watchingAd && !VungleManager.getInstance(getActivity()).isAdPlayable() && isOnline()) {
            collapseDelayDisplayReadyButton();

        } else if (buttonsHidden) {
            showWatchAdButton();

        }
    }

    /**
     * True when there is an active network that is connected or connecting; having no active
     * network counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return (netInfo != null) && netInfo.isConnectedOrConnecting();
    }

    /**
     * Shows the continue and home panel and logs the timeout event once. hideButtons clears
     * readyButtonDisplayed, so both the panel and the event can come back after a spell offline.
     */
    private void displayReadyButton() {
        if (!readyButtonDisplayed) {
            readyButtonDisplayed = true;
            buttonsHidden = false;
            adContainer.setVisibility(View.GONE);
            adFinishContainer.setVisibility(View.VISIBLE);
            logger.logCustomEvent("delay_ad_timeout", getGame());
        }
    }

    /**
     * Hides both panels while offline; buttonsHidden makes repeated calls do nothing until
     * showWatchAdButton clears it.
     */
    private void hideButtons() {
        if (!buttonsHidden) {
            buttonsHidden = true;
            readyButtonDisplayed = false;

            adContainer.setVisibility(View.GONE);
            adFinishContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only from the hidden state, so it never replaces the ready panel.
     */
    private void showWatchAdButton() {
        if (buttonsHidden) {
            buttonsHidden = false;
            readyButtonDisplayed = false;

            adContainer.setVisibility(View.VISIBLE);
            adFinishContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Used when online but no ad can play: the delay is collapsed in the engine for the user and
     * the ready panel is shown. The weak reference is refilled from getActivity if it was never
     * set or has been cleared.
     */
    private void collapseDelayDisplayReadyButton() {
        if (storyActivity == null || storyActivity.get() == null) {
            storyActivity = new WeakReference<StoryActivity>((StoryActivity)getActivity());
        }

        EngineManager.getInstance(storyActivity.get()).collapseLastDelay();
        displayReadyButton();
    }

    /**
     * Plays the tap sound and hands off to the story activity's main-menu navigation; it relies on
     * storyActivity already being filled.
     */
    @OnClick(R.id.ad_skip_home_button)
    public void goHomeButton(View view) {
        int buttonTapID = UiAudioHelper.sharedInstance().getSettingsAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getActivity().getApplicationContext()).playSound(buttonTapID, getActivity().getApplicationContext());
        storyActivity.get().backToMainMenu(view);
    }

    /**
     * Refreshes the story activity, refilling the weak reference first if it is empty, and then
     * closes the dialog.
     */
    @OnClick(R.id.ad_continue_button)
    public void continueButton(View view) {
        int buttonTapID = UiAudioHelper.sharedInstance().getSettingsAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getActivity().getApplicationContext()).playSound(buttonTapID, getActivity().getApplicationContext());
        if (storyActivity == null || storyActivity.get() == null) {
            storyActivity = new WeakReference<StoryActivity>((StoryActivity)getActivity());
        }

        storyActivity.get().onSequenceUpdate(null);
        dismiss();
    }

    /**
     * Game name sent with analytics events: the one set with setDelayGame, or else the current
     * game from GameManager.
     */
    private String getGame() {
        String game = delayGame;

        if (game == null) {
            game = GameManager.getInstance().getGame();
        }

        return game;
    }

    /**
     * Call before showing, because the ad listener and the home button read the activity from this
     * reference; onCreateDialog also calls it on recreation.
     */
    public void setActivity(StoryActivity activity) {
        this.storyActivity = new WeakReference<StoryActivity>(activity);
    }
}
