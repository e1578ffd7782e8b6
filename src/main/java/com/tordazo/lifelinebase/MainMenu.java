/*
 * Runs the library's main menu screen: it hides the system bars, starts the bfg SDK hooks, and
 * fills the screen with an auto-advancing carousel of stories, a grid of links to separate apps, a
 * web game banner and a "continue playing" banner chosen from saved settings, then builds a
 * slide-in menu. Carousel pages, grid cells and banners each wrap a MenuAction that is given this
 * activity, and clicks end up in the MenuListener methods here, such as onStartGame, onPlayWebGame
 * and onOpenGameLink. The mTimer field drives the carousel. pageSwitcher creates it, each page
 * change cancels and replaces it, and onDestroy cancels it. Starting a story records it in
 * GameManager, logs an event, opens StoryActivity or SplashActivity, and then finishes this menu.
 */
package com.tordazo.lifelinebase;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.ravesocial.bigfishscenepack.BigFishSignUpData;
import co.ravesocial.bigfishscenepack.BigFishSignUpListener;
import co.ravesocial.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.ravesocial.sdk.RaveCallbackResult;
import co.ravesocial.sdk.RaveException;

import com.bigfishgames.bfglib.bfgActivity;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgPush.bfgPushManager;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;
import com.bigfishgames.bfglib.bfgreporting.bfgGameReporting;
import com.bigfishgames.bfglib.bfgreporting.bfgRave;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;
import com.bumptech.glide.Glide;
import com.tordazo.lifelinebase.adapter.CircularViewPagerHandler;
import com.tordazo.lifelinebase.adapter.SlidingMenuAdapter;
import com.tordazo.lifelinebase.dialogs.GalleryDialog;
import com.tordazo.lifelinebase.dialogs.GenericDialog;
import com.tordazo.lifelinebase.dialogs.VideoPlayerDialog;
import com.tordazo.lifelinebase.dialogs.WebGameDialog;
import com.tordazo.lifelinebase.model.ItemSlideMenu;
import com.tordazo.lifelinebase.model.SlideInMenuFooter;
import com.tordazo.lifelinebase.model.SlideInMenuHeader;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.GameManager;
import com.tordazo.lifelineengine.Logger;
import com.tordazo.lifelineengine.PlayerSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main menu activity and the MenuListener target for every menu action built here. It owns the
 * carousel timer, the game grid and the slide-in drawer.
 */
public class MainMenu extends bfgActivity implements MenuListener {
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private SlidingMenuAdapter adapter;
    private DrawerLayout drawerLayout;
    private List<ItemSlideMenu> listSliding;
    private ListView listViewSliding;


