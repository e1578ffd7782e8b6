/*
 * Connects SettingsDialog's view fields and click handlers to the views of a given hierarchy, and
 * later clears those fields. bind looks up each id through the ButterKnife Finder, casts the view
 * to the field's type and stores it straight into the dialog. For clickable views it then attaches
 * a debouncing listener that forwards to the matching SettingsDialog method. unbind nulls the
 * thirteen stored fields. ButterKnife.bind in SettingsDialog.onCreateDialog triggers bind, and
 * ButterKnife.unbind in onDismiss triggers unbind.
 */
package com.tordazo.lifelinebase.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tordazo.lifelinebase.R;

/**
 * The fields are assigned directly, so SettingsDialog must keep them non-private for this class in
 * the same package to reach them.
 */
public class SettingsDialog$$ViewBinder<T extends SettingsDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * Here source is the dialog window's decor view. findRequiredView fails with an error naming the
   * description string if an id is absent, so every per-game settings layout must contain each id
   * looked up below.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_dialog_title, "field 'mSettingsDialogTitle'");
    target.mSettingsDialogTitle = finder.castView(view, R.id.settings_dialog_title, "field 'mSettingsDialogTitle'");
    // The found view is used twice: it is cast and stored as the field, and the uncast view also
    // receives the click listener.
    view = finder.findRequiredView(source, R.id.music_switch, "field 'mMusicSwitch' and method 'musicSwitch'");
    target.mMusicSwitch = finder.castView(view, R.id.music_switch, "field 'mMusicSwitch'");
    // ButterKnife's debouncing listener drops a repeat click that arrives before the previous one
    // has been handled, so a fast double tap runs musicSwitch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.musicSwitch(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sound_switch, "field 'mSoundSwitch' and method 'soundSwitch'");
    target.mSoundSwitch = finder.castView(view, R.id.sound_switch, "field 'mSoundSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.soundSwitch(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.credits_button, "field 'mCreditsButton' and method 'showCredits'");
    target.mCreditsButton = finder.castView(view, R.id.credits_button, "field 'mCreditsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showCredits(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.privacy_button, "field 'mPrivacyPolicyButton' and method 'showPrivacyPolicy'");
    target.mPrivacyPolicyButton = finder.castView(view, R.id.privacy_button, "field 'mPrivacyPolicyButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showPrivacyPolicy(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rewind_story_button, "field 'mRewindButton' and method 'showRewindDialog'");
    target.mRewindButton = finder.castView(view, R.id.rewind_story_button, "field 'mRewindButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showRewindDialog(p0);
      }
    });
    // The rewind text and frame get no listener; SettingsDialog only changes their text and
    // visibility, in updateSettingsDialog.
    view = finder.findRequiredView(source, R.id.rewind_story_text, "field 'mRewindText'");
    target.mRewindText = finder.castView(view, R.id.rewind_story_text, "field 'mRewindText'");
    view = finder.findRequiredView(source, R.id.rewind_story_frame, "field 'mRewindFrame'");
    target.mRewindFrame = finder.castView(view, R.id.rewind_story_frame, "field 'mRewindFrame'");
    view = finder.findRequiredView(source, R.id.fast_mode_button, "field 'mFastModeButton' and method 'showFastModeDialog'");
    target.mFastModeButton = finder.castView(view, R.id.fast_mode_button, "field 'mFastModeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showFastModeDialog(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fast_mode_text, "field 'mFastModeText'");
    target.mFastModeText = finder.castView(view, R.id.fast_mode_text, "field 'mFastModeText'");
    view = finder.findRequiredView(source, R.id.fast_mode_icon, "field 'mFastModeIcon'");
    target.mFastModeIcon = finder.castView(view, R.id.fast_mode_icon, "field 'mFastModeIcon'");
    // The fast-mode frame and button are shown or hidden together by updateSettingsDialog,
    // depending on game-over state and the game.
    view = finder.findRequiredView(source, R.id.fast_mode_frame, "field 'mFastModeFrame'");
    target.mFastModeFrame = finder.castView(view, R.id.fast_mode_frame, "field 'mFastModeFrame'");
    view = finder.findRequiredView(source, R.id.more_lifeline_button, "field 'mMoreLifeline' and method 'showMoreGames'");
    target.mMoreLifeline = finder.castView(view, R.id.more_lifeline_button, "field 'mMoreLifeline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMoreGames(p0);
      }
    });
    // The close button gets a listener but no field, which is why unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.settings_dialog_close_button, "method 'closeSettingsDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeSettingsDialog(p0);
      }
    });
  }

  /**
   * Only the field references are cleared. Listeners set in bind stay attached to the views, and
   * the views are not changed.
   */
  @Override public void unbind(T target) {
    target.mSettingsDialogTitle = null;
    target.mMusicSwitch = null;
    target.mSoundSwitch = null;
    target.mCreditsButton = null;
    target.mPrivacyPolicyButton = null;
    target.mRewindButton = null;
    target.mRewindText = null;
    target.mRewindFrame = null;
    target.mFastModeButton = null;
    target.mFastModeText = null;
    target.mFastModeIcon = null;
    target.mFastModeFrame = null;
    target.mMoreLifeline = null;
  }
}
