/*
 * Connects an ImageDialog to its inflated views. bind looks up each required view by id, casts it
 * into the matching field of the target, and attaches debounced click listeners that call the
 * target's downloadImage and closeImage. unbind clears the three view fields.
 */
package com.tordazo.lifelinebase.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tordazo.lifelinebase.R;

public class ImageDialog$$ViewBinder<T extends ImageDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gallery_image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.gallery_image_view, "field 'imageView'");
    // This one lookup feeds both the downloadButton field and the click listener set just below,
    // which both use the same view.
    view = finder.findRequiredView(source, R.id.dialog_image_download_button, "field 'downloadButton' and method 'downloadImage'");
    target.downloadButton = finder.castView(view, R.id.dialog_image_download_button, "field 'downloadButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.downloadImage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.image_progress, "field 'progressBar'");
    // The close button is bound only to a method and has no field, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.dialog_image_close_button, "method 'closeImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeImage(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.downloadButton = null;
    target.progressBar = null;
  }
}
