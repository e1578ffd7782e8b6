/*
 * Fills GalleryDialog's mGalleryLayout field with the required gallery_layout view found in the
 * given source, cast to the field's type, and clears that field again on unbind.
 */
package com.tordazo.lifelinebase.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.tordazo.lifelinebase.R;

public class GalleryDialog$$ViewBinder<T extends com.tordazo.lifelinebase.dialogs.GalleryDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gallery_layout, "field 'mGalleryLayout'");
    target.mGalleryLayout = finder.castView(view, R.id.gallery_layout, "field 'mGalleryLayout'");
  }

  @Override public void unbind(T target) {
    target.mGalleryLayout = null;
  }
}
