/*
 * Shows a full-screen dialog of image pages grouped by category, with a slide-in navigation
 * drawer. onCreateDialog inflates the layout, binds mGalleryLayout, styles the toolbar and builds
 * the drawer, then parses the embedded gallery JSON. createGalleryPages walks its "pages" array,
 * and createGalleryPage turns each page into a titled horizontal list that it appends to
 * mGalleryLayout. Drawer rows and the header and footer callbacks go through handleMenuOption and
 * the MenuListener methods, which hand most actions to a MainMenu host taken from setMainMenu or,
 * failing that, from the activity. Glide's memory cache is cleared on low memory and before
 * leaving to play a game.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bigfishgames.bfglib.bfgManager;
import com.bumptech.glide.Glide;
import com.tordazo.lifelinebase.AnswersLogger;
import com.tordazo.lifelinebase.AudioEngine;
import com.tordazo.lifelinebase.MainMenu;
import com.tordazo.lifelinebase.MenuListener;
import com.tordazo.lifelinebase.R;
import com.tordazo.lifelinebase.adapter.GalleryListAdapter;
import com.tordazo.lifelinebase.adapter.SlidingMenuAdapter;
import com.tordazo.lifelinebase.model.GalleryItem;
import com.tordazo.lifelinebase.model.ItemSlideMenu;
import com.tordazo.lifelinebase.model.SlideInMenuFooter;
import com.tordazo.lifelinebase.model.SlideInMenuHeader;
import com.tordazo.lifelineengine.Logger;
import com.tordazo.lifelineengine.ServerInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A DialogFragment that also acts as the MenuListener for its own drawer header and footer, so
 * those views can call back into it.
 */
public class GalleryDialog extends DialogFragment implements MenuListener{
    String TAG = "GalleryDialog";
    private Logger logger = new AnswersLogger();
    /**
     * Filled by the generated view binder in onCreateDialog; every gallery page view is appended
     * to this container.
     */
    @Bind(R.id.gallery_layout) LinearLayout mGalleryLayout;
    private DrawerLayout drawerLayout;
    private List<ItemSlideMenu> listSliding;
    private SlidingMenuAdapter adapter;
    private ListView listViewSliding;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Host used for most navigation. It is either injected through setMainMenu or filled lazily by
     * casting getActivity(), so it stays null until one of those runs.
     */
    MainMenu mainMenu;

    /**
     * Kept from onCreateDialog so that createGalleryPage can inflate page views later without
     * needing a fresh inflater.
     */
    LayoutInflater mInflater;

    String testJson = "{\n" +
            "\t\"pages\": [\n" +
            "\t\t{\n" +
            "\t\t\t\"category\": \"Backgrounds\",\n" +
            "\t\t\t\"items\": [\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/backgrounds/halfway_helmet.jpg\", \n" +
            "\t\t\t\t\t\"title\": \"Halfway Helmet\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/backgrounds/lifeline_beacon.jpg\", \n" +
            "\t\t\t\t\t\"title\": \"Lifeline Beacon\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/backgrounds/lifeline_iphone_notext.jpg\", \n" +
            "\t\t\t\t\t\"title\": \"Lifeline iPhone\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/backgrounds/lifeline_meditate.jpg\", \n" +
            "\t\t\t\t\t\"title\": \"Lifeline Meditate\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/backgrounds/lifeline_taylor.jpg\", \n" +
            "\t\t\t\t\t\"title\": \"Lifeline Taylor\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/backgrounds/lifeline1.png\", \n" +
            "\t\t\t\t\t\"title\": \"Lifeline 1\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/backgrounds/whiteout_dark.jpg\", \n" +
            "\t\t\t\t\t\"title\": \"Whiteout Dark\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/backgrounds/whiteout_device.jpg\", \n" +
            "\t\t\t\t\t\"title\": \"Whiteout Device\"\n" +
            "\t\t\t\t}\n" +
            "\t\t\t]\n" +
            "\t\t},\n" +
            "\t\t{\n" +
            "\t\t\t\"category\": \"Game Art\",\n" +
            "\t\t\t\"items\": [\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/halfway_blackhole.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Halfway Blackhole\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/lifeline_bg2.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Lifeline BG2\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/lifeline_bg4.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Lifeline BG4\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/lifeline_bg5.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Lifeline BG5\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/lifeline_dehydration.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Lifeline Dehydration\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/lifeline_exposure.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Lifeline Exposure\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/lifeline_peak.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Lifeline Peak\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/lifeline_rats.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Lifeline Rats\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/lifeline_rock.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Lifeline Rock\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/silent_night.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Silent Night\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/whiteout_blue.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Whiteout Blue\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/whiteout_doomsayer.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Whiteout Doomsayer\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/whiteout_flare.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Whiteout Flare\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/whiteout_snowmobile.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Whiteout Snowmobile\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/whiteout_wolves.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Whiteout Wolves\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/whiteout.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Whiteout\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/whiteout2_cornered.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Whiteout 2 Cornered\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/whiteout2_nuclear.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Whiteout 2 Nuclear\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/game_art/whiteout2_screens.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Whiteout2 Screens\"\n" +
            "\t\t\t\t}\n" +
            "\t\t\t]\n" +
            "\t\t},\n" +
            "\t\t{\n" +
            "\t\t\t\"category\": \"Valentines\",\n" +
            "\t\t\t\"items\": [\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/valentines/lifeline_valentine1.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Valentine 1\"\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t{\n" +
            "\t\t\t\t\t\"url\": \"http://qa.publisher.example/LifelineMessenger/server/app/images/library_gallery/valentines/lifeline_valentine2.jpg\",\n" +
            "\t\t\t\t\t\"title\": \"Valentine 2\"\n" +
            "\t\t\t\t}\n" +
            "\t\t\t]\n" +
            "\t\t}\n" +
            "\t]\n" +
            "}";

