/*
 * Connects an ItemMenuHeader to the views in its inflated layout: bind looks up the text, image
 * and button by id, casts each into the target's field and routes button clicks to
 * headerButtonClicked, while unbind clears those fields again.
 */
package com.tordazo.lifelinebase.model;

import android.view.View;

import com.tordazo.lifelinebase.R;

public class ItemMenuHeader$$ViewBinder<T extends com.tordazo.lifelinebase.model.ItemMenuHeader> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with its quoted description if the id is absent, so the row layout must
    // hold all three views.
    view = finder.findRequiredView(source, R.id.item_header_txt, "field 'headerText'");
    target.headerText = finder.castView(view, R.id.item_header_txt, "field 'headerText'");
    view = finder.findRequiredView(source, R.id.item_header_img, "field 'headerImage'");
    target.headerImage = finder.castView(view, R.id.item_header_img, "field 'headerImage'");
    view = finder.findRequiredView(source, R.id.item_header_button, "field 'headerButton' and method 'headerButtonClicked'");
    target.headerButton = finder.castView(view, R.id.item_header_button, "field 'headerButton'");
    // The debouncing listener drops rapid repeat taps, so one tap runs the header action once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.headerButtonClicked(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.headerText = null;
    target.headerImage = null;
    target.headerButton = null;
  }
}
