/*
 * Attaches StoryActivity's views when bind runs: the recycler view is looked up by id and stored
 * in the activity's field, and three buttons are wired through a debouncing listener so taps reach
 * displaySettings, displayDebug and backToMainMenu.
 */
package com.tordazo.lifelinebase;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class StoryActivity$$ViewBinder<T extends StoryActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails binding when an id is missing, so every layout this activity
        // inflates must contain these ids; the quoted text names the target in that failure
        // message.
        view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.my_recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.settings_icon, "method 'displaySettings'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.displaySettings(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.debug_btn, "method 'displayDebug'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.displayDebug(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.library_btn, "method 'backToMainMenu'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.backToMainMenu(p0);
            }
        });
    }

    /**
     * Only the field is cleared; the click listeners stay on their views.
     */
    @Override public void unbind(T target) {
        target.mRecyclerView = null;
    }
}
