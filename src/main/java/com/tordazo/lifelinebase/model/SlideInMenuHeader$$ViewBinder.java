/*
 * Binds a SlideInMenuHeader's container field to the layout view with that id, failing with the
 * quoted description if it is absent; unbind clears the field.
 */
package com.tordazo.lifelinebase.model;

import android.view.View;

import com.tordazo.lifelinebase.R;

public class SlideInMenuHeader$$ViewBinder<T extends com.tordazo.lifelinebase.model.SlideInMenuHeader> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu_header_layout, "field 'headerContainer'");
    target.headerContainer = finder.castView(view, R.id.menu_header_layout, "field 'headerContainer'");
  }

  @Override public void unbind(T target) {
    target.headerContainer = null;
  }
}
