/*
 * Builds the top of the slide-in menu. init inflates the layout, binds the container and fills it
 * with four ItemMenuHeader rows. Each row gets a label, an avatar image and a MenuAction that
 * either starts a game by its GameManager id or opens a web game by URL. Every row is given the
 * menu listener, so tapping a row runs its action and then closes the menu. Touches on the header
 * itself are consumed.
 */
package com.tordazo.lifelinebase.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tordazo.lifelinebase.MenuAction;
import com.tordazo.lifelinebase.MenuListener;
import com.tordazo.lifelinebase.R;
import com.tordazo.lifelineengine.GameManager;

public class SlideInMenuHeader extends RelativeLayout
{
    @Bind(R.id.menu_header_layout)
    LinearLayout headerContainer;

    LayoutInflater mInflater;
    MenuListener   menuListener;
    Context        context;

    /**
     * Only this constructor sets menuListener before init runs, and init hands that value to every
     * row and action it builds.
     */
    public SlideInMenuHeader(Context context, MenuListener listener)
    {
        super(context);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        menuListener = listener;
        init();
    }

    public SlideInMenuHeader(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        init();
    }

    public SlideInMenuHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        init();
    }

    public void init()
    {
        mInflater.inflate(R.layout.slide_in_menu_header, this, true);
        ButterKnife.bind(this);
        // Rows appear in the order they are added to the container.
        ItemMenuHeader itemHeader = new ItemMenuHeader(context);
        MenuAction     action     = new MenuAction(MenuAction.actionType.playGame, GameManager.WHITEOUT2, R.drawable.avatar_whiteout2_chapter1, menuListener);
        itemHeader.setMenuListener(menuListener);
        itemHeader.setHeaderText("Whiteout 2 Chap 1");
        itemHeader.setMenuAction(action);
        headerContainer.addView(itemHeader);

        itemHeader = new ItemMenuHeader(context);
        action = new MenuAction(MenuAction.actionType.playGame, GameManager.WHITEOUT1, R.drawable.avatar_whiteout1, menuListener);
        itemHeader.setMenuListener(menuListener);
        itemHeader.setHeaderText("Whiteout");
        itemHeader.setMenuAction(action);
        headerContainer.addView(itemHeader);

        itemHeader = new ItemMenuHeader(context);
        action = new MenuAction(MenuAction.actionType.playGame, GameManager.SILENT_NIGHT, R.drawable.avatar_silent_night, menuListener);
        itemHeader.setMenuListener(menuListener);
        itemHeader.setHeaderText("Silent Night");
        itemHeader.setMenuAction(action);

        headerContainer.addView(itemHeader);

        itemHeader = new ItemMenuHeader(context);
        // The web-game type takes a URL in the slot where the game rows pass a GameManager id.
        action = new MenuAction(MenuAction.actionType.playWebGame, "http://www.studio.example/arcade/jump-game/", R.drawable.avatar_jump, menuListener);
        itemHeader.setMenuListener(menuListener);
        itemHeader.setHeaderText("Lifeline Jump");
        itemHeader.setMenuAction(action);
        headerContainer.addView(itemHeader);

    }

    public MenuListener getMenuListener()
    {
        return menuListener;
    }

    public void setMenuListener(MenuListener menuListener)
    {
        // Only replaces this field; rows and actions already built in init keep the listener they
        // were given.
        this.menuListener = menuListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Log.d("SlideInMenuHeader", "On Touch Event");

        // Returning true marks each touch as handled, so touches on the header are not passed up
        // to parent views.
        return true;
    }
}
