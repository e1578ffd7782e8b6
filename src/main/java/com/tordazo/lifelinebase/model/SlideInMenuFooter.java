/*
 * Shows the slide-in menu's footer of three icons, each of which hands a fixed web address to the
 * menu listener to open. The constructors inflate the footer layout and bind the icons, and the
 * click bindings call the open methods. Two of those methods also log a named event through the
 * logger.
 */
package com.tordazo.lifelinebase.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordazo.lifelinebase.AnswersLogger;
import com.tordazo.lifelinebase.MenuListener;
import com.tordazo.lifelinebase.R;
import com.tordazo.lifelineengine.Logger;

public class SlideInMenuFooter extends RelativeLayout
{
    @Bind(R.id.twitter_icon)
    ImageView mTwitterIcon;

    @Bind(R.id.threemg_icon)
    ImageView mThreeMGIcon;

    @Bind(R.id.facebook_icon)
    ImageView mFacebookIcon;

    MenuListener  menuListener;
    LayoutInflater mInflater;
    private Logger logger = new AnswersLogger();

    public SlideInMenuFooter(Context context)
    {
        super(context);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public SlideInMenuFooter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public SlideInMenuFooter(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public void init()
    {
        mInflater.inflate(R.layout.slide_in_menu_footer, this, true);
        // Binding after inflating lets the icon ids be found among the new children.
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

    @OnClick(R.id.twitter_icon)
    public void openTwitter(View view)
    {
        // menuListener is read without a check, so setMenuListener must run before the footer can
        // be tapped.
        menuListener.onOpenURL("https://twitter.com/example_studio");
        logger.logCustomEvent("library_menu_twitter");
    }
    @OnClick(R.id.facebook_icon)
    public void openFacebook(View view)
    {
        menuListener.onOpenURL("https://www.facebook.com/example_studio/");
        logger.logCustomEvent("library_menu_fb");
    }
    @OnClick(R.id.threemg_icon)
    public void open3MGWebsite(View view)
    {
        // Unlike the other two clicks, this one logs no event.
        menuListener.onOpenURL("https://www.studio.example/games/");
    }


}