    /**
     * The catalogue that onCreateDialog actually parses: three page objects, each with a
     * "category" string and an "items" array of {url, title}. None of these urls contains "http",
     * so createGalleryPage rewrites each one into a raw resource uri.
     */
    String galleryJson = "{\n" +
            "\t\"pages\": [{\n" +
            "\t\t\"category\": \"Backgrounds\",\n" +
            "\t\t\"items\": [{\n" +
            "\t\t\t\"url\": \"lifeline1\",\n" +
            "\t\t\t\"title\": \"Lifeline\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"whiteout_dark\",\n" +
            "\t\t\t\"title\": \"Dark\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"lifeline_taylor\",\n" +
            "\t\t\t\"title\": \"Taylor\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"whiteout_device\",\n" +
            "\t\t\t\"title\": \"Device\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"lifeline_beacon\",\n" +
            "\t\t\t\"title\": \"Beacon\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"lifeline_meditate\",\n" +
            "\t\t\t\"title\": \"Meditate\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"halfway_helmet\",\n" +
            "\t\t\t\"title\": \"Helmet\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"valentines\",\n" +
            "\t\t\t\"title\": \"Taylor\\u00B2\"\n" +
            "\t\t}]\n" +
            "\t}, {\n" +
            "\t\t\"category\": \"Taylor\",\n" +
            "\t\t\"items\": [{\n" +
            "\t\t\t\"url\": \"lifeline_rock\",\n" +
            "\t\t\t\"title\": \"Headphones\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"lifeline_dehydration\",\n" +
            "\t\t\t\"title\": \"Dehydration\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"lifeline_exposure\",\n" +
            "\t\t\t\"title\": \"Exposure\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"lifeline_rats\",\n" +
            "\t\t\t\"title\": \"Lab Rat\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"lifeline_bg2\",\n" +
            "\t\t\t\"title\": \"Twilight\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"lifeline_peak\",\n" +
            "\t\t\t\"title\": \"The Peak\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"silent_night\",\n" +
            "\t\t\t\"title\": \"Silent Night\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"lifeline_bg3\",\n" +
            "\t\t\t\"title\": \"Space\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"lifeline_bg4\",\n" +
            "\t\t\t\"title\": \"Reaching\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"halfway_blackhole\",\n" +
            "\t\t\t\"title\": \"Black Hole\"\n" +
            "\t\t}]\n" +
            "\t}, {\n" +
            "\t\t\"category\": \"Whiteout & Whiteout 2\",\n" +
            "\t\t\"items\": [{\n" +
            "\t\t\t\"url\": \"whiteout\",\n" +
            "\t\t\t\"title\": \"Whiteout\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"whiteout_blue\",\n" +
            "\t\t\t\"title\": \"Blue\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"whiteout2_cornered\",\n" +
            "\t\t\t\"title\": \"Cornered\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"whiteout2_nuclear\",\n" +
            "\t\t\t\"title\": \"Nuclear\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"whiteout_doomsayer\",\n" +
            "\t\t\t\"title\": \"Doomsayer\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"whiteout_flare\",\n" +
            "\t\t\t\"title\": \"Flare\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"whiteout_snowmobile\",\n" +
            "\t\t\t\"title\": \"Snowmobile\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"whiteout_wolves\",\n" +
            "\t\t\t\"title\": \"Wolves\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"url\": \"whiteout2_screens\",\n" +
            "\t\t\t\"title\": \"The Strange\"\n" +
            "\t\t}]\n" +
            "\t}]\n" +
            "}";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog returned by super is discarded; a new full-screen, title-less Dialog is built
        // below instead.
        super.onCreateDialog(savedInstanceState);

