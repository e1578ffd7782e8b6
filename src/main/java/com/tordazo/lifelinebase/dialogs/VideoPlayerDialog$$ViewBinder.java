/*
 * Wires a VideoPlayerDialog to its layout by storing the video view and close button in their
 * fields. The close button also gets a debounced listener that calls closeVideo. Both ids must be
 * in the source view tree, and unbind nulls only the two fields.
 */
package com.tordazo.lifelinebase.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tordazo.lifelinebase.R;

public class VideoPlayerDialog$$ViewBinder<T extends VideoPlayerDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video_view, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.video_close_button, "field 'videoCloseButton' and method 'closeVideo'");
    target.videoCloseButton = finder.castView(view, R.id.video_close_button, "field 'videoCloseButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeVideo();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mVideoView = null;
    target.videoCloseButton = null;
  }
}
