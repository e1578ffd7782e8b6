/*
 * Plays the three games end to end through the real activities. open jumps the carousel to the
 * game's page, taps it and passes the splash, and play also waits until loading ends and the
 * engine's sequence has nodes. The smaller helpers build on those two to find rows, choices, the
 * Send input and dialogs by tag. Each test plays one story path, then checks the screen, the
 * values saved in PlayerSettings, and what Android services received as seen through Robolectric
 * shadows: alarms, notifications, toasts, media and sounds. Launching, tapping, waiting and moving
 * the clock come from the statically imported Host helpers.
 */
package com.tordazo.lifelinebase;

import static com.tordazo.lifelinebase.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bigfishgames.bfglib.NSNotificationCenter;
import com.crashlytics.android.answers.Answers;
import com.tordazo.lifelinebase.dialogs.GenericDialog;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.GameManager;
import com.tordazo.lifelineengine.PlayerSettings;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** A story as a player plays it: started from the library's carousel, by taps, typing and waits. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    /** Taps the game's carousel page and waits through the splash; the story screen is next. */
    static StoryActivity open(String game) throws Exception {
        MainMenu menu = launch();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
        // The carousel order is fixed here: WHITEOUT2 is page 0, WHITEOUT1 is page 1, and every
        // other game maps to page 2. With smoothScroll false the pager jumps straight to the page
        // without animating.
        pager.setCurrentItem(game.equals(GameManager.WHITEOUT2) ? 0 : game.equals(GameManager.WHITEOUT1) ? 1 : 2, false);
        // The pager has to lay out the new position before its children's offsets can be compared.
        tick();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager's child order need not match page order, so the child on screen is the one
            // whose left edge equals the scroll offset. For example, at item 2 with page width w,
            // scrollX is 2w and only that child's left is 2w.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                tap(pager.getChildAt(i));
            }
        }
        // The splash opens first, before the story screen.
        assertTrue(next() instanceof SplashActivity);
        // Moving the clock by the splash's own duration lets it hand over to StoryActivity.
        advance(SplashActivity.SPLASH_TIME);
        return (StoryActivity) next();
    }

    /** Opens the game and waits until its story has begun. */
    static StoryActivity play(String game) throws Exception {
        StoryActivity story = open(game);
        // The null check comes before isEmpty because the sequence can be null while the engine is
        // still starting.
        waitFor(() -> story.findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && EngineManager.getInstance(story).getSequence() != null
                && !EngineManager.getInstance(story).getSequence().isEmpty());
        return story;
    }

    static RecyclerView rows(StoryActivity story) {
        return (RecyclerView) story.findViewById(R.id.my_recycler_view);
    }

    static void waitForText(StoryActivity story, String text) {
        // Rows appear only when their time comes, so this waits until at least one view in the
        // list shows the text.
        waitFor(() -> !withText(rows(story), text).isEmpty());
    }

    static void choose(StoryActivity story, String option) {
        waitForText(story, option);
        // Options are shown only at their own time, so the wait has to come before the tap.
        tap(text(rows(story), option));
    }

    static void type(StoryActivity story, String name) {
        waitForText(story, "Send");
        // The input field is looked up in Send's parent, so the button and the field must share a
        // direct parent row.
        View send = text(rows(story), "Send");
        ((EditText) ((View) send.getParent()).findViewById(R.id.node_input_text)).setText(name);
        tap(send);
    }

    static View dialog(StoryActivity story, String tag) {
        // The support fragment is added after the tap that asks for it, so the wait must finish
        // before its dialog window can be reached.
        waitFor(() -> story.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) story.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    static View genericDialog(StoryActivity story) {
        // GenericDialog lives in the framework fragment manager under the tag "dialog", not the
        // support manager, and nothing waits for it. Callers use it right after the tap that shows
        // it and tick first when one dialog replaces another.
        Fragment dialog = story.getFragmentManager().findFragmentByTag("dialog");
        return ((GenericDialog) dialog).getDialog().getWindow().getDecorView();
    }

    @Test
    public void storyBeginsAfterLoadingAndMessagesArriveInTime() throws Exception {
        StoryActivity story = open(GameManager.SILENT_NIGHT);
        // Right after the splash, the loading overlay still covers the story.
        assertEquals(View.VISIBLE, story.findViewById(R.id.loading_layout).getVisibility());
        waitFor(() -> story.findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && EngineManager.getInstance(story).isEngineStarted()
                && !EngineManager.getInstance(story).getSequence().isEmpty());
        // the first message is a second away: the typing spinner shows
        tick();
        // The typing spinner shows while the first message waits for its time.
        assertTrue(story.findViewById(R.id.node_spinner).isShown());
        assertTrue(withText(rows(story), "Hello? Is anyone there?").isEmpty());
        waitForText(story, "Hello? Is anyone there?");
        // The incoming message's text colour is checked as an exact ARGB value.
        assertEquals(0xFFCE93D8, text(rows(story), "Hello? Is anyone there?").getCurrentTextColor());
        // The default is true, so reading false proves the first-run flag was written as false
        // when the story began.
        assertFalse(PlayerSettings.readBoolean(story, "first_run_silentnight", true));
        waitForText(story, "I'm here.");
        // The empty default means the match proves that a track name was saved.
        assertEquals("loop_default", PlayerSettings.readString(story, "current_music", ""));
    }

    @Test
    public void choiceAndTextInputLeadToGameOverAndRewind() throws Exception {
        StoryActivity story = play(GameManager.WHITEOUT1);
        choose(story, "I'm here.");
        waitForText(story, "Thank God.");
        // Answering one option removes the other option of that choice from the rows.
        assertTrue(withText(rows(story), "Who is this?").isEmpty());
        type(story, "Ann");
        waitForText(story, "Nice to meet you.");
        // Looks up the typed name among the rows; the returned view is not used.
        text(rows(story), "Ann");
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf((AlarmManager) story.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        long day = 24 * 60 * 60 * 1000L;
        // The reminder is due one day later, which is 24 × 60 × 60 × 1000 = 86,400,000 ms, within
        // a tolerance of 60,000 ms.
        assertEquals(day, reminder.triggerAtTime - System.currentTimeMillis(), 60000);
        choose(story, "Cross it.");
        waitForText(story, "GAME OVER");
        assertTrue(EngineManager.getInstance(story).getGameOverState());
        settle();

        tap(story.findViewById(R.id.settings_icon));
        View settings = dialog(story, "settingsDialog");
        tap(settings.findViewById(R.id.rewind_story_button));
        // Rewinding takes two dialogs in turn: a chapter list and then a confirmation. The tick
        // lets the second dialog replace the first.
        tap(text(genericDialog(story), "Chapter 2"));
        tick();
        tap(text(genericDialog(story), "OK"));
        // After the rewind the GAME OVER row is gone and the choice that led to it is shown again.
        waitFor(() -> withText(rows(story), "GAME OVER").isEmpty());
        waitForText(story, "Cross it.");
    }

    @Test
    public void longWaitOpensAdSkipDialogAndChapterEndOpensEoc() throws Exception {
        StoryActivity story = play(GameManager.WHITEOUT1);
        choose(story, "Who is this?");
        type(story, "Ann");
        // The ad has to be playable at the moment the long wait starts, so that the skip dialog
        // offers to watch it.
        VunglePub.getInstance().setAdPlayable(true);
        choose(story, "Wait.");
        View skip = dialog(story, "delayAdSkipDialog");
        assertTrue(skip.findViewById(R.id.watch_ad_container).isShown());
        ConnectivityManager network = (ConnectivityManager) story.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the offer is hidden. The original network info is kept so it can
        // be restored at 203.
        shadowOf(network).setActiveNetworkInfo(null);
        advance(1100);
        assertFalse(skip.findViewById(R.id.watch_ad_container).isShown());
        assertFalse(skip.findViewById(R.id.ad_finish_container).isShown());
        shadowOf(network).setActiveNetworkInfo(online);
        advance(1100);
        // turning the device builds the story again: the wait and its ad offer go on
        StoryActivity turned = (StoryActivity) shown().recreate().get();
        skip = dialog(turned, "delayAdSkipDialog");
        tap(skip.findViewById(R.id.play_ad_btn));
        // Watching the ad lets the story go past the wait.
        waitForText(turned, "I made it across.");
        // the ad ended the only offer: none is left over the story
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("delayAdSkipDialog"));

        View end = dialog(turned, "eocDialog");
        assertEquals("This chapter of Whiteout ends here.",
                ((android.widget.TextView) end.findViewById(R.id.eoc_textview)).getText().toString());
        // Per the asserts, this button opens the splash and sets the game to WHITEOUT2.
        tap(end.findViewById(R.id.eoc_silent_night_button));
        assertTrue(next() instanceof SplashActivity);
        assertEquals(GameManager.WHITEOUT2, GameManager.getInstance().getGame());
    }

    @Test
    public void leavingAndComingBackShowsTheSameStory() throws Exception {
        StoryActivity story = play(GameManager.SILENT_NIGHT);
        choose(story, "I'm here.");
        waitForText(story, "Thank God.");
        // The library button goes back to MainMenu and records the analytics event checked next.
        tap(story.findViewById(R.id.library_btn));
        MainMenu menu = (MainMenu) next();
        assertTrue(Answers.getInstance().events.contains("silent_night_back"));
        settle();

        // back in this run: the engine is running, the story opens straight away
        tap(menu.findViewById(R.id.continue_playing_banner));
        StoryActivity again = (StoryActivity) next();
        waitForText(again, "Thank God.");
        // The current player is kept so the test can later check that it was released.
        MediaPlayer music = AudioEngine.sharedInstance(again).mMediaPlayer;
        // Stopping and starting the shown activity is what restarts the music and shows the game's
        // toast.
        shown().pause().stop();
        shown().start().resume();
        assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.game_toast_logo));
        // the game's track starts again on a new player; the old one is released
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertTrue(AudioEngine.sharedInstance(again).mMediaPlayer.isPlaying());
        settle();

        // a new run: the library remembers the game and the story is loaded from its save
        MainMenu newRun = launch();
        assertEquals(View.VISIBLE, newRun.findViewById(R.id.continue_banner).getVisibility());
        assertEquals(R.drawable.brick_silent_night, shadowOf(((ImageView) newRun.findViewById(R.id.continue_playing_banner))
                .getDrawable()).getCreatedFromResId());
        tap(newRun.findViewById(R.id.continue_playing_banner));
        assertTrue(next() instanceof SplashActivity);
        advance(SplashActivity.SPLASH_TIME);
        StoryActivity reloaded = (StoryActivity) next();
        waitForText(reloaded, "Thank God.");
        // Both the answer from the save and the reply that follows it are back on screen.
        text(rows(reloaded), "I'm here.");
    }

    @Test
    public void firedAlarmShowsItsNotification() throws Exception {
        StoryActivity story = play(GameManager.WHITEOUT1);
        choose(story, "I'm here.");
        AlarmManager alarms = (AlarmManager) story.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm takes the alarm out of the shadow's list, unlike
        // peekNextScheduledAlarm at 170.
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(reminder);
        // Firing the alarm's PendingIntent by hand stands for the alarm going off; the tick lets
        // its receiver run.
        reminder.operation.send();
        tick();
        NotificationManager notifications = (NotificationManager) story.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        android.app.Notification shownNotification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Taylor needs you.", shadowOf(shownNotification).getContentText());
        assertEquals(StoryActivity.class.getName(),
                shadowOf(shownNotification.contentIntent).getSavedIntent().getComponent().getClassName());
        shown().pause();
        shown().resume();
        // Resuming the story clears every notification the game posted.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void whiteout2LeavesItsInitialUiWithTheIntroAndPlaysTheTeaser() throws Exception {
        StoryActivity story = play(GameManager.WHITEOUT2);
        // While the initial UI is in use, the layout has no trailer icon.
        assertNull(story.findViewById(R.id.trailer_icon));
        choose(story, "I'm here.");
        type(story, "Ann");
        View intro = dialog(story, "fullscreenVideoPlayerDialog");
        VideoView video = (VideoView) intro.findViewById(R.id.fullscreen_video_view);
        // The video path ends with "/" followed by the raw resource id.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/" + R.raw.wo2_intro));
        // Calling the completion listener directly stands for the intro video ending.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        tick();
        // The intro's end recreates the activity, so a different StoryActivity instance is now the
        // one shown.
        StoryActivity own = (StoryActivity) shown().get();
        assertNotSame(story, own);
        tap(own.findViewById(R.id.trailer_icon));
        View trailer = dialog(own, "trailerDialog");
        tap(trailer.findViewById(R.id.trailer_button));
        View player = dialog(own, "videoPlayerDialog");
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath().endsWith("/" + R.raw.wo2_teaser_h264_phone));
    }

    @Test
    public void settingsSwitchSoundAndMusicShowCreditsAndTurnOnFastMode() throws Exception {
        StoryActivity story = play(GameManager.SILENT_NIGHT);
        choose(story, "Who is this?");
        type(story, "Ann");
        choose(story, "Cross it.");
        waitForText(story, "GAME OVER");
        tap(story.findViewById(R.id.settings_icon));
        View settings = dialog(story, "settingsDialog");
        // The default is false, so reading true proves music was on before the tap.
        assertTrue(PlayerSettings.readBoolean(story, "music", false));
        tap(settings.findViewById(R.id.music_switch));
        assertFalse(PlayerSettings.readBoolean(story, "music", true));
        assertEquals(R.drawable.icon_music_off, shadowOf(((android.widget.ImageView) settings.findViewById(R.id.music_switch_icon)).getDrawable()).getCreatedFromResId());
        ShadowSoundPool sounds = shadowOf(AudioEngine.sharedInstance(story).mSoundPool);
        assertTrue(sounds.wasResourcePlayed(R.raw.menuclose));
        tap(settings.findViewById(R.id.sound_switch));
        assertFalse(PlayerSettings.readBoolean(story, "sound", true));
        // The played list is cleared so that the check at 320 only covers what happens after sound
        // was switched off.
        sounds.clearPlayed();

        tap(settings.findViewById(R.id.credits_button));
        text(genericDialog(story), "Silent Night. Written and made by the Lifeline team.");
        ((GenericDialog) story.getFragmentManager().findFragmentByTag("dialog")).dismiss();
        tick();
        // With sound off, dismissing the credits plays no button tap.
        assertFalse(sounds.wasResourcePlayed(AudioEngine.BUTTON_TAP));

        tap(settings.findViewById(R.id.fast_mode_button));
        tap(text(genericDialog(story), "OK"));
        // The speed is kept in lower case.
        assertEquals("fast", EngineManager.getInstance(story).getGameSpeed());
        text(settings, "Fast mode: on");

        tap(settings.findViewById(R.id.rewind_story_button));
        tap(text(genericDialog(story), "Chapter 1"));
        tick();
        tap(text(genericDialog(story), "OK"));
        waitFor(() -> withText(rows(story), "GAME OVER").isEmpty());
        waitForText(story, "Who is this?");

        // back closes the settings and takes them off the screen for good
        tap(story.findViewById(R.id.settings_icon));
        dialog(story, "settingsDialog");
        ((DialogFragment) story.getSupportFragmentManager().findFragmentByTag("settingsDialog")).getDialog().onBackPressed();
        tick();
        assertNull(story.getSupportFragmentManager().findFragmentByTag("settingsDialog"));
    }

    @Test
    public void offlineWarningShowsOnce() throws Exception {
        StoryActivity story = open(GameManager.WHITEOUT1);
        ConnectivityManager network = (ConnectivityManager) story.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        // Posting the reachability change by hand, while there is no network, shows the warning.
        NSNotificationCenter.defaultCenter().postNotificationName("BFG_REACHABILITY_CHANGED_NOTIFICATION", null);
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        text(warning.getWindow().getDecorView(), "An internet connection is required for this game. Your progress may be lost.");
        warning.dismiss();
        NSNotificationCenter.defaultCenter().postNotificationName("BFG_REACHABILITY_CHANGED_NOTIFICATION", null);
        // A second change shows no new dialog: the latest dialog is the same dismissed instance.
        assertSame(warning, ShadowDialog.getLatestDialog());
        assertFalse(warning.isShowing());
    }

    @Test
    public void debugDialogShowsTheSequence() throws Exception {
        // debug is a static flag, so the finally block resets it even if a check fails, keeping
        // later tests unaffected.
        StoryActivity.debug = true;
        try {
            StoryActivity story = play(GameManager.WHITEOUT1);
            waitForText(story, "Hello? Is anyone there?");
            tap(story.findViewById(R.id.debug_btn));
            text(dialog(story, "debugDialog"), EngineManager.getInstance(story).getSimpleSequence());
        } finally {
            StoryActivity.debug = false;
        }
    }
}
