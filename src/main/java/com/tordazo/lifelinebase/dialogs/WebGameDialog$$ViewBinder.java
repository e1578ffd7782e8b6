/*
 * Wires a WebGameDialog to its layout by putting the web view, header frame and logo image into
 * their fields. The close button has no field; it only gets a debounced listener that calls
 * closeGame. All four ids must be present in the source view tree. Unbind clears the three fields
 * but not the close button's listener.
 */
package com.tordazo.lifelinebase.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tordazo.lifelinebase.R;

public class WebGameDialog$$ViewBinder<T extends WebGameDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_game_view, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_game_view, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.web_game_header_frame, "field 'headerFrame'");
    target.headerFrame = finder.castView(view, R.id.web_game_header_frame, "field 'headerFrame'");
    view = finder.findRequiredView(source, R.id.web_game_logo, "field 'gameLogo'");
    target.gameLogo = finder.castView(view, R.id.web_game_logo, "field 'gameLogo'");
    view = finder.findRequiredView(source, R.id.web_game_close_button, "method 'closeGame'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeGame(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
    target.headerFrame = null;
    target.gameLogo = null;
  }
}