    /**
     * The timer fires on the Timer's own background thread, so the page change is posted to the UI
     * thread, because views may only be changed there.
     */
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Moves one page forward and wraps around. With three carousel entries, page 2
                    // becomes (2 + 1) % 3 = 0, so the carousel loops back to the first story.
                    mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mResources.length, true);
                }
            });
        }
    }

    CustomPagerAdapter mCustomPagerAdapter;
    ViewPager mViewPager;
    TabLayout tabLayout;
    /**
     * The carousel interval in seconds. pageSwitcher multiplies it by 1000, so 5 gives a 5000 ms
     * delay and period.
     */
    final int mCarouselTime = 5;

    GridLayout  mGameGridLayout;

    /**
     * Set by checkPermissions so the storage permission prompt runs at most once per activity
     * instance.
     */
    boolean checkedPermissions = false;

    private Logger logger = new AnswersLogger();

    final String TAG = "MainMenu";

    /**
     * The live carousel timer. It is replaced on every page selection, so the field always holds
     * the one that onDestroy must cancel.
     */
    Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Hide the status bar with window flags on API 15 and lower
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // On API 16 and above, the immersive sticky flags hide both the status bar and the
            // navigation bar. A swipe shows them only briefly before they hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // The SDK is initialized with this activity first. The delegate, the created notice, the
        // parent view and push registration are all applied to it afterwards.
        bfgManager.initializeWithActivity(this, savedInstanceState);
        bfgRave.sharedInstance().setDelegate(new MainRaveDelegate());
        bfgManager.activityCreated(this);

        bfgManager.sharedInstance().setParentViewController(this);
        bfgPushManager.registerForPushNotifications();

        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_main_menu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked so that only the custom text view with the asset font
        // shows.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.menu_icon);
        setSupportActionBar(toolbar);

        TextView toolbarTextview = (TextView) findViewById(R.id.app_toolbar_textview);
        Typeface tf  = Typeface.createFromAsset(getAssets(), "fonts/tenby-five.otf");
        toolbarTextview.setTypeface(tf);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Clear any record of us having started a game before
        GameManager.getInstance().setGame(null);

        // The carousel pager gets its adapter and a CircularViewPagerHandler as a page-change
        // listener. The TabLayout then mirrors the pager as indicator dots.
        mCustomPagerAdapter = new CustomPagerAdapter(this);
        mCustomPagerAdapter.setResources(mResources);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        final CircularViewPagerHandler handler = new CircularViewPagerHandler(mViewPager);
        mViewPager.addOnPageChangeListener(handler);
        tabLayout = (TabLayout) findViewById(R.id.tabDots);

        tabLayout.setupWithViewPager(mViewPager, true);

        mGameGridLayout = (GridLayout)findViewById(R.id.GameGrid);
        createGameGrid();

        // The middle banner starts the web game action for this URL. The work is done in
        // onPlayWebGame.
        final MenuAction playJumpAction = new MenuAction(MenuAction.actionType.playWebGame, "http://www.publisher-site.example/daily/arcade/lifeline-jump/", R.drawable.banner_lifeline_jump, this);
        LinearLayout middleBanner = (LinearLayout)findViewById(R.id.MiddleBanner);
        middleBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playJumpAction.doAction();
            }
        });


        TextView midTextView = (TextView) findViewById(R.id.app_middletoolbar_textview);
        midTextView.setTypeface(tf);
        midTextView.setText("");

        // Tablets double the text size, so the 25 below becomes 50.
        int textScale = 1;
        if (bfgUtils.isTablet()) {
            textScale = 2;
        }

        TextView continueTextView = (TextView) findViewById(R.id.app_continuetoolbar_textview);
        continueTextView.setTypeface(tf);
        continueTextView.setTextSize(25 * textScale);
        continueTextView.setText("Continue Playing");

        TextView bottomTextView = (TextView) findViewById(R.id.app_bottomtoolbar_textview);
        bottomTextView.setTypeface(tf);
        bottomTextView.setTextSize(25 * textScale);
        bottomTextView.setText("More from the Lifeline Team");

        // The saved id of the last story played. The empty default means nothing was played yet,
        // and the continue banner is then removed from the layout.
        final String lastGamePlayed = PlayerSettings.readString(getApplicationContext(), "last_game_played", "");
        LinearLayout continuePlayingLayout = (LinearLayout) findViewById(R.id.continue_banner);
        if (lastGamePlayed.equals("")) {
            continuePlayingLayout.setVisibility(View.GONE);
        } else {
            continuePlayingLayout.setVisibility(View.VISIBLE);
            ImageView continueBanner = (ImageView) continuePlayingLayout.findViewById(R.id.continue_playing_banner);

            // -1 marks "no banner found". An unknown id is logged, and the banner stays visible
            // but gets no image and no click handler.
            int continueResource = -1;
            if (lastGamePlayed.equals(GameManager.SILENT_NIGHT))
                continueResource = R.drawable.brick_silent_night;
            else if (lastGamePlayed.equals(GameManager.WHITEOUT1))
                continueResource = R.drawable.brick_whiteout1;
            else if (lastGamePlayed.equals(GameManager.WHITEOUT2))
                continueResource = R.drawable.brick_whiteout2_ch1;
            else {
                Log.e(TAG, "Last game played value is set to a game that doesn't exist: " + lastGamePlayed);
            }

            if (continueResource != -1) {
                continueBanner.setImageResource(continueResource);

                continueBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resumes the stored story through the same onStartGame path that the
                        // carousel uses.
                        onStartGame(lastGamePlayed);
                    }
                });
            }
        }


        // Starts the carousel only after the pager has its adapter.
        pageSwitcher(mCarouselTime);

        setupSlideInMenu();

        VungleManager.getInstance(this);

        bfgGameReporting.sharedInstance().logCustomPlacement("main_menu");

        // Runs last, once the layout is in place, because it may show a dialog.
        checkPermissions();
    }





    /**
     * Carousel entries in display order. Their count is the modulus used by RemindTask, so adding
     * an entry lengthens the cycle.
     */
    MenuAction[] mResources = new MenuAction[] {
            new MenuAction(MenuAction.actionType.playGame, GameManager.WHITEOUT2, R.drawable.carousel_whiteout2_chapter1, this),
            new MenuAction(MenuAction.actionType.playGame, GameManager.WHITEOUT1, R.drawable.carousel_whiteout1, this),
            new MenuAction(MenuAction.actionType.playGame, GameManager.SILENT_NIGHT, R.drawable.carousel_silent_night, this)
    };

    /**
     * Grid bricks, each an image plus the package name of a separate app. createGameGrid builds
     * one cell per entry.
     */
    GameGridItem[] mGameGridItems = new GameGridItem[] {
            new GameGridItem(R.drawable.brick_hti, "com.tordazo.lifelinehalftoinfinitygoog"),
            new GameGridItem(R.drawable.brick_lifeline, "com.tordazo.lifeline.google"),
            new GameGridItem(R.drawable.brick_bloodline,"com.tordazo.lifeline2.goog"),
            new GameGridItem(R.drawable.brick_flatline, "com.tordazo.lifelineflatlinegoog"),
            new GameGridItem(R.drawable.brick_crisisline,"com.tordazo.lifelinecrisislinegoog")


    };

    @Override
    protected void onStart() {

        super.onStart();

    }

    /**
     * The drawer toggle gets the first chance at the toolbar's navigation icon tap. It returns
     * true when it consumed the tap.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (actionBarDrawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Drops Glide's in-memory image cache and then asks for garbage collection, to free bitmaps
     * held by the carousel and the grid.
     */
    @Override
    public void onLowMemory() {

        Log.d(TAG, "********** On Low Memory triggered **********");
        super.onLowMemory();
        Glide.get(this).clearMemory();
        System.gc();
    }


    /**
     * Passes the trim level on to Glide, so it decides how much of its cache to release.
     */
    @Override
    public void onTrimMemory(int level) {

        Log.d(TAG, "********** On Trim Memory triggered **********");
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
        System.gc();
    }

    private void setupSlideInMenu() {
        listViewSliding = (ListView) findViewById(R.id.lv_sliding_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer starts locked open. The toggle's onOptionsItemSelected below switches the
        // lock mode on later taps.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        // These titles are matched as exact strings in handleMenuOption, so any text change here
        // needs the same change there.
        listSliding = new ArrayList<ItemSlideMenu>();
        listSliding.add(new ItemSlideMenu(R.drawable.home_icon, "Home"));
        listSliding.add(new ItemSlideMenu(-1, "Lifeline Gallery"));
        listSliding.add(new ItemSlideMenu(-1, "Rate the Library"));
        listSliding.add(new ItemSlideMenu(-1, "Merchandise"));
        listSliding.add(new ItemSlideMenu(-1, "Support"));
        listSliding.add(new ItemSlideMenu(-1, "Privacy Policy"));
        adapter = new SlidingMenuAdapter(this, listSliding);

        Typeface tf  = Typeface.createFromAsset(getAssets(), "fonts/tenby-five.otf");
        adapter.setTypeface(tf);

        listViewSliding.setAdapter(adapter);

        // Add custom links etc.
        SlideInMenuFooter slideInFooter = new SlideInMenuFooter(this);
        slideInFooter.setMenuListener(this);
        // Header and footer views become extra list positions: the header is position 0 and the
        // footer comes after the last entry.
        listViewSliding.addFooterView(slideInFooter);

        SlideInMenuHeader slideInHeader = new SlideInMenuHeader(this, this);
        slideInHeader.setMenuListener(this);
        slideInHeader.requestDisallowInterceptTouchEvent(true);
        // Stops parent views from intercepting touches, so the header's own controls receive them.
        listViewSliding.addHeaderView(slideInHeader);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Marks the "Home" entry as checked. Position 0 belongs to the header once it is added,
        // so the "Home" entry is at position 1.
        listViewSliding.setItemChecked(1, true);
        drawerLayout.closeDrawer(listViewSliding);

        //Bắt sự kiện
        listViewSliding.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view takes list position 0
                int correctedPosition = position - 1;
                // Example: a tap at position 3 gives index 2, "Rate the Library". The header at 0
                // gives -1, and the footer at 7 gives 6, which equals the list size. Both fail the
                // range check and do nothing.
                listViewSliding.setItemChecked(position, true);
                //Đóng drawer lại
                if (correctedPosition >= 0 && correctedPosition < listSliding.size()) {
                    String title = listSliding.get(correctedPosition).getTitle();
                    handleMenuOption(title);
                    drawerLayout.closeDrawer(listViewSliding);

                }
            }
        });

        // A toggle subclass that logs an event each time the drawer opens and refreshes the
        // options menu on every open and close.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_opened, R.string.drawer_closed) {
            //Khi drawer đóng phương thức này dược gọi
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
            //Khi mở drawer thì phương thức này được gọi
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                logger.logCustomEvent("library_menu_open");
                invalidateOptionsMenu();
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {

                // Runs before super toggles the drawer. An open drawer is unlocked so it can
                // close, and a closed one is locked open again.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                else
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                return super.onOptionsItemSelected(item);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
    }

    /**
     * The tap sound plays for every title, even one the switch below does not handle.
     */
    private void handleMenuOption(String title) {
        Log.d(TAG, "Handling menu option: " + title);

        AudioEngine.sharedInstance(this).playSound(R.raw.buttontap, this);
        // A String switch compares with equals. A title that is not listed falls through and does
        // nothing.
        switch (title) {
            case "Lifeline Gallery":
                onOpenGallery();
                break;

            case "Rate the Library":
                onRateGame();
                break;

            case "Merchandise":
                logger.logCustomEvent("library_menu_merch");
                String url = "http://www.publisher-site.example/daily/3mingames/lifeline/merch";
                onOpenURL(url);
                break;
            case "Support":
                logger.logCustomEvent("library_menu_support");
                url = "http://www.publisher-site.example/daily/3mingames/lifeline/support";
                onOpenURL(url);

                break;
            case "Home":
                drawerLayout.closeDrawer(listViewSliding);
                break;
            case "Privacy Policy":
                bfgManager.sharedInstance().showPrivacy();
                break;
        }
    }

    /**
     * Opens this app's own store page so the user can rate it.
     */
    public void onRateGame() {
        logger.logCustomEvent("library_menu_rate");

        // The store name is compared case-insensitively with "google". Every other store name uses
        // the amzn URI scheme, and if no app can handle the link, nothing happens.
        if (bfgPurchase.sharedInstance().getAppstoreName().equalsIgnoreCase("google") ) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // No store app available; ignore
            }
        } else {
            Uri uri = Uri.parse("amzn://apps/android?p=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // No store app available; ignore
            }
        }
    }

    /**
     * Builds one grid cell per entry in mGameGridItems. Each cell is sized from the screen width.
     */
    private void createGameGrid() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final int width = displayMetrics.widthPixels;
        // Each image is half the screen wide and keeps this width-to-height ratio. For example, a
        // 1080 px wide screen gives 540 px, and 540 / 2.4473684 ≈ 220.6, which becomes 220 px
        // high.
        final float aspectRatio = 2.4473684f;
        for (int i = 0; i < mGameGridItems.length; i++) {

            // inflate your layout and pass null as parent.
            final LinearLayout gameGridItem = (LinearLayout) inflater.inflate(R.layout.game_grid_item, null, false);

            // get a reference to the image and set the proper resource
            final ImageView img = (ImageView) gameGridItem.findViewById(R.id.gameImageView);
            img.setImageResource(mGameGridItems[i].mResourceID);

            img.getLayoutParams().width = width / 2;
            img.getLayoutParams().height = (int)(img.getLayoutParams().width / aspectRatio);

            // A new final action is made on each pass, so each cell's click opens its own package.
            final MenuAction openGameLinkAction = new MenuAction(MenuAction.actionType.openGameLink, mGameGridItems[i].mGamePackage, mGameGridItems[i].mResourceID, this);
            gameGridItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGameLinkAction.doAction();
                }
            });

            // add the whole thing to the layout
            mGameGridLayout.addView(gameGridItem);
        }
    }

    /**
     * Forwards the resume to the VungleManager singleton, which was first obtained in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VungleManager.getInstance(this).onResume();
    }

    /**
     * Shows the login scene described by the named XML file. Its result is only logged, and any
     * exception from show is printed instead of thrown.
     */
    private void showRaveLoginScreen() {

        RaveLoginScene loginScene = new RaveLoginScene(this);

        loginScene.setXmlResourceFileName("LoginScene.xml");

        loginScene.setListener(new BigFishSignUpListener() {

            @Override
            public void onSceneComplete(RaveCallbackResult result,
                                        BigFishSignUpData data, RaveException ex) {
                switch (result) {
                    case RESULT_SUCCESSFUL:
                        Log.d(TAG, "**********Rave Login: RESULT_SUCCESSFUL");
                        break;
                    case RESULT_CANCELED:
                        Log.d(TAG, "**********Rave Login: RESULT_CANCELED");
                        break;

                    case RESULT_ERROR:
                        Log.d(TAG, "**********Rave Login: RESULT_ERROR");
                        break;

                    default:
                        break;
                }
            }
        });

        try {
            loginScene.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the pause to the same VungleManager singleton.
     */
    @Override
    protected void onPause() {
        super.onPause();

        VungleManager.getInstance(this).onPause();
    }

    /**
     * Without the cancel, the Timer thread keeps running and posting page changes after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The carousel stops with the menu that shows it.
        mTimer.cancel();
    }

    @Override
    public void onStartGame(final String game) {

        // A null id is logged and ignored, so nothing is launched and GameManager is left
        // unchanged.
        if (game == null) {
            Log.e(TAG, "Attempting to launch a game with a NULL string value");
            return;
        }

        // A story that needs the internet is not started while offline. The user gets a dialog,
        // and the method returns before GameManager is touched.
        if (GameManager.getInstance().requiresInternet(game) && !isOnline()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("An internet connection is required for this game.");
            builder.setTitle(R.string.no_connection_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Do nothing. Close prompt.
                }
            });
            AlertDialog dialog = builder.create();
            // Show it
            dialog.show();

            return;
        }

        EngineManager em = EngineManager.getInstance(this);
        // If the engine already runs this same story, the menu goes straight to StoryActivity. Any
        // other case starts over through SplashActivity.
        if (em.isEngineStarted() && em.getCurrentGame().equals(game)) {
            // Don't kill and restart the engine if we're already running this game
            Thread background = new Thread() {
                @Override
                public void run() {
                    try {

                        // The event name is the game's prefix plus "_start". SILENT_NIGHT has its
                        // prefix replaced, so it logs "silentnight_free_start". No event is logged
                        // when the prefix is null.
                        GameManager.getInstance().setGame(game);

                        String gamePrefix = GameManager.getInstance().getCustomEventPrefix();
                        if (gamePrefix != null) {
                            // Log the start of the game
                            if (game.equals(GameManager.SILENT_NIGHT)) {
                                gamePrefix = "silentnight_free";
                            }

                            logger.logCustomEvent(gamePrefix + "_start");

                        }

                        // Start the story/engine manager
                        Intent i = new Intent(getBaseContext(), StoryActivity.class);
                        // Calling finish() after the launch removes this menu, so pressing back
                        // from the story does not return to it.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    } catch (Exception e) {

                    }
                }
            };

            background.start();
        } else {
            Thread background = new Thread() {
                @Override
                public void run() {
                    try {

                        GameManager.getInstance().setGame(game);

                        // Only a fresh start clears the temporary game. The resume path above
                        // keeps it.
                        GameManager.getInstance().setTempGame(null);

                        String gamePrefix = GameManager.getInstance().getCustomEventPrefix();
                        if (gamePrefix != null) {
                            // Log the start of the game
                            if (game.equals(GameManager.SILENT_NIGHT)) {
                                gamePrefix = "silentnight_free";
                            }

                            logger.logCustomEvent(gamePrefix + "_start");
                        }

                        // Start the story/engine manager
                        Intent i = new Intent(getBaseContext(), SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            background.start();


        }
    }

    @Override
    public void onPlayVideo(String filename) {
        // Setup your video dialog window with the video you want

        VideoPlayerDialog videoDialog = new VideoPlayerDialog();
        // The file name is set before show, so the dialog has it when it is created.
        videoDialog.setFilename(filename);

        videoDialog.show(this.getSupportFragmentManager(), "videoPlayerDialog");

    }

    @Override
    public void onPlayWebGame(String game) {
        // The game string is the page URL, and it goes straight to the web game dialog.
        logger.logCustomEvent("jump_session_start");

        WebGameDialog webGameDialog = new WebGameDialog();
        webGameDialog.setWebUrl(game);

        webGameDialog.show(this.getSupportFragmentManager(), "webGamePlayerDialog");
    }

    @Override
    public void onOpenURL(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);

    }

    @Override
    public void onOpenGallery() {
        logger.logCustomEvent("gallery_open");

        GalleryDialog galleryDialog = new GalleryDialog();
        galleryDialog.setMainMenu(this);

        galleryDialog.show(this.getSupportFragmentManager(), "galleryPlayerDialog");
    }

    /**
     * Asks before leaving the library for a separate app. The wording depends on whether that
     * app's package is already installed.
     */
    @Override
    public void onOpenGameLink(final String gamePackage) {
        // GenericDialog.newInstance reads the "text", "button0", "button1" and "callback" keys
        // from this map.
        HashMap<String, Object> params = new HashMap<String, Object>();
        PackageManager packageManager = getApplicationContext().getPackageManager();
        String text = "This game is not included in the Library app. A separate download is required. Proceed to the App Store?";
        if (isPackageInstalled(gamePackage, packageManager)) {
            text = "This game is not included in the Lifeline Library, but has been detected on this device. Open the app?";
        }

        params.put("text", text);
        params.put("button0", "Yes!");
        params.put("button1", "Nevermind");


        params.put("callback", new GenericDialog.Callback() {
            @Override
            public void callback(int result) {
                // Result 0 is the first button, "Yes!". Any other result just closes the dialog.
                if (result == 0) {
                    //User said ok
                    openGamePackage(gamePackage);
                }
            }
        });
        GenericDialog gamePackageDialog = GenericDialog.newInstance(params);
        // The dialog cannot be dismissed by tapping outside it, so a button must be chosen. It is
        // shown through the platform fragment manager.
        gamePackageDialog.setCancelable(false);
        gamePackageDialog.show(this.getFragmentManager(), "game_package_dialog");
    }

    @Override
    public void closeSlideMenu() {
        drawerLayout.closeDrawer(listViewSliding);
    }

    /**
     * Launches the package if it is installed. Otherwise it opens that package's store page,
     * chosen by store name in the same way as onRateGame.
     */
    private void openGamePackage(String gamePackage) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        if (isPackageInstalled(gamePackage, packageManager)) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(gamePackage);
            // getLaunchIntentForPackage returns null for a package that has no launchable
            // activity.
            if (launchIntent != null) {
                startActivity(launchIntent);//null pointer check in case package name was not found
            }
        } else if (bfgPurchase.sharedInstance().getAppstoreName().equalsIgnoreCase("google") ) {
            String url = "market://details?id=" + gamePackage;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            Uri uri = Uri.parse("amzn://apps/android?p=" + gamePackage);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(uri);
            startActivity(goToMarket);
        }

    }
    /**
     * Starts the carousel timer. It also adds a listener that restarts the timer whenever a page
     * is selected.
     */
    public void pageSwitcher(int seconds) {

        mTimer = new Timer();
        // The first advance and every later one come after the same delay: seconds * 1000 ms.
        mTimer.scheduleAtFixedRate(new RemindTask(), seconds*1000, seconds*1000);
        final int otherSeconds = seconds;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Restart the carousel timer whenever the page changes
                mTimer.cancel();
                // The countdown restarts after any page change, whether by swipe or by timer. For
                // example, a swipe 4 s into an interval means the next automatic move comes 5 s
                // after the swipe.
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(new RemindTask(), otherSeconds*1000, otherSeconds*1000);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    //check whether a package is installed and therefore can be launched
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed. Any
        // other outcome counts as installed.
        boolean found = true;
        try {
            packageManager.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    private void playAd() {
    }



    private void checkPermissions() {
        // Returns at once on a second call within the same instance.
        if (checkedPermissions) { return; }

        boolean request = false;
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            request = true;
        }

        if (request) {

            final MainMenu menu = this;
            // If the user has already declined the permission, a non-cancelable dialog explains
            // the reason first and then makes the request when OK is pressed. Otherwise the
            // request is made straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permissions_alert_message);
                builder.setTitle(R.string.permissions_alert_title);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // 101 is the request code that the permission result is reported with.
                        ActivityCompat.requestPermissions(menu, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    }
                });
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                // Show it
                dialog.show();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        }



        // Set whether or not a request was made, so the check is not repeated for this instance.
        checkedPermissions = true;
    }


    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // There is no active network when netInfo is null. A connection that is still being made
        // counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
