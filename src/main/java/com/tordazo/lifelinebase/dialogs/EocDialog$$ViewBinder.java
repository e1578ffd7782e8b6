/*
 * Connects the layout of the dialog shown at the end of a chapter or gamebook to EocDialog. bind
 * finds each required view by id in the source, fills the two view fields and attaches debouncing
 * click listeners that forward to playSilentNight, closeEocDialog and homeButtonClick. unbind
 * clears only the two fields, since the close and home buttons are not kept.
 */
package com.tordazo.lifelinebase.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tordazo.lifelinebase.R;

public class EocDialog$$ViewBinder<T extends EocDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both layouts EocDialog may inflate must contain each of these ids, or binding fails with the
    // given description.
    view = finder.findRequiredView(source, R.id.eoc_silent_night_button, "field 'eocSilentNightButton' and method 'playSilentNight'");
    target.eocSilentNightButton = finder.castView(view, R.id.eoc_silent_night_button, "field 'eocSilentNightButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playSilentNight(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.eoc_textview, "field 'eocTextView'");
    target.eocTextView = finder.castView(view, R.id.eoc_textview, "field 'eocTextView'");
    view = finder.findRequiredView(source, R.id.eoc_close_button, "method 'closeEocDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeEocDialog(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.eoc_home_button, "method 'homeButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.homeButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.eocSilentNightButton = null;
    target.eocTextView = null;
  }
}
