/*
 * Supplies the rows of a list-based menu from a fixed list of ItemSlideMenu. It reuses the row
 * views the list hands back and fills each one with the item's icon and title. The font is
 * optional and is set separately through setTypeface.
 */
package com.tordazo.lifelinebase.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordazo.lifelinebase.R;
import com.tordazo.lifelinebase.model.ItemSlideMenu;

import java.util.List;

/**
 * The slide-in menu's rows: the item's icon, where it has one, and its title in the menu font.
 */
public class SlidingMenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<ItemSlideMenu> items;
    /**
     * Null until setTypeface is called; while it is null, the layout's own font is kept.
     */
    private Typeface typeface;

    public SlidingMenuAdapter(Context context, List<ItemSlideMenu> items) {
        this.context = context;
        this.items = items;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because items carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the state of the item it last showed, so every field below is set
        // again on each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_sliding_menu, parent, false);
        ItemSlideMenu item = items.get(position);
        ImageView icon = (ImageView) row.findViewById(R.id.item_sliding_menu_img);
        // -1 marks an item without an icon; GONE lets the title take the icon's space, and VISIBLE
        // restores an icon that a recycled row had hidden.
        if (item.getImageId() != -1) {
            icon.setImageResource(item.getImageId());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView title = (TextView) row.findViewById(R.id.item_sliding_menu_title);
        title.setText(item.getTitle());
        // A null typeface leaves the row's current font as it is.
        if (typeface != null) {
            title.setTypeface(typeface);
        }
        return row;
    }
}
