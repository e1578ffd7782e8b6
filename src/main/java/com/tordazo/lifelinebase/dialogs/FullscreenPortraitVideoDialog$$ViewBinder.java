/*
 * Binds the fullscreen video dialog's VideoView field from its required view id and clears it
 * again in unbind; this dialog has no click handlers to attach.
 */
package com.tordazo.lifelinebase.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.tordazo.lifelinebase.R;

public class FullscreenPortraitVideoDialog$$ViewBinder<T extends FullscreenPortraitVideoDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fullscreen_video_view, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.fullscreen_video_view, "field 'videoView'");
  }

  @Override
  public void unbind(T target) {
    target.videoView = null;
  }
}