        Dialog galleryDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mInflater = LayoutInflater.from(getActivity());
        // Inflated with no parent, so the root view takes no layout params from a container;
        // setContentView below attaches it to the dialog.
        View v = mInflater.inflate(R.layout.dialog_gallery, null, false);
        galleryDialog.setTitle(null);
        galleryDialog.setContentView(v);

        // Must follow setContentView, because gallery_layout only exists in the window once the
        // content is set. It must also come before createGalleryPages, which adds views to
        // mGalleryLayout.
        ButterKnife.bind(this, galleryDialog.getWindow().getDecorView());

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.gallery_toolbar);
        TextView toolbarTextview = (TextView) v.findViewById(R.id.gallery_toolbar_textview);
        // The same asset font is loaded again for each page title and for the drawer adapter.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/tenby-five.otf");
        toolbarTextview.setTypeface(tf);
        toolbar.setNavigationIcon(R.drawable.menu_icon_selector);
        // The navigation icon toggles the left drawer. The listener reads drawerLayout at click
        // time, so setupSlideInMenu must have set that field before the user can tap.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        // Builds the drawer and assigns drawerLayout and listViewSliding, which the click listener
        // above and the MenuListener callbacks depend on.
        setupSlideInMenu(v);

        // A parse error is caught and only printed, which leaves gallery null and is handled by
        // the check below.
        JSONObject gallery = null;
        try {
            gallery = new JSONObject(galleryJson);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // If the embedded JSON cannot be parsed, no dialog is created and no pages are built.
        if (gallery == null) {
            Log.d(TAG, "Json parsing failed");
            return null;
        }

        // Pages are built synchronously, in the order they appear in the array, before the dialog
        // is shown.
        createGalleryPages(gallery);

        return galleryDialog;
    }

    /**
     * Any failure, such as a missing "pages" key or a null json, is caught once for the whole
     * loop. Pages built before the failing one stay in the layout and the rest are skipped.
     */
    private void createGalleryPages(JSONObject json) {
        try {
            JSONArray pages = json.getJSONArray("pages");
            // Each page is handled independently; a bad page is caught inside createGalleryPage
            // and does not stop the loop.
            for (int i = 0; i<pages.length(); i++) {
                final JSONObject page = pages.getJSONObject(i);
                createGalleryPage(page);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one category row and appends it to mGalleryLayout. If any item lacks "url" or
     * "title", the exception is caught before the page view is inflated, so that entire category
     * is left out.
     */
    private void createGalleryPage(JSONObject page) {
        try {
            String category = page.getString("category");
            JSONArray items = page.getJSONArray("items");
            // Only the category named exactly "Backgrounds" marks its items as downloadable; the
            // match is case-sensitive. With the embedded JSON, the eight Background items get true
            // and the other two pages get false.
            boolean canDownload = false;
            if (category.equals("Backgrounds")) {
                canDownload = true;
            }
            final ArrayList<GalleryItem> galleryItems = new ArrayList<>() ;
            for (int i = 0; i<items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);
                String url = item.getString("url");
                if (!url.contains("http")) {
                    url = "android.resource://" + getActivity().getPackageName() + "/raw/" + url;
                }
                // Items keep the same order as the JSON array, so the on-screen order follows the
                // catalogue.
                final GalleryItem galleryItem = new GalleryItem(url, item.getString("title"), canDownload);
                galleryItems.add(galleryItem);
            }

            // Each category gets its own inflated page view holding a title bar and an image list.
            View galleryPage = mInflater.inflate(R.layout.gallery_page_viewer, null, false);
            TextView pageToolbarText = (TextView)galleryPage.findViewById(R.id.gallery_page_toolbar_textview);
            pageToolbarText.setText(category);
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/tenby-five.otf");
            pageToolbarText.setTypeface(tf);
            RecyclerView galleryList = (RecyclerView) galleryPage.findViewById(R.id.gallery_image_viewer);
            GalleryListAdapter adapter = new GalleryListAdapter(getActivity());
            // The adapter takes a fixed array rather than the list, so it is built only after all
            // items are collected.
            GalleryItem[] itemArray = galleryItems.toArray(new GalleryItem[galleryItems.size()]);
            adapter.setGalleryList(itemArray);
            // Images in a category scroll sideways, while the pages themselves stack inside
            // mGalleryLayout.
            galleryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            galleryList.setAdapter(adapter);
            // Pages are appended, so the category order in the layout matches the order of the
            // "pages" array.
            mGalleryLayout.addView(galleryPage);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs however the dialog closes, including the "Home" drawer entry, which calls dismiss().
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        logger.logCustomEvent("gallery_closed");
    }

    /**
     * Frees the images Glide holds in memory for this context. It is called on low memory and
     * before handing off to a game.
     */
    private void clearGlideMemory() {
        Log.d("SplashActivity", "******** GALLERY DESTROYED AND CLEARED GLIDE MEMORY **********");
        // Glide.get needs a non-null context, so this only works while the fragment is attached.
        Glide.get(getContext()).clearMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "********** On Low Memory triggered **********");
        super.onLowMemory();
        // The parent handler runs first, then the gallery's image memory is dropped.
        clearGlideMemory();
    }
    private class GalleryDownloadReceiver extends ServerInterface.DownloadReceiver {
        public GalleryDownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == 8345) {
                String json = resultData.getString("data");
                JSONObject gallery = null;
                try {
                    gallery = new JSONObject(json);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                createGalleryPages(gallery);
            }
        }
    }

    /**
     * Builds the drawer's entries, adapter, header, footer, click handling and open/close
     * listener. It must run before anything touches drawerLayout or listViewSliding.
     */
    private void setupSlideInMenu(View view) {

        listViewSliding = (ListView) view.findViewById(R.id.lv_sliding_menu);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // Locking affects only user gestures; the programmatic openDrawer and closeDrawer calls
        // elsewhere in this class still take effect.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

        // The titles added here are the exact strings that handleMenuOption switches on, so
        // renaming one here without changing it there silently disables that entry.
        listSliding = new ArrayList<ItemSlideMenu>();

        listSliding.add(new ItemSlideMenu(R.drawable.home_icon, "Home"));
        // A resource id of -1 is passed for entries that have no icon; only "Home" is given a
        // drawable.
        listSliding.add(new ItemSlideMenu(-1, "Lifeline Gallery"));

        listSliding.add(new ItemSlideMenu(-1, "Rate the Library"));
        listSliding.add(new ItemSlideMenu(-1, "Merchandise"));
        listSliding.add(new ItemSlideMenu(-1, "Support"));
        listSliding.add(new ItemSlideMenu(-1, "Privacy Policy"));

        // The adapter shows the six entries, which occupy list positions 1 to 6 once the header is
        // added below.
        adapter = new SlidingMenuAdapter(getActivity(), listSliding);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/tenby-five.otf");
        adapter.setTypeface(tf);
        listViewSliding.setAdapter(adapter);


        // The footer and header both report clicks to this fragment through the MenuListener
        // callbacks, such as onStartGame and onOpenURL.
        SlideInMenuFooter slideInFooter = new SlideInMenuFooter(getActivity());
        slideInFooter.setMenuListener(this);
        listViewSliding.addFooterView(slideInFooter);

        // The header is added before any item click can occur, which the position correction in
        // the click listener relies on.
        SlideInMenuHeader slideInHeader = new SlideInMenuHeader(getActivity(), this);
        slideInHeader.setMenuListener(this);

        slideInHeader.requestDisallowInterceptTouchEvent(true);
        listViewSliding.addHeaderView(slideInHeader);

        // Position 0 is the header view here, because headers and footers are counted in ListView
        // positions.
        listViewSliding.setItemChecked(0, true);
        drawerLayout.closeDrawer(listViewSliding);
        // Clicks arrive with ListView positions that include the header at 0 and the footer after
        // the last entry.
        listViewSliding.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //we subtract 1 because there is a header to keep track of
                int correctedPosition = position - 1;
                // The raw ListView position is checked, since checked state is tracked in ListView
                // positions and not adapter indices.
                listViewSliding.setItemChecked(position, true);
                // Filters out the header and the footer. For example, position 1 gives index 0,
                // "Home"; position 0 gives -1 and is ignored; the footer at position 7 gives 6,
                // which equals the size and is ignored.
                if (correctedPosition >= 0 && correctedPosition < listSliding.size()) {
                    String title = listSliding.get(correctedPosition).getTitle();
                    handleMenuOption(title);
                    drawerLayout.closeDrawer(listViewSliding);
                }
            }
        });

        // Forwards drawer open and close events, logging each open and refreshing the host's
        // options menu. The drawer_opened and drawer_closed strings are its accessibility
        // descriptions.
        actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.drawer_opened, R.string.drawer_closed) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                logger.logCustomEvent("library_menu_open");
                // getActivity() is dereferenced, so these callbacks assume the fragment is still
                // attached.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            // Switches the lock mode from the drawer's current state: an open drawer becomes
            // unlocked, and a closed one is locked open again.
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);}
                else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }
                return super.onOptionsItemSelected(item);
            }
        };

        // Without this registration the toggle's open and close overrides above would never be
        // called.
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
    }


    /**
     * Clears Glide memory before handing off so the gallery images do not stay cached while the
     * game runs.
     */
    @Override
    public void onStartGame(String game) {
        clearGlideMemory();
        // Lazy lookup shared by all forwarding callbacks: an injected MainMenu wins; otherwise the
        // host activity is cast, which throws ClassCastException if the host is not a MainMenu.
        if (mainMenu == null) {
            mainMenu = (MainMenu)getActivity();
        }
        mainMenu.onStartGame(game);
    }

    /**
     * Forwards to the host without clearing Glide memory, unlike onStartGame and onPlayWebGame.
     */
    @Override
    public void onPlayVideo(String filename) {
        if (mainMenu == null) {
            mainMenu = (MainMenu)getActivity();
        }

        mainMenu.onPlayVideo(filename);
    }

    @Override
    public void onPlayWebGame(String game) {
        clearGlideMemory();
        if (mainMenu == null) {
            mainMenu = (MainMenu)getActivity();
        }
        mainMenu.onPlayWebGame(game);
    }

    @Override
    public void onOpenURL(String url) {
        if (mainMenu == null) {
            mainMenu = (MainMenu)getActivity();
        }
        mainMenu.onOpenURL(url);
    }

    @Override
    public void onOpenGameLink(String gamePackage) {
        if (mainMenu == null) {
            mainMenu = (MainMenu)getActivity();
        }
        mainMenu.onOpenGameLink(gamePackage);
    }

    /**
     * The user is already in the gallery, so opening it only closes the drawer.
     */
    @Override
    public void onOpenGallery() {
        drawerLayout.closeDrawer(listViewSliding);
    }

    @Override
    public void closeSlideMenu() {
        drawerLayout.closeDrawer(listViewSliding);
    }

    /**
     * Maps a drawer entry title to its action. A tap sound plays for every title, even one that
     * matches no case, which then does nothing else; a null title would throw in the string
     * switch.
     */
    private void handleMenuOption(String title) {
        Log.d(TAG, "Handling menu option: " + title);

        // The sound plays before the action runs, so it still starts when "Home" dismisses the
        // dialog.
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.buttontap, getContext());
        // Case labels must match the titles built in setupSlideInMenu character for character.
        switch (title) {
            case "Lifeline Gallery":
                onOpenGallery();
                break;
            case "Rate the Library":
                if (mainMenu == null) {
                    mainMenu = (MainMenu)getActivity();
                }
                mainMenu.onRateGame();
                break;
            case "Merchandise":
                logger.logCustomEvent("library_menu_merch");
                onOpenURL("http://www.publisher.example/lifeline/merch");
                break;
            case "Support":
                logger.logCustomEvent("library_menu_support");
                onOpenURL("http://www.publisher.example/lifeline/support");
                break;
            // Dismissing the dialog triggers onDismiss, which logs "gallery_closed".
            case "Home":
                dismiss();
                break;
            // The privacy screen is shown by the third-party manager singleton, not by MainMenu.
            case "Privacy Policy":
                bfgManager.sharedInstance().showPrivacy();
                break;
        }
    }

    /**
     * Lets the creator supply the host directly, so the forwarding methods use it and skip the
     * getActivity() cast.
     */
    public void setMainMenu(MainMenu mainMenu) {
        this.mainMenu = mainMenu;
    }
}
