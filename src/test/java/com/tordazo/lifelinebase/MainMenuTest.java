/*
 * Robolectric tests that start the app through Host as the launcher would, then drive the main
 * menu with taps, menu selections and elapsed time. They check the screens, dialogs, intents and
 * analytics events that result. Helpers find a dialog's window by fragment tag, the pager page in
 * view, and a slide-in entry by title, and they read the data of the next started activity intent.
 * Each test begins with launch(), which clears the process's static state, so the tests do not
 * rely on one another. LegacyMediaStore records media-store inserts so the gallery test can check
 * the saved file's path.
 */
package com.tordazo.lifelinebase;

import static com.tordazo.lifelinebase.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.bigfishgames.bfglib.bfgManager;
import com.crashlytics.android.answers.Answers;
import com.tordazo.lifelinebase.dialogs.GenericDialog;
import com.tordazo.lifelinebase.model.ItemSlideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library's main menu as a player uses it, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The tick runs posted main-looper work first, so a dialog fragment that was just shown can be
     * found by its tag. A tag with no fragment fails with a NullPointerException.
     */
    static View dialog(android.support.v4.app.FragmentActivity activity, String tag) {
        tick();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /**
     * The page in view is the child whose left edge equals the pager's scroll offset. For example,
     * with 1080 px pages, a page at left 2160 is the shown one when scrollX is 2160.
     */
    static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Clicks go through the adapter, and getView builds a fresh row for the position, so an entry
     * scrolled out of view can still be selected. Items that are not ItemSlideMenu, such as the
     * header and footer, are skipped.
     */
    static void selectMenuEntry(ListView menu, String title) {
        for (int position = 0; position < menu.getAdapter().getCount(); position++) {
            Object item = menu.getAdapter().getItem(position);
            if (item instanceof ItemSlideMenu && ((ItemSlideMenu) item).getTitle().equals(title)) {
                menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
                tick();
                return;
            }
        }
        throw new AssertionError(title + " not in the menu");
    }

    /** Opens the slide-in menu with the toolbar's menu button. */
    static ListView openMenu(android.app.Activity activity, int toolbarId) {
        // Taps every ImageButton in the toolbar, where the menu button sits. The 500 ms advance
        // then lets the slide-in finish before the list must be shown.
        ViewGroup toolbar = (ViewGroup) activity.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                tap(toolbar.getChildAt(i));
            }
        }
        advance(500);
        ListView menu = (ListView) activity.findViewById(R.id.lv_sliding_menu);
        assertTrue(menu.isShown());
        return menu;
    }

    /**
     * Takes the next started activity intent off the queue and returns its data string, or null
     * when none was started. Each call therefore sees a later intent.
     */
    static String lastStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void libraryShowsCarouselBannersGridAndMenu() throws Exception {
        MainMenu menu = launch();
        assertNotNull(((android.widget.TextView) menu.findViewById(R.id.app_toolbar_textview)).getTypeface());
        // Three carousel pages, each matched by one dot tab.
        assertEquals(3, ((ViewPager) menu.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(3, ((TabLayout) menu.findViewById(R.id.tabDots)).getTabCount());
        assertTrue(menu.findViewById(R.id.MiddleBanner).isShown());
        GridLayout grid = (GridLayout) menu.findViewById(R.id.GameGrid);
        assertEquals(5, grid.getChildCount());
        assertEquals(2, grid.getColumnCount());
        // On a fresh launch the continue banner is gone from the layout.
        assertEquals(View.GONE, menu.findViewById(R.id.continue_banner).getVisibility());
        ListView slideMenu = openMenu(menu, R.id.toolbar);
        // header, six entries, footer
        assertEquals(8, slideMenu.getAdapter().getCount());
        text(slideMenu, "Whiteout 2 Chap 1");
        List<String> entries = new ArrayList<>();
        // Header and footer take adapter positions 0 and 7, so the six titles are read from
        // positions 1 to 6.
        for (int i = 1; i < 7; i++) {
            entries.add(((ItemSlideMenu) slideMenu.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("Home", "Lifeline Gallery", "Rate the Library", "Merchandise", "Support", "Privacy Policy"), entries);
        // Scrolling to the footer position lays out its social icons so they can be found and
        // shown.
        slideMenu.setSelection(7);
        tick();
        assertTrue(slideMenu.findViewById(R.id.twitter_icon).isShown());
        // Launching the menu requests the external-storage write permission.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(menu).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void carouselAdvancesEveryFiveSecondsAndWrapsBothWays() throws Exception {
        MainMenu menu = launch();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
        // 5200 ms is a little past one five-second step, so the carousel moves exactly once, from
        // page 0 to 1.
        advance(5200);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2, false);
        // From the last page, 2, the automatic step wraps to 0.
        advance(5200);
        assertEquals(0, pager.getCurrentItem());

        // Dragging right on page 0 goes back and wraps to page 2. The drag left then wraps forward
        // from 2 to 0.
        pager.beginFakeDrag();
        pager.fakeDragBy(20);
        pager.endFakeDrag();
        tick();
        assertEquals(2, pager.getCurrentItem());
        pager.beginFakeDrag();
        pager.fakeDragBy(-20);
        pager.endFakeDrag();
        tick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void startingAGameNeedsTheInternetOrOpensItsSplashAndStory() throws Exception {
        MainMenu menu = launch();
        ConnectivityManager network = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept to restore later. Clearing the active network makes the
        // device offline.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
        tap(shownPage(pager));
        // The offline tap shows this dialog instead of starting the game.
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "An internet connection is required for this game.");
        advance(300);
        // Any activity intent started while offline must be implicit (no component), so none of
        // the app's own screens was opened.
        for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }

        // silentnight needs no connection
        pager.setCurrentItem(2, false);
        tick();
        tap(shownPage(pager));
        // next() runs the splash that the tap asked for.
        assertTrue(next() instanceof SplashActivity);
        assertTrue(Answers.getInstance().events.contains("silentnight_free_start"));

        shadowOf(network).setActiveNetworkInfo(online);
        // A fresh launch resets the singletons, so the analytics events checked below come from
        // this run only.
        MainMenu again = launch();
        ((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(1, false);
        tick();
        ViewPager againPager = (ViewPager) again.findViewById(R.id.pager);
        tap(shownPage(againPager));
        // With a connection, the menu finishes itself when it opens the game.
        waitFor(again::isFinishing);
        assertTrue(next() instanceof SplashActivity);
        assertTrue(Answers.getInstance().events.contains("wo1_start"));
        // Waiting the splash's own duration lets it start the story activity.
        advance(SplashActivity.SPLASH_TIME);
        StoryActivity story = (StoryActivity) next();
        assertEquals(R.layout.activity_story_wo1, story.getStoryLayoutForGame());
        // the menu that started it is gone, and its carousel with it
        int page = againPager.getCurrentItem();
        // A carousel still running on the finished menu would move its page within 5.2 s.
        advance(5200);
        assertEquals(page, againPager.getCurrentItem());
    }

    @Test
    public void gridBrickAsksThenOpensTheStorePage() throws Exception {
        MainMenu menu = launch();
        GridLayout grid = (GridLayout) menu.findViewById(R.id.GameGrid);
        // The first brick's game is not installed, so the prompt offers the store.
        tap(grid.getChildAt(0));
        tick();
        Fragment ask = menu.getFragmentManager().findFragmentByTag("game_package_dialog");
        View prompt = ((GenericDialog) ask).getDialog().getWindow().getDecorView();
        text(prompt, "This game is not included in the Library app. A separate download is required. Proceed to the App Store?");
        tap(text(prompt, "Yes!"));
        // "Yes!" opens that game's store page through a market URI.
        assertEquals("market://details?id=com.tordazo.lifelinehalftoinfinitygoog", lastStarted());

        // Installing a package with this name lets the second brick find its game on the device,
        // so the prompt changes to opening the app.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.tordazo.lifeline.google";
        shadowOf(app().getPackageManager()).installPackage(installed);
        tap(grid.getChildAt(1));
        tick();
        View installedPrompt = ((GenericDialog) menu.getFragmentManager().findFragmentByTag("game_package_dialog")).getDialog().getWindow().getDecorView();
        text(installedPrompt, "This game is not included in the Lifeline Library, but has been detected on this device. Open the app?");
        tap(text(installedPrompt, "Nevermind"));
        // "Nevermind" starts nothing.
        assertNull(lastStarted());
    }

    @Test
    public void webGameOpensInLandscapeAndClosesToPortrait() throws Exception {
        MainMenu menu = launch();
        tap(menu.findViewById(R.id.MiddleBanner));
        View game = dialog(menu, "webGamePlayerDialog");
        // While the web game dialog is open the menu is held in landscape, and closing it returns
        // to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, menu.getRequestedOrientation());
        WebView web = (WebView) game.findViewById(R.id.web_game_view);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("http://www.publisher-site.example/daily/arcade/lifeline-jump/", shadowOf(web).getLastLoadedUrl());
        tap(game.findViewById(R.id.web_game_close_button));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, menu.getRequestedOrientation());
        assertTrue(Answers.getInstance().events.contains("jump_session_start"));

        // the slide-in menu's Lifeline Jump item opens it too
        ListView slideMenu = openMenu(menu, R.id.toolbar);
        // The item's button sits in the same row as its label, so it is reached through the
        // label's parent.
        View jump = (View) text(slideMenu, "Lifeline Jump").getParent();
        tap(jump.findViewById(R.id.item_header_button));
        assertEquals("http://www.studio.example/arcade/jump-game/",
                shadowOf((WebView) dialog(menu, "webGamePlayerDialog").findViewById(R.id.web_game_view)).getLastLoadedUrl());
        // turning the device builds the menu again: the game stays on its page
        MainMenu turned = (MainMenu) shown().recreate().get();
        // The restored dialog fragment keeps the page it was last given, not the banner's page.
        assertEquals("http://www.studio.example/arcade/jump-game/",
                shadowOf((WebView) dialog(turned, "webGamePlayerDialog").findViewById(R.id.web_game_view)).getLastLoadedUrl());
    }

    @Test
    public void slideInMenuEntriesOpenTheirTargets() throws Exception {
        MainMenu menu = launch();
        ListView slideMenu = openMenu(menu, R.id.toolbar);
        selectMenuEntry(slideMenu, "Rate the Library");
        // Each external entry is checked by the data of the intent it starts, read in turn through
        // lastStarted.
        assertEquals("market://details?id=com.tordazo.lifelinelibrarygoog", lastStarted());
        selectMenuEntry(slideMenu, "Merchandise");
        assertEquals("http://www.publisher-site.example/daily/3mingames/lifeline/merch", lastStarted());
        selectMenuEntry(slideMenu, "Support");
        assertEquals("http://www.publisher-site.example/daily/3mingames/lifeline/support", lastStarted());
        // The privacy entry starts no intent, so it is checked by its counter growing by exactly
        // one.
        int privacy = bfgManager.privacyShown;
        selectMenuEntry(slideMenu, "Privacy Policy");
        assertEquals(privacy + 1, bfgManager.privacyShown);
        // Position 7 is the footer, which holds the social icons.
        slideMenu.setSelection(7);
        tick();
        tap(slideMenu.findViewById(R.id.twitter_icon));
        assertEquals("https://twitter.com/example_studio", lastStarted());
        tap(slideMenu.findViewById(R.id.facebook_icon));
        assertEquals("https://www.facebook.com/example_studio/", lastStarted());
        tap(slideMenu.findViewById(R.id.threemg_icon));
        assertEquals("https://www.studio.example/games/", lastStarted());
        selectMenuEntry(slideMenu, "Home");
        // Home closes the slide-in menu, and 500 ms lets it slide away.
        advance(500);
        assertFalse(slideMenu.isShown());
        selectMenuEntry(slideMenu, "Lifeline Gallery");
        assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("galleryPlayerDialog"));
        // Analytics events that the rate, merch, support, gallery, and two social entries must
        // log.
        for (String event : new String[]{"library_menu_rate", "library_menu_merch", "library_menu_support",
                "gallery_open", "library_menu_twitter", "library_menu_fb"}) {
            assertTrue(event, Answers.getInstance().events.contains(event));
        }
    }

    /** The device's media store as apps that target SDK 25 see it: it takes a file's path. */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Static, so the test reads what the provider instance held by the resolver stored. The
         * test clears it before use because it outlives each test.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The new row's id is the 1-based insert count; for example, the first insert returns
            // the given URI with id 1.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The gallery test checks only inserts, so queries give no cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryShowsTheCatalogueAndSavesBackgrounds() throws Exception {
        MainMenu menu = launch();
        LegacyMediaStore.inserted.clear();
        // Registered under the media store's authority, so the app's media inserts land in this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
        selectMenuEntry(openMenu(menu, R.id.toolbar), "Lifeline Gallery");
        View gallery = dialog(menu, "galleryPlayerDialog");
        ViewGroup pages = (ViewGroup) gallery.findViewById(R.id.gallery_layout);
        assertEquals(3, pages.getChildCount());
        text(pages, "Backgrounds");
        text(pages, "Whiteout & Whiteout 2");

        RecyclerView backgrounds = (RecyclerView) pages.getChildAt(0).findViewById(R.id.gallery_image_viewer);
        // The first page lists eight background images.
        assertEquals(8, backgrounds.getAdapter().getItemCount());
        ImageView thumbnail = (ImageView) backgrounds.getChildAt(0).findViewById(R.id.gallery_item_image);
        // Images load in the background, so waitFor keeps ticking until the thumbnail has a
        // drawable.
        waitFor(() -> thumbnail.getDrawable() != null);
        tap(backgrounds.getChildAt(0));
        View image = dialog(menu, "imageDialog");
        ImageView picture = (ImageView) image.findViewById(R.id.gallery_image_view);
        waitFor(() -> picture.getDrawable() != null);
        tap(image.findViewById(R.id.dialog_image_download_button));
        // The download writes the picture under the app's external pictures directory and
        // registers that absolute path as the _data column of the first insert.
        File saved = new File(menu.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "lifeline_gallery/lifeline1");
        assertTrue(saved.length() > 0);
        assertEquals(saved.getAbsolutePath(), LegacyMediaStore.inserted.get(0).get("_data"));
        assertEquals("Image saved!", ShadowToast.getTextOfLatestToast());
        tap(image.findViewById(R.id.dialog_image_close_button));

        RecyclerView taylor = (RecyclerView) pages.getChildAt(1).findViewById(R.id.gallery_image_viewer);
        tap(taylor.getChildAt(0));
        // Images on the second page cannot be saved: the download button keeps its space but is
        // invisible.
        assertEquals(View.INVISIBLE, dialog(menu, "imageDialog").findViewById(R.id.dialog_image_download_button).getVisibility());

        // The gallery has its own slide-in menu, and Home there removes the gallery fragment.
        selectMenuEntry((ListView) gallery.findViewById(R.id.lv_sliding_menu), "Home");
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("galleryPlayerDialog"));

        // the image left open turns with the device and keeps its picture
        View turned = dialog((MainMenu) shown().recreate().get(), "imageDialog");
        // The restored image dialog loads its picture in the background again.
        waitFor(() -> ((ImageView) turned.findViewById(R.id.gallery_image_view)).getDrawable() != null);
    }

    @Test
    public void videoPausesTheMusicAndClosingRestoresIt() throws Exception {
        MainMenu menu = launch();
        // The audio engine is a shared instance, so the same player is checked before and after
        // the menu is recreated.
        AudioEngine audio = AudioEngine.sharedInstance(menu);
        audio.playMusic(menu, "default");
        // Gives the music player time to start.
        advance(300);
        assertTrue(audio.mMediaPlayer.isPlaying());
        // Opening a video shows its dialog, locks landscape and pauses the music.
        menu.onPlayVideo("android.resource://" + menu.getPackageName() + "/" + R.raw.wo2_teaser_h264_phone);
        View video = dialog(menu, "videoPlayerDialog");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, menu.getRequestedOrientation());
        assertFalse(audio.mMediaPlayer.isPlaying());
        // turning the device builds the menu again: the same video plays on
        MainMenu turned = (MainMenu) shown().recreate().get();
        video = dialog(turned, "videoPlayerDialog");
        // The restored VideoView still points at the same raw resource id.
        assertTrue(shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoPath().endsWith("/" + R.raw.wo2_teaser_h264_phone));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, turned.getRequestedOrientation());
        assertFalse(audio.mMediaPlayer.isPlaying());
        // Closing on the recreated menu resumes the music and returns to portrait.
        tap(video.findViewById(R.id.video_close_button));
        assertTrue(audio.mMediaPlayer.isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, turned.getRequestedOrientation());
    }
}
