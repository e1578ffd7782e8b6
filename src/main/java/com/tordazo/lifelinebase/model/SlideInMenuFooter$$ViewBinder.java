/*
 * Wires a SlideInMenuFooter to its layout: bind finds the three icon views by id, stores them in
 * the target's fields and gives each a click listener that calls the matching open method, while
 * unbind nulls the fields.
 */
package com.tordazo.lifelinebase.model;

import android.view.View;

import com.tordazo.lifelinebase.R;

public class SlideInMenuFooter$$ViewBinder<T extends com.tordazo.lifelinebase.model.SlideInMenuFooter> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with its quoted description if the id is absent, so the footer layout must
    // hold all three icons.
    view = finder.findRequiredView(source, R.id.twitter_icon, "field 'mTwitterIcon' and method 'openTwitter'");
    target.mTwitterIcon = finder.castView(view, R.id.twitter_icon, "field 'mTwitterIcon'");
    // The debouncing listener drops rapid repeat taps, so one tap opens one page.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openTwitter(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.threemg_icon, "field 'mThreeMGIcon' and method 'open3MGWebsite'");
    target.mThreeMGIcon = finder.castView(view, R.id.threemg_icon, "field 'mThreeMGIcon'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.open3MGWebsite(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.facebook_icon, "field 'mFacebookIcon' and method 'openFacebook'");
    target.mFacebookIcon = finder.castView(view, R.id.facebook_icon, "field 'mFacebookIcon'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openFacebook(p0);
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTwitterIcon = null;
    target.mThreeMGIcon = null;
    target.mFacebookIcon = null;
  }
}
