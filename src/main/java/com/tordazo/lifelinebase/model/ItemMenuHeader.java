/*
 * Builds one clickable header row for the slide-in menu. Each constructor inflates the row layout
 * into itself and binds its text, image and button; callers then set the label, a listener and an
 * action. Setting an action also swaps in that action's image. A button press runs the action
 * first and then asks the listener to close the menu.
 */
package com.tordazo.lifelinebase.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordazo.lifelinebase.MenuAction;
import com.tordazo.lifelinebase.MenuListener;
import com.tordazo.lifelinebase.R;

public class ItemMenuHeader extends LinearLayout
{
    @Bind(R.id.item_header_txt)
    TextView headerText;

    @Bind(R.id.item_header_img)
    ImageView headerImage;

    @Bind(R.id.item_header_button)
    ImageButton headerButton;

    MenuListener menuListener;
    MenuAction   menuAction;

    LayoutInflater mInflater;

    public ItemMenuHeader(Context context)
    {
        super(context);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ItemMenuHeader(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ItemMenuHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public void init()
    {
        // Inflation must come before binding, since bind looks the three ids up among the children
        // added here.
        mInflater.inflate(R.layout.item_menu_header, this, true);
        ButterKnife.bind(this);
    }

    public MenuListener getMenuListener()
    {
        return menuListener;
    }

    public void setMenuListener(MenuListener menuListener)
    {
        this.menuListener = menuListener;
    }

    public MenuAction getMenuAction()
    {
        return menuAction;
    }

    public void setMenuAction(MenuAction menuAction)
    {
        this.menuAction = menuAction;
        // A resource id of -1 means the action has no image, so the layout's default picture
        // stays; any other id replaces it. The argument is read at once, so it cannot be null.
        if (this.menuAction.getResourceID() != -1)
        {
            headerImage.setImageResource(this.menuAction.getResourceID());
        }
    }

    public void setHeaderText(String text)
    {
        headerText.setText(text);
    }

    @OnClick(R.id.item_header_button)
    public void headerButtonClicked(View view)
    {
        Log.d("ItemMenuHeader", "Clicked on the menu header");
        // Each step is skipped when its object is unset, so a header with no action or listener
        // only logs the click.
        if(menuAction != null)
        {
            menuAction.doAction();
        }
        if(menuListener != null)
        {
            menuListener.closeSlideMenu();
        }
    }

}
