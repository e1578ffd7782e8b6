package com.tordazo.lifelinebase.adapter;

import android.support.v4.view.ViewPager;

/**
 * Makes a pager wrap: a swipe past the last page goes to the first, one before the first to the
 * last.
 */
public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Set after a jump so the same drag cannot wrap again. Cleared when the pager comes to rest.
     */
    private boolean wrapped;

    public CircularViewPagerHandler(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With no pages, last is -1 and neither branch below can match.
        int last = viewPager.getAdapter().getCount() - 1;
        // A drag that pulls past either end shows no offset: the pager is already at its edge.
        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && positionOffset == 0 && !wrapped) {
            if (position == last && viewPager.getCurrentItem() == last) {
                wrapped = true;
                // false jumps without the scroll animation, so the wrap looks like one step.
                viewPager.setCurrentItem(0, false);
            } else if (position == 0 && viewPager.getCurrentItem() == 0 && last > 0) {
                wrapped = true;
                viewPager.setCurrentItem(last, false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            wrapped = false;
        }
    }
}
