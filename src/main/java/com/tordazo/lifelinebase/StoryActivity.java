/*
 * Runs one story game's chat screen: it starts or reattaches the story engine, receives engine
 * events over the bus while resumed, and turns the engine's node sequence into the list shown in a
 * RecyclerView. getCurrentSequence keeps the nodes that are already due and, for the next one,
 * posts a delayed refresh or offers a delay-skip dialog; updateUI then merges the result into the
 * adapter's backing list on the UI thread. Lifecycle methods handle bus registration, music,
 * immersive mode and a per-game first-run flag, and the back and library buttons both return to
 * MainMenu. For WHITEOUT2 with the initial UI enabled, a temporary WHITEOUT1 game and recreate()
 * come before playIntroVideo clears that state again.
 */
package com.tordazo.lifelinebase;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgreporting.bfgGameReporting;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;
import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import com.tordazo.lifelinebase.dialogs.DebugDialog;
import com.tordazo.lifelinebase.dialogs.DelayAdSkipDialog;
import com.tordazo.lifelinebase.dialogs.FullscreenPortraitVideoDialog;
import com.tordazo.lifelinebase.dialogs.GenericDialog;
import com.tordazo.lifelinebase.dialogs.SettingsDialog;
import com.tordazo.lifelinebase.dialogs.TrailerDialog;
import com.tordazo.lifelineengine.BusProvider;
import com.tordazo.lifelineengine.ContentManager;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.GameManager;
import com.tordazo.lifelineengine.Logger;
import com.tordazo.lifelineengine.PlayerSettings;
import com.tordazo.lifelineengine.data.SequenceNode;
import com.tordazo.lifelineengine.topics.EngineStartedTopic;
import com.tordazo.lifelineengine.topics.GameStateChangeTopic;
import com.tordazo.lifelineengine.topics.SequenceTopic;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class StoryActivity extends com.bigfishgames.bfglib.bfgActivity {

    /**
     * Holds the most recent instance and is set in onCreate; being weak, it does not keep a
     * finished activity from being collected, and the runnable posted by showNotificationPrompt
     * reads it.
     */
    private static WeakReference<Activity> activityReference;
    @Bind(R.id.my_recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Tracks bus registration so onResume registers only once between pauses; onPause unregisters
     * and clears it.
     */
    boolean registered = false;
    /**
     * Set in onDestroy and checked by onSequenceUpdate.
     */
    boolean destroyed = false;
    String gamespeed;
    int permissionRequestCount;
    /**
     * Set by startEngine and cleared by shutdownGame, so onResume does not start the engine a
     * second time after onCreate already did while isEngineStarted still reports false.
     */
    boolean startEngineCalled = false;
    public static boolean debug = false;
    private RecyclerView.Adapter mAdapter;
    /**
     * Backing list shared with the adapter; updateUI edits it in place and then notifies, so this
     * must stay the same list object.
     */
    List<SequenceNode> uiSequence;
    private Logger logger = new AnswersLogger();

    private int currentUILayout = -1;
    private boolean paused = false;
    private boolean shownInternetConnectionDialog = false;


    /**
     * Waits of at least this many milliseconds (60000, one minute) offer the delay-skip dialog
     * instead of a timed refresh when the game is ad-skippable.
     */
    private long delayAdTreshold = 60000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This activity becomes bfgManager's parent view controller only when none is set yet.
        super.onCreate(savedInstanceState);
        bfgManager.sharedInstance();
        if (bfgManager.getParentViewController() == null) {
            bfgManager.sharedInstance().setParentViewController(this);
        }
        // Phones are locked to portrait with sensor flip; tablets keep the orientation the
        // activity otherwise has.
        if (!bfgUtils.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setScreenOptions();
        View decorView = getWindow().getDecorView();

        // When the fullscreen bit is cleared, which means the status bar has come back, the
        // immersive flags are applied again.
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            setScreenOptions();
                        }
                    }
                });
        EngineManager em = EngineManager.getInstance(this);
        GameManager gm = GameManager.getInstance();

        // For WHITEOUT2 with the initial UI enabled, a temporary WHITEOUT1 game is set before the
        // layout is picked below; playIntroVideo clears it when the GameStateInitialUI event
        // arrives.
        if (em.useInitialUI() && GameManager.getInstance().getGame(true).equals(GameManager.WHITEOUT2)) {
            GameManager.getInstance().setTempGame(GameManager.WHITEOUT1);
        }

        PlayerSettings.writeString(getApplicationContext(), "last_game_played", GameManager.getInstance().getGame(true));

        currentUILayout = getStoryLayoutForGame();

        setContentView(currentUILayout);

        //whiteout2 video, setup video trailer dialog launch
        if(gm.getGame().equals(GameManager.WHITEOUT2)) {
            // Only WHITEOUT2 gets a trailer listener, so trailer_icon is looked up only for that
            // game's layout.
            findViewById(R.id.trailer_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int buttonTapID = UiAudioHelper.sharedInstance().getGameButtonAudio(GameManager.getInstance().getGame());
                    AudioEngine.sharedInstance(getApplicationContext()).playSound(buttonTapID, getApplicationContext());
                    TrailerDialog trailerDialog = new TrailerDialog();
                    trailerDialog.show(getSupportFragmentManager(), "trailerDialog");
                }
            });
        }





        // Binding has to follow setContentView, because mRecyclerView comes from the layout that
        // was just inflated and is used right below.
        ButterKnife.bind(this);


        Boolean engineStarted = em.isEngineStarted();
        // If the engine is not running it is started; if it is running, it is only given the
        // current game to initialize.
        if (!engineStarted) {
            startEngine();
        } else {
            EngineManager.getInstance(this).initializeGame(GameManager.getInstance().getGame(true));
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        uiSequence = new ArrayList<>();
        mAdapter = new SequenceNodeRecyclerViewAdapter(this, uiSequence);
        mRecyclerView.setAdapter(mAdapter);
        // Reset for each instance, so each new activity can show the offline warning once.
        shownInternetConnectionDialog = false;

        // The notification center finds onNetworkStateChange by its name string, so that method's
        // name and public signature must match this call.
        NSNotificationCenter.defaultCenter().addObserver(this, "onNetworkStateChange", "BFG_REACHABILITY_CHANGED_NOTIFICATION", null);

        String firstRunVar = ContentManager.getInstance().firstRunVariable(GameManager.getInstance().getGame(true));
        boolean firstRun = PlayerSettings.readBoolean(getApplicationContext(), firstRunVar, true);
        // On a game's first run, music, sound and inbox notifications are turned on and
        // fast-forward and rewind are turned off; the first-run flag itself is cleared later by
        // EngineStarted or markFirstRunCompletedAndStart.
        if (firstRun) {
            PlayerSettings.writeBoolean(getApplicationContext(), "music", true);
            PlayerSettings.writeBoolean(getApplicationContext(), "sound", true);
            PlayerSettings.writeBoolean(getApplicationContext(), "inbox_notifications", true);
            PlayerSettings.writeBoolean(getApplicationContext(), "fast_forward_enabled", false);
            PlayerSettings.writeBoolean(getApplicationContext(), "fast_forward", false);
            PlayerSettings.writeBoolean(getApplicationContext(), "rewind", false);

        }

        activityReference = new WeakReference<>(this);
        // An engine that is already running is handled as if its start event had just arrived, and
        // this builds the initial list.
        if (engineStarted) {
            EngineStarted(null);
        }


        // Check if we show the start of game loading animation


        if (em.shouldShowLoadingScreen) {
            start_loadingAnimation();
        }

    }

    private void setScreenOptions() {
        // Versions before Jelly Bean use window flags; later versions hide the status and
        // navigation bars with sticky immersive flags on the decor view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //make full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // hide the navigation and status bars in sticky immersive mode
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            decorView.setSystemUiVisibility(uiOptions);

        }
    }


    public void onNetworkStateChange(NSNotification notification) {
        // The warning appears only when the device is offline, the current game requires internet
        // and this instance has not warned yet; the OK button only dismisses it.
        if (!isOnline() && (GameManager.getInstance().requiresInternet(GameManager.getInstance().getGame(true))) && !shownInternetConnectionDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("An internet connection is required for this game. Your progress may be lost.")
                    .setTitle(R.string.no_connection_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            shownInternetConnectionDialog = true;

        }
    }


    @Override
    public void onBackPressed() {
        // Back leaves for the main menu through shutdownGame instead of the default finish.
        shutdownGame();
    }

    @Override
    public void onResume() {
        Log.d("StoryActivity", "On resume called for StoryActivity");
        super.onResume();
        if (!registered) {
            BusProvider.getInstance().register(this);
            registered = true;
        }
        EngineManager em = EngineManager.getInstance(this);

        Boolean engineStarted = em.isEngineStarted();
        if (!engineStarted && !startEngineCalled) {
            startEngine();
        }


        // With music enabled, the default track is stopped and played again on every resume;
        // onPause only pauses it.
        if (PlayerSettings.readBoolean(getApplicationContext(), "music", false)) {
            String defaultMusic = AudioEngine.sharedInstance(getApplicationContext()).getDefaultMusic(GameManager.getInstance().getGame(true));
            AudioEngine instance = AudioEngine.sharedInstance(getApplicationContext());
            instance.stopMusic(getApplicationContext());
            instance.playMusic(getApplicationContext(), defaultMusic);
        }


        if (StoryActivity.debug) {
            findViewById(R.id.debug_btn).setVisibility(View.VISIBLE);
        }
        // Scheduled story notifications are cancelled while the app is visible.
        if (LifeLineApplication.isActivityVisible()) {

            NotificationSchedulerPhoneImpl.sharedInstance(this).cancelAllNotifications();
        }
        updateGameHeader();
        VungleManager.getInstance(this).onResume();

        // The logo toast shows only when the activity returns from a pause, not on the first
        // resume; if the logo asset cannot be opened, the error is printed and the toast shows
        // without the image.
        if (paused) {
            // Show toast
            Toast mytoast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            View view = LayoutInflater.from(this).inflate(R.layout.game_toast, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.game_toast_logo);

            // Get screen density and set logo path
            final float density = getResources().getDisplayMetrics().density;
            String dropdownLogoFilename = ContentManager.getInstance().dropdownLogoFilename(GameManager.getInstance().getGame(true), density);

            try (InputStream logo = getAssets().open(dropdownLogoFilename)) {
                // Load the logo
                Drawable logoDrawable = Drawable.createFromStream(logo, null);

                // Set the image
                imageView.setImageDrawable(logoDrawable);

            } catch (Exception e) {
                e.printStackTrace();
            }

            mytoast.setView(view);
            mytoast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
            mytoast.show();
        }

        paused = false;

        // Immersive mode is applied again because the system bars can return while the activity is
        // paused.
        setScreenOptions();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState
    ) {
        super.onPostCreate(savedInstanceState);

        // On the very first run the permission check waits 10 seconds, and the flag is cleared
        // only when that runnable runs, so leaving before then repeats the delay next time; both
        // paths reset the request count first.
        if (PlayerSettings.readBoolean(getApplicationContext(), "first_run_permissions", true)) {
            Handler hanlder = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    permissionRequestCount = 0;
                    checkPermissions();
                    PlayerSettings.writeBoolean(getApplicationContext(), "first_run_permissions", false);
                }
            };
            hanlder.postDelayed(runnable, 10000);//10s delay
        } else {
            permissionRequestCount = 0;
            checkPermissions();
        }
    }

    @Override
    public void onPause() {
        Log.d("StoryActivity", "On pause called for StoryActivity");
        super.onPause();
        BusProvider.getInstance().unregister(this);
        registered = false;
        AudioEngine.sharedInstance(getApplicationContext()).pauseMusic(getApplicationContext(), false);
        VungleManager.getInstance(this).onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("StoryActivity", "Story activity is being destroyed and system GC is being run");
        // Trim the memory on the way out
        System.gc();
        destroyed = true;
    }

    private void checkPermissions() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 101 is handled. After the first denial the count becomes 1 and the
        // check runs again; after a second denial the count becomes 2, the app's settings page
        // opens, and finishAffinity finishes this activity and those below it with the same
        // affinity. An empty result array counts as granted.
        switch (requestCode) {
            case 101: {
                //Permission request return
                boolean denied = false;
                for (int i : grantResults) {
                    if (i == PackageManager.PERMISSION_DENIED) {
                        denied = true;
                        break;
                    }
                }
                permissionRequestCount++;
                if (denied) {
                    //denied
                    if (permissionRequestCount < 2) {
                        checkPermissions();
                    } else {
                        Toast.makeText(this, "Storage permission is required.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        finishAffinity();
                    }
                }
            }
        }
    }

    @OnClick(R.id.settings_icon)
    public void displaySettings(View view) {
        // The game's tap sound plays before the settings dialog opens; displayDebug does the same
        // before its dialog.
        int buttonTapID = UiAudioHelper.sharedInstance().getGameButtonAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getApplicationContext()).playSound(buttonTapID, getApplicationContext());
        SettingsDialog settingsDialog = new SettingsDialog();
        settingsDialog.show(getSupportFragmentManager(), "settingsDialog");
    }


    /**
     * onResume makes this button visible only while the static debug flag is true.
     */
    @OnClick(R.id.debug_btn)
    public void displayDebug(View view) {
        int buttonTapID = UiAudioHelper.sharedInstance().getGameButtonAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getApplicationContext()).playSound(buttonTapID, getApplicationContext());
        DebugDialog debugDialog = new DebugDialog();
        debugDialog.show(getSupportFragmentManager(), "debugDialog");
    }


    @OnClick(R.id.library_btn)
    public void backToMainMenu(View view) {
        shutdownGame();
    }

    /**
     * Clears startEngineCalled so a later resume can start the engine again and logs
     * "<prefix>_back" when the game has a custom event prefix. It then starts MainMenu with
     * CLEAR_TOP on a new thread and finishes; any exception on that thread is discarded.
     */
    private void shutdownGame() {
        startEngineCalled = false;
        final String gamePrefix = GameManager.getInstance().getCustomEventPrefix();
        if (gamePrefix != null) {
            logger.logCustomEvent(gamePrefix + "_back");
        }
        // Return to the main menu from a background thread
        Thread background = new Thread() {
            public void run() {
                try {
                    //return to main menu
                    Intent i = new Intent(getBaseContext(), MainMenu.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } catch (Exception e) {
                }
            }
        };
        background.start();
    }

    /**
     * Sets the new game, then restarts at SplashActivity with CLEAR_TOP on a new thread and
     * finishes this activity; exceptions on that thread are discarded.
     */
    public void switchToGame(final String game) {
        Thread background = new Thread() {
            public void run() {
                try {
                    // Switch to the new game
                    GameManager.getInstance().setGame(game);
                    //reset the splash activity
                    Intent i = new Intent(getBaseContext(), SplashActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } catch (Exception e) {
                }
            }
        };
        background.start();

    }

    /**
     * The flag is set before the current game is initialized and the engine is started with the
     * phone notification scheduler.
     */
    protected void startEngine() {

        startEngineCalled = true;
        EngineManager em = EngineManager.getInstance(this);
        em.initializeGame(GameManager.getInstance().getGame(true));
        em.start(NotificationSchedulerPhoneImpl.sharedInstance(this));
    }


    @Subscribe
    public void onSequenceUpdate(SequenceTopic sequenceTopic) {
        // Refreshes that were posted with a delay can still fire after onDestroy, so this guard
        // keeps them away from the views.
        if (destroyed) {
            Log.d("StoryActivity", "onSequenceUpdate called after activity was destroyed");
        } else {


            ArrayList<SequenceNode> currentSequence;

            if (sequenceTopic != null) {
                currentSequence = getCurrentSequence(sequenceTopic.sequenceNodes);
            } else {
                currentSequence = getCurrentSequence(null);
            }
            // A null topic, as passed by EngineStarted, never counts as a reset.
            updateUI(currentSequence, sequenceTopic != null && sequenceTopic.resetAll);
        }
    }

    @Subscribe
    public void EngineStarted(EngineStartedTopic engineStartedTopic) {

        Timber.d("Engine has started");
        EngineManager em = EngineManager.getInstance(this);
        gamespeed = em.getGameSpeed();

        // Builds the first list from the engine's whole current sequence.
        onSequenceUpdate(null);

        String firstRunVar = ContentManager.getInstance().firstRunVariable(GameManager.getInstance().getGame(true));
        // The first-run flag is cleared here only if the engine already holds nodes, and inbox
        // notifications are turned on at the same time; with an empty sequence, the loading
        // screen's timer clears it through markFirstRunCompletedAndStart instead.
        if (PlayerSettings.readBoolean(getApplicationContext(), firstRunVar, true) && em.getSequence() != null && em.getSequence().size() != 0) {
            PlayerSettings.writeBoolean(getApplicationContext(), "inbox_notifications", true);
            PlayerSettings.writeBoolean(getApplicationContext(), firstRunVar, false);
        }
    }

    /**
     * Builds a non-cancellable two-button dialog: result 1 turns inbox notifications on, result 0
     * turns them off, and either result clears the first-run flag and triggers the Start waypoint.
     */
    private void showNotificationPrompt() {
        EngineManager em = EngineManager.getInstance(this);
        HashMap<String, Object> params = new HashMap<>();
        params.put("no_cancel", true);
        params.put("text", em.lookUpWord("dialog_notification_settings"));
        params.put("button0", em.lookUpWord("dialog_notification_option_1"));
        params.put("button1", em.lookUpWord("dialog_notification_option_2"));
        params.put("callback", new GenericDialog.Callback() {
            @Override
            public void callback(int result) {
                if (result == 1) {
                    PlayerSettings.writeBoolean(getApplicationContext(), "inbox_notifications", true);
                } else if (result == 0) {
                    PlayerSettings.writeBoolean(getApplicationContext(), "inbox_notifications", false);
                }
                String firstRunVar = ContentManager.getInstance().firstRunVariable(GameManager.getInstance().getGame(true));
                PlayerSettings.writeBoolean(getApplicationContext(), firstRunVar, false);
                EngineManager.getInstance(getApplicationContext()).triggerWaypoint("Start");
            }
        });

        // A new dialog is posted only when none tagged start_game_dialog exists; when the posted
        // runnable runs, it skips showing if the referenced activity is destroyed.
        Fragment prev = getFragmentManager().findFragmentByTag("start_game_dialog");
        if (prev != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(prev);
            ft.addToBackStack(null);
        }
        if (prev == null) {
            // Create and show the dialog.
            new Handler().post(new Runnable() {
                public void run() {
                    if (!activityReference.get().isDestroyed()) {
                        GenericDialog notificationSettingsDialog = GenericDialog.newInstance(params);
                        notificationSettingsDialog.setCancelable(false);
                        notificationSettingsDialog.show(activityReference.get().getFragmentManager(), "start_game_dialog");
                    }

                }
            });
        }
    }

    /**
     * Polls every 500 ms until the engine bridge has started, then clears the first-run flag and
     * triggers the Start waypoint, so Start is never triggered before the bridge is up.
     */
    private void markFirstRunCompletedAndStart() {
        EngineManager em = EngineManager.getInstance(getApplicationContext());
        if (!em.isBridgeStarted()) {
            Log.d("StoryActivity", "Engine hasn't started yet, wait to trigger Start waypoint");
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    markFirstRunCompletedAndStart();
                }
            }, 500L);
        } else {
            String firstRunVar = ContentManager.getInstance().firstRunVariable(GameManager.getInstance().getGame(true));
            PlayerSettings.writeBoolean(this.getApplicationContext(), firstRunVar, false);
            em.triggerWaypoint("Start");
        }
    }

    /**
     * The work runs through runOnUiThread because delayed refreshes and bus events call this, and
     * the adapter and list may only change on the UI thread.
     */
    public void updateUI(final ArrayList<SequenceNode> nodes, final boolean resetAll) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resetAll) {
                    updateGameHeader();
                }

                final int viewableNodes = uiSequence.size();
                final int actualNodes = nodes.size();
                // The list jumps to the bottom on a reset, when the engine list became shorter, or
                // when nothing was shown yet.
                final boolean forceScrollToBottom = (resetAll || viewableNodes > actualNodes || viewableNodes == 0);

                // A reset or a shorter engine list replaces everything, and handleReset may then
                // recreate the activity for the initial UI.
                if (resetAll || viewableNodes > actualNodes) {
                    uiSequence.clear();
                    uiSequence.addAll(nodes);
                    handleReset();
                } else {
                    // Otherwise the last shown entry is replaced, because it may be a spinner
                    // added by getCurrentSequence, and then new nodes are appended. Example: with
                    // 3 shown and 5 given, difference is 2, the entry at index 2 becomes
                    // nodes.get(5-2-1)=nodes.get(2), and the loop adds nodes 3 and 4. With equal
                    // sizes, only the last entry is refreshed.
                    final int difference = actualNodes - viewableNodes;
                    if (uiSequence.size() > 0) {
                        uiSequence.remove(uiSequence.size() - 1);
                        uiSequence.add(nodes.get(actualNodes - difference - 1));
                    }
                    for (int i = uiSequence.size(); i < nodes.size(); i++) {
                        uiSequence.add(nodes.get(i));
                    }


                }
                // The whole data set is reported as changed, so the adapter rebinds every row.
                mAdapter.notifyDataSetChanged();

                tryScrollingToBottom(forceScrollToBottom);

            }
        });
    }

    /**
     * Jumps to the end when forced, otherwise smooth-scrolls only if the reader is already near
     * the bottom. Example: range 2000 over 10 items gives an average of 200, and offset 1500 plus
     * extent 400 is 1900, which is more than 1800, so it scrolls. It also scrolls when the last
     * visible item is within 3 of the end.
     */
    private void tryScrollingToBottom(boolean forceToBottom) {

        if (mAdapter != null) {
            int cnt = mAdapter.getItemCount();

            // An empty list takes this branch, which also keeps the average below from dividing by
            // zero.
            if (forceToBottom || cnt < 1) {
                mRecyclerView.getLayoutManager().scrollToPosition(cnt - 1);
            } else {
                int yOffset = mRecyclerView.computeVerticalScrollOffset();
                int yExtent = mRecyclerView.computeVerticalScrollExtent();
                int yRange = mRecyclerView.computeVerticalScrollRange();
                int avgNodeHeight = yRange / cnt;
                LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int pos = lm.findLastVisibleItemPosition();

                //if scrolling to bottom anyway
                boolean nearBottom = yOffset + yExtent > yRange - avgNodeHeight;
                if ((nearBottom || cnt - pos <= 3)) {

                    mRecyclerView.getLayoutManager().smoothScrollToPosition(mRecyclerView, null, cnt - 1);
                } else {
                    Timber.d("++++++++++++++++++++++++++++++++++++++++++NOT SCROLLING");
                }
            }
        }
    }

    // Code for grabbing UI updates, running through EngineManager
    private ArrayList<SequenceNode> getCurrentSequence(ArrayList<SequenceNode> list) {
        // Builds the displayable list from the engine's sequence. Nodes already due are kept, and
        // the scan stops at the first future node, which adds a spinner if it is less than 15 s
        // away and then schedules a refresh or offers the delay-skip dialog. Before the bridge
        // starts, the list is empty.
        ArrayList<SequenceNode> validSequence = new ArrayList<>();
        ArrayList<SequenceNode> sequence;

        if (EngineManager.getInstance(this).isBridgeStarted()) {
            if (list == null) {
                sequence = new ArrayList<>(EngineManager.getInstance(this).getSequence());
            } else {
                // A topic's list may be a stale snapshot, so the engine's whole current sequence
                // is read instead.
                sequence = new ArrayList<>(EngineManager.getInstance(this).getSequence());
            }
        } else {
            sequence = new ArrayList<>();
        }

        // Read once, so every delta in this pass is measured against the same instant.
        long currentTime = System.currentTimeMillis();

        SequenceNode prevItem = null;
        int index = 0;
        EngineManager.getInstance(this).getDelayIndices();

        for (SequenceNode item : sequence) {
            int type = item.getType();
            // Hidden types are skipped without ending the scan, so a future hidden node never
            // schedules a refresh.
            if (shouldIgnoreSequenceNode(item)) {
                index++;
                continue;
            }
            long delta = item.getAvailableTime() - currentTime;


            // Music start nodes are never listed here; they are read again below to pick waypoint
            // music.
            if (delta < 0) {
                if (type == SequenceNode.NodeTypeMusicStart) {
                    index++;
                    continue;
                }
                validSequence.add(item);
                prevItem = item;
                index++;

            } else {
                // If less than 15.0 seconds away we show a time indicator
                if (delta < 15000) {
                    validSequence.add(SequenceNode.createSpinnerNode());
                }

                // Loop delay. We add 500ms to ensure visual update
                long looperLength = delta + 500;

                if (prevItem != null && prevItem.getAvailableTime() - currentTime > 0) {
                    long nodeDelta = item.getAvailableTime() - prevItem.getAvailableTime();
                    Log.d("storyactivity", "Node delta " + nodeDelta);
                    delta = nodeDelta - delta;
                }
                Log.d("storyactivity", "Sequence node delay: " + delta);

                // Example: a node due in 10 s has delta 10000, so a spinner is shown and the
                // refresh is posted 10500 ms later. A node due in 90 s shows no spinner and, since
                // 90000 ≥ 60000, opens the delay-skip dialog when the game is skippable.
                if (delta >= delayAdTreshold && GameManager.getInstance().isGameAdSkippable()) {
                    displayDelayAdSkip(new SequenceTopic(sequence), delta);
                } else {

                    // Capture the sequence for use in the runnable's closure
                    final ArrayList<SequenceNode> sequenceSnapshot = sequence;

                    // Each refresh calls getCurrentSequence again, which posts the next refresh as
                    // long as future nodes remain.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("storyactivity", "run: onsequenceupdate");

                            onSequenceUpdate(new SequenceTopic(sequenceSnapshot));
                        }
                    }, looperLength);


                }
                // Only the first future node counts; every node after it stays hidden until a
                // later pass.
                break;

            }
        }

        // Scanning from the end finds the most recent music start node. The loop stops at i > 0, so
        // index 0 is never checked.
        for (int i = sequence.size() - 1; i > 0; i--) {
            if (sequence.get(i).getType() == SequenceNode.NodeTypeMusicStart) {
                String music = sequence.get(i).getProcessedValue();
                AudioEngine.sharedInstance(getApplicationContext()).playMusicForWaypoint(music, getApplicationContext());
                break;
            }
        }

        return validSequence;
    }

    /**
     * Returns true for the nine listed types, which never enter the displayed list; every other
     * type can be shown.
     */
    private boolean shouldIgnoreSequenceNode(SequenceNode node) {
        switch (node.getType()) {
            case SequenceNode.NodeTypeUnknown:
            case SequenceNode.NodeTypeUndefined:
            case SequenceNode.NodeTypeMusicStart:
            case SequenceNode.NodeTypeMusicEnd:
            case SequenceNode.NodeTypeInterface:
            case SequenceNode.NodeTypeEndInterface:
            case SequenceNode.NodeTypeHulkOut:
            case SequenceNode.NodeTypeHulkIn:
            case SequenceNode.NodeTypePlacement:
                return true;
        }
        return false;
    }

    private void updateGameHeader() {
    }

    @Subscribe
    public void gameStateChange(GameStateChangeTopic topic) {

        // A speed change refreshes the cached game speed. A placement is logged only at normal
        // speed.
        if (topic.type == GameStateChangeTopic.GameStateGameSpeed) {
            gamespeed = EngineManager.getInstance(this).getGameSpeed().toLowerCase();
        } else if (topic.type == GameStateChangeTopic.GameStatePlacement) {
            if (EngineManager.getInstance(this).getGameSpeed().equalsIgnoreCase("normal")) {
                bfgGameReporting.sharedInstance().logCustomPlacement(topic.sval);
                Timber.d("logged placement event for %s", topic.sval);
            }
        } else if (topic.type == GameStateChangeTopic.GameStateInitialUI) {
            // This is the step that ends the temporary WHITEOUT1 state set by onCreate or
            // handleReset.
            playIntroVideo();
        }


    }

    /**
     * Shows the loading layout with the density-sized animation, falling back to the game's
     * generic animation path. The animation fades for WHITEOUT1 and rotates for other games. After
     * 3 s the layout is hidden and, on a first run, the story starts through
     * markFirstRunCompletedAndStart. Clearing shouldShowLoadingScreen keeps the next onCreate from
     * showing it again.
     */
    void start_loadingAnimation() {

        // Show the layout
        final View layout = findViewById(R.id.loading_layout);
        layout.setVisibility(View.VISIBLE);

        // Get screen density and set splash images
        final float density = getResources().getDisplayMetrics().density;

        // Show the loading animation
        String game = GameManager.getInstance().getGame(true);
        String splashFile;

        // Load PNG files for WHITEOUT1
        if (game.equals(GameManager.WHITEOUT1)) {
            splashFile = ContentManager.getInstance().loadingSizedAnimationFilename(game, density, "png");
        } else {
            splashFile = ContentManager.getInstance().loadingSizedAnimationFilename(game, density);
        }

        boolean success = false;

        // Find our image view
        ImageView animationView = (ImageView) findViewById(R.id.loading_imageview_spiral);

        try (InputStream animation = getAssets().open(splashFile)) {
            // Load the animation
            Drawable drawable = Drawable.createFromStream(animation, null);

            // Set the image
            animationView.setImageDrawable(drawable);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback used when the sized file could not be opened or decoded.
        if (!success) {
            splashFile = ContentManager.getInstance().loadingAnimationPath(game);

            try (InputStream animation = getAssets().open(splashFile)) {
                // Load the animation
                Drawable drawable = Drawable.createFromStream(animation, null);

                // Set the image
                animationView.setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (game.equals(GameManager.WHITEOUT1)) {
            // Apply the animations
            animationView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_fade_out));
        } else {
            animationView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_rotation));
        }

        // Setup the timer to remove the loading screen and trigger
        // first run experience after 3 seconds
        Timer timer = new Timer();
        // Timer tasks run on the timer's own thread, so hiding the view is handed to the UI
        // thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Run on UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layout.setVisibility(View.GONE);

                        String firstRunVar = ContentManager.getInstance().firstRunVariable(GameManager.getInstance().getGame(true));
                        if (PlayerSettings.readBoolean(getApplicationContext(), firstRunVar, true)) {
                            markFirstRunCompletedAndStart();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 3000L);

        // Mark that we have shown the loading screen
        EngineManager.getInstance(this).shouldShowLoadingScreen = false;
    }

    /**
     * Gives the dialog the wait in milliseconds, this activity and the custom event prefix; the
     * work is posted with runOnUiThread, so this can be called from any thread.
     */
    public void displayDelayAdSkip(SequenceTopic topic, long delayLength) {

        final StoryActivity activity = StoryActivity.this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog brought back with a recreated activity already offers this wait.
                if (getSupportFragmentManager().findFragmentByTag("delayAdSkipDialog") != null) {
                    return;
                }
                int buttonTapID = UiAudioHelper.sharedInstance().getGameButtonAudio(GameManager.getInstance().getGame());
                AudioEngine.sharedInstance(activity).playSound(buttonTapID, activity);


                DelayAdSkipDialog delayDialog = new DelayAdSkipDialog();
                delayDialog.setDelayLength(delayLength);
                delayDialog.setActivity(activity);
                delayDialog.setDelayGame(GameManager.getInstance().getCustomEventPrefix());

                delayDialog.show(getSupportFragmentManager(), "delayAdSkipDialog");
            }
        });
    }

    /**
     * WHITEOUT2 and WHITEOUT1 each have their own layout, and every other game uses
     * activity_story; each must contain the views bound by ButterKnife.
     */
    public int getStoryLayoutForGame() {

        return (GameManager.getInstance().getGame().equals(GameManager.WHITEOUT2)) ? R.layout.activity_story_wo2 :
                (GameManager.getInstance().getGame().equals(GameManager.WHITEOUT1)) ? R.layout.activity_story_wo1 :
                        R.layout.activity_story;
    }


    /**
     * When the app is visible, the intro video plays full screen and the temporary game is
     * cleared; when it is not visible, the temporary game is cleared and the activity is recreated
     * without it.
     */
    public void playIntroVideo() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LifeLineApplication.isActivityVisible()) {
                    // Show the starting dialog.
                    FullscreenPortraitVideoDialog videoDialog = new FullscreenPortraitVideoDialog();

                    String video = "android.resource://" + getResources().getResourcePackageName(R.raw.wo2_intro) + "/" + R.raw.wo2_intro;

                    videoDialog.setVideoFilename(video);
                    videoDialog.show(getSupportFragmentManager(), "fullscreenVideoPlayerDialog");
                    GameManager.getInstance().setTempGame(null);
                } else {
                    GameManager.getInstance().setTempGame(null);
                    recreate();
                }
            }
        });
    }

    /**
     * With the initial UI enabled for WHITEOUT2, a reset sets the temporary WHITEOUT1 game again
     * and recreates the activity, which repeats the setup from onCreate.
     */
    public void handleReset() {
        EngineManager em = EngineManager.getInstance(this);
        if (em.useInitialUI() && GameManager.getInstance().getGame(true).equals(GameManager.WHITEOUT2)) {
            GameManager.getInstance().setTempGame(GameManager.WHITEOUT1);
            recreate();
        }
    }

    /**
     * A network that is still connecting counts as online; with no active network, the device
     * counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onLowMemory() {
        Log.d("StoryActivity", "********** On Low Memory triggered **********");
        super.onLowMemory();
        Glide.get(this).clearMemory();
        System.gc();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("StoryActivity", "********** On Trim Memory triggered **********");
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
        System.gc();
    }
}
