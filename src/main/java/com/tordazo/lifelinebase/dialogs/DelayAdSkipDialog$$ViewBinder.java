/*
 * Connects the delay-skip dialog's layout to the fields and click handlers of DelayAdSkipDialog.
 * bind looks up each view by id in the given source and requires it to be present. It casts each
 * view into the matching field on the target and, for the three buttons, attaches a listener that
 * forwards the click to the target's handler method. unbind clears the five view fields again.
 * bind must run once the layout is in place, as DelayAdSkipDialog does in onCreateDialog with its
 * window's decor view.
 */
package com.tordazo.lifelinebase.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tordazo.lifelinebase.R;

public class DelayAdSkipDialog$$ViewBinder<T extends DelayAdSkipDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method, for the error raised when the view is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.play_ad_btn, "field 'playButton' and method 'playAd'");
    target.playButton = finder.castView(view, R.id.play_ad_btn, "field 'playButton'");
    // The debouncing listener drops taps that arrive right after one already handled, so a quick
    // double tap calls playAd only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAd(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ad_time_remaining, "field 'timeRemaining'");
    target.timeRemaining = finder.castView(view, R.id.ad_time_remaining, "field 'timeRemaining'");
    view = finder.findRequiredView(source, R.id.delay_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.delay_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.watch_ad_container, "field 'adContainer'");
    target.adContainer = finder.castView(view, R.id.watch_ad_container, "field 'adContainer'");
    view = finder.findRequiredView(source, R.id.ad_finish_container, "field 'adFinishContainer'");
    target.adFinishContainer = finder.castView(view, R.id.ad_finish_container, "field 'adFinishContainer'");
    // The home and continue buttons only get listeners and are not kept in fields, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.ad_skip_home_button, "method 'goHomeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHomeButton(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ad_continue_button, "method 'continueButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueButton(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.playButton = null;
    target.timeRemaining = null;
    target.progressBar = null;
    target.adContainer = null;
    target.adFinishContainer = null;
  }
}
