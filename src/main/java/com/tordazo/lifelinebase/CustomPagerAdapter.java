/*
 * Supplies a ViewPager with one page per MenuAction in the array given to setResources.
 * instantiateItem inflates each page from pager_item, shows the action's image and adds a click
 * listener that runs the action, and destroyItem removes the page. The page view itself is the key
 * object the pager tracks, which is why isViewFromObject compares by identity.
 */
package com.tordazo.lifelinebase;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The carousel's pages: one per MenuAction, showing its image; a tap does its action.
 */
public class CustomPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Starts empty so that getCount is 0 and the pager shows nothing before setResources is
     * called.
     */
    private MenuAction[] resources = new MenuAction[0];

    public CustomPagerAdapter(Context context) {
        this.context = context;
    }

    public void setResources(MenuAction[] resources) {
        this.resources = resources;
        // Without this call the pager would keep the old page count while the array behind it has
        // changed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must lie in 0..getCount()-1; the action is final so the click listener below
        // captures this page's own action.
        final MenuAction action = resources[position];
        View page = LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.pager_item_image);
        image.setImageResource(action.getResourceID());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.doAction();
            }
        });
        // The pager expects instantiateItem to add the view to the container itself, and it passes
        // the returned view back to destroyItem.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
