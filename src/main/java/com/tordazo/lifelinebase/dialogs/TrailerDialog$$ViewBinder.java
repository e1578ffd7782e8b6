/*
 * Connects a TrailerDialog to its layout: the trailer button is stored in trailerImageButton, and
 * each of the two buttons gets a debounced click listener that calls playTrailer or
 * closeTrailerDialog. Unbind clears only the stored field and leaves the listeners on the views.
 */
package com.tordazo.lifelinebase.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tordazo.lifelinebase.R;

public class TrailerDialog$$ViewBinder<T extends TrailerDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming this description when the id is absent, so both
    // button ids must be in the bound view tree.
    view = finder.findRequiredView(source, R.id.trailer_button, "field 'trailerImageButton' and method 'playTrailer'");
    target.trailerImageButton = finder.castView(view, R.id.trailer_button, "field 'trailerImageButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playTrailer(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.trailer_close_button, "method 'closeTrailerDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeTrailerDialog(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.trailerImageButton = null;
  }
}
