/*
 * Keeps one engine instance per process that runs a game's story on a JavaScript engine reached
 * through jsBridge. It loads the game's localized string, category, waypoint and style JSON
 * assets, and it keeps a local copy of the story's node sequence. Changes are posted as topics on
 * BusProvider, and the game is saved by writing SaveData to a temp file on a single-thread
 * executor and handing that file to StorySaverService. The calls must come in order: getInstance,
 * then initializeGame, which resets state and asks the service to load the save. Next,
 * initWithSaveFile or updatetoSaveFile runs startManager to start the bridge. Only after that do
 * the trigger, input, rewind and save calls have a started bridge to work with.
 */
package com.tordazo.lifelineengine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tordazo.lifelinebase.model.DelayNode;
import com.tordazo.lifelineengine.data.Action;
import com.tordazo.lifelineengine.data.Category;
import com.tordazo.lifelineengine.data.CategoryDeserializer;
import com.tordazo.lifelineengine.data.Checkpoint;
import com.tordazo.lifelineengine.data.SaveData;
import com.tordazo.lifelineengine.data.SequenceNode;
import com.tordazo.lifelineengine.data.SequenceNodeDeserializer;
import com.tordazo.lifelineengine.topics.EngineStartedTopic;
import com.tordazo.lifelineengine.topics.GameStateChangeTopic;
import com.tordazo.lifelineengine.topics.ScheduleTopic;
import com.tordazo.lifelineengine.topics.SequenceTopic;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

import timber.log.Timber;

public class EngineManager {
    public static final String TAG = "EngineManager";

    /**
     * Clamped to 0–10 from the story's "panic" value, or set to -2 once the story reports death.
     */
    public int panicLevel;
    public boolean backgroundAnimationActive;
    public boolean deathIsSeen;
    public boolean shouldShowLoadingScreen;
    /**
     * Holds the story's last "initial_ui" value so that only a change from true to false is
     * posted.
     */
    public boolean initialUI;

    final String ENGINE_ASSET = "engine.js";
    final String TEMP_SAVE = "temp_save";
    final String SAVEFILE = "save.bin";
    final String styleAsset = "styles.json";
    private String currentGame = null;
    JSBridgeInterface jsBridge;
    Executor executor = Executors.newSingleThreadExecutor();
    Context context;
    SaveData saveData;
    /**
     * Cached from the bridge in startManager and updated through setGameOverState.
     */
    boolean gameOverState = false;
    /**
     * Set by interface nodes and cleared by end-interface nodes. It lasts across processNodes and
     * processNodesOnTrigger calls, and choice nodes copy its value into isSystem.
     */
    boolean isSystenFlag = false;
    /**
     * Maps a language code to its asset path. initializeGame registers only "en", so any other
     * code looks up null.
     */
    HashMap<String, String> stringAssetForLocale = new HashMap<>();
    HashMap<String, String> categoriesAssetForLocale = new HashMap<>();
    HashMap<String, String> waypointsAssetForLocale = new HashMap<>();
    HashMap<String, HashMap<String, String>[]> waypoints;
    HashMap<String, String> strings;
    HashMap<String, HashMap<String, String>> styles;
    HashMap<String, Drawable> avatarForCharacter = new HashMap<>();
    /**
     * Only the keys are persisted; save() copies them into saveData.delayIndices.
     */
    HashMap<Integer, DelayNode> delayIndices = new HashMap<>();

    private NotificationSchedulerInterface schedulerInterface;

    /**
     * reset() clears this list.
     */
    List<NotificationUpdateObject> currentNotifications = new ArrayList<>();

    public HashMap<String, Category> categories = new HashMap<>();
    public ArrayList<SequenceNode> sequence = new ArrayList<>();

    /**
     * Returns "" rather than null before any game has been initialized.
     */
    public String getCurrentGame() {
        if (currentGame == null) {
            return "";
        }
        return currentGame;
    }

    private EngineManager(Context c) {
        context = c;
    }

    static boolean hiddenStarted = false;
    private static EngineManager ourInstance;

    /**
     * Creates the instance once and replaces its context on every call. hiddenStarted makes the
     * "just started" message log only once, on the first call that finds the bridge running.
     */
    public static EngineManager getInstance(Context c) {
        if (ourInstance == null) {
            ourInstance = new EngineManager(c);
            hiddenStarted = false;
        }
        ourInstance.context = c;
        if (!hiddenStarted && ourInstance.isBridgeStarted()) {
            hiddenStarted = true;
            Log.d(TAG, "getInstance: ***********************************JUST STARTED EngineManager");
        }
        return ourInstance;
    }

    /**
     * Stores the scheduler. EngineStartedTopic is posted here only when the engine is already
     * running; otherwise startManager posts it once it finishes.
     */
    public void start(NotificationSchedulerInterface schedulerInterface) {
        if (sequence.size() <= 0) {
            Log.d("ENGINE", "Engine started before sequence was loaded");
        }

        this.schedulerInterface = schedulerInterface;

        if (isEngineStarted()) {
            BusProvider.getInstance().post(new EngineStartedTopic());
        }
    }

    public void setNotificationSchedulerImplementation(NotificationSchedulerInterface schedulerImplementation) {
        this.schedulerInterface = schedulerImplementation;
    }

    /**
     * Clears everything tied to the current game, including the shared RhinoJSBridge. Setting
     * jsBridge to null makes isBridgeStarted() false until init() assigns it again. styles is not
     * cleared here; loadStyles replaces it.
     */
    private void reset() {
        stringAssetForLocale.clear();
        strings = null;
        categoriesAssetForLocale.clear();
        waypointsAssetForLocale.clear();
        waypoints = null;
        currentNotifications.clear();
        delayIndices.clear();
        gameOverState = false;
        isSystenFlag = false;

        panicLevel = 0;
        backgroundAnimationActive = false;
        deathIsSeen = false;
        shouldShowLoadingScreen = false;
        jsBridge = null;

        RhinoJSBridge.getInstance().reset();
    }

    /**
     * Returns true only when the game changes. For example, calling initializeGame("a") twice
     * returns true and then false, and the second call leaves all state alone.
     */
    public boolean initializeGame(String game) {
        boolean result = false;
        if (currentGame == null || !currentGame.equals(game)) {
            reset();
            ContentManager content = ContentManager.getInstance();
            currentGame = game;
            Log.d(TAG, "******* GAME LAUNCHING: " + currentGame);
            stringAssetForLocale.put("en", content.stringsPath(currentGame, "en"));
            categoriesAssetForLocale.put("en", content.categoriesPath(currentGame, "en"));
            waypointsAssetForLocale.put("en", content.waypointsPath(currentGame, "en"));
            init();
            result = true;
            shouldShowLoadingScreen = true;
        }
        return result;
    }

    /**
     * jsBridge must be assigned before the save load is requested. Any exception is logged and
     * swallowed, so a missing styles asset leaves styles at its earlier value, or null for the
     * first game.
     */
    private void init() {

        //load settings
        Log.d(TAG, "init() called with: ");
        try {

            jsBridge = RhinoJSBridge.getInstance();
            loadSaveFile();

            //load style assets
            loadStyles(loadTextFromAsset(ContentManager.getInstance().stylesPath(currentGame)));
        } catch (Exception e) {
            Log.d(TAG, "init: EXCEPTION!!");
            e.printStackTrace();
        }

    }

    /**
     * Reads the "inbox_notifications" flag from the "lifeline preferences" file, false when unset.
     */
    public boolean getInboxStyleNotifications() {
        String preferencesName = "lifeline preferences";
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getBoolean("inbox_notifications", false);
    }

    /**
     * Replaces the cached sequence with the bridge's full sequence. processNodes then runs over
     * every node, which resets the system flag and animation state from the start of the story.
     * Returns null when the bridge is not running.
     */
    public ArrayList<SequenceNode> getSequence() {
        if (isBridgeStarted()) {
            sequence = jsBridge.getSequence();
            processNodes(sequence);
            return sequence;
        } else {
            return null;
        }
    }

    /**
     * Same as getSequence, but only nodes from the given index on become the cached sequence.
     */
    public ArrayList<SequenceNode> getSequenceIndex(int index) {

        if (isBridgeStarted()) {
            sequence = jsBridge.getSequence(index);
            processNodes(sequence);
            return sequence;
        } else {
            return null;
        }
    }

    public String getSimpleSequence() {
        return jsBridge.getSimpleSequence();
    }

    public String eval(String eval) {
        return jsBridge.stringify(eval);
    }

    /**
     * Unlike triggerWaypoint, this posts the new nodes as a ScheduleTopic on the bus instead of
     * calling the scheduler directly.
     */
    public void setTextInput(String input, String waypoint) {

        jsBridge.setTextInput(input, waypoint);

        ArrayList<SequenceNode> differentialSequence = retrieveAndBroadcastSequence();
        BusProvider.getInstance().post(new ScheduleTopic(differentialSequence));


        save();
    }

    /**
     * Gson parse errors are not caught here and reach the caller. The parsed map is passed to the
     * bridge so both sides use the same waypoints.
     */
    private void loadWaypoints(String waypointsFile) {
        this.waypoints = new HashMap<>();
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, HashMap<String, String>[]>>() {
        }.getType();
        this.waypoints = gson.fromJson(waypointsFile, type);

        jsBridge.setWaypoints(this.waypoints);
    }

    /**
     * A parse failure is logged and leaves strings as an empty map. Input that Gson reads as null,
     * such as an empty string, leaves strings null.
     */
    private void loadStrings(String stringsFile) {
        this.strings = new HashMap<>();
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        try {
            this.strings = gson.fromJson(stringsFile, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a character name to its style properties, such as "phone-color", "notification-color",
     * "alignment" and "avatar".
     */
    private void loadStyles(String stylesFile) {
        this.styles = new HashMap<>();
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, HashMap<String, String>>>() {
        }.getType();

        try {
            this.styles = gson.fromJson(stylesFile, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Dialog Engine Character Style

    public int getPhoneColorForCharacter(String characterName) {

        return this.getStyleColor("phone-color", characterName);
    }

    public int getNotificationColorForCharacter(String characterName) {

        return this.getStyleColor("notification-color", characterName);
    }

    /**
     * Falls back to white when the character or the property is missing. For example, with styles
     * {"a":{"phone-color":"#ff0000"}}, ("phone-color","a") gives red and ("phone-color","b") gives
     * white. Color.parseColor throws IllegalArgumentException for text it cannot parse.
     */
    public int getStyleColor(String typeColor, String characterName) {

        String color = "#ffffff";
        HashMap<String, String> colorTable = this.styles.get(characterName);

        if (colorTable != null) {

            if (colorTable.get(typeColor) != null) {

                color = colorTable.get(typeColor);
            }
        }

        return Color.parseColor(color);
    }


    /**
     * Matching is exact and case-sensitive: "right" gives VIEW_END, "center" gives CENTER, and
     * anything else, missing included, gives VIEW_START.
     */
    public int getTextAlignment(String characterName) {

        int result = View.TEXT_ALIGNMENT_VIEW_START;
        HashMap<String, String> characterStyle = this.styles.get(characterName);
        if (characterStyle != null) {
            String alignment = characterStyle.get("alignment");
            if (alignment != null) {
                if (alignment.equals("right")) {
                    result = View.TEXT_ALIGNMENT_VIEW_END;
                } else if (alignment.equals("center")) {
                    result = View.TEXT_ALIGNMENT_CENTER;
                }
            }
        }

        return result;
    }

    /**
     * Uses the same "alignment" mapping as getTextAlignment, but returns Gravity constants with
     * LEFT as the default.
     */
    public int getGravityAlignment(String characterName) {

        int result = Gravity.LEFT;
        HashMap<String, String> characterStyle = this.styles.get(characterName);
        if (characterStyle != null) {
            String alignment = characterStyle.get("alignment");
            if (alignment != null) {
                if (alignment.equals("right")) {
                    result = Gravity.RIGHT;
                } else if (alignment.equals("center")) {
                    result = Gravity.CENTER;
                }
            }
        }

        return result;
    }

    public String getAvatarName(String characterName) {

        // A fixed avatar name is used when the character has no "avatar" style.
        String result = "taylor1";
        HashMap<String, String> characterStyle = this.styles.get(characterName);
        if (characterStyle != null) {
            String avatar = characterStyle.get("avatar");
            if (avatar != null) {
                result = avatar;
            }
        }

        return result;
    }

    //endregion


    public void changeLanguage(String language) {
        // Languages are compared case-insensitively, so "EN" and "en" count as the same and
        // nothing happens.
        if (!saveData.language.equalsIgnoreCase(language)) {

            String previousLanguage = saveData.language;
            saveData.language = language;

            try {

                // If the language has no registered path, get returns null and loading fails. The
                // exception is caught and the previous language kept, so save() and the sequence
                // broadcast still run with it.
                loadWaypoints(loadTextFromAsset(waypointsAssetForLocale.get(language)));

                // The bridge switches language before the category definitions are reloaded.
                // categories is then read back from the bridge so it matches the bridge's own
                // view.
                jsBridge.changeLanguage(
                        language, loadTextFromAsset(categoriesAssetForLocale.get(language)));
                jsBridge.loadCategoriesDef(loadTextFromAsset(
                        categoriesAssetForLocale.get(saveData.language)), saveData.language);

                categories = jsBridge.fetchCategories();
                loadStrings(loadTextFromAsset(stringAssetForLocale.get(saveData.language)));
            } catch (Exception e) {
                e.printStackTrace();
                saveData.language = previousLanguage;
            }
            save();
            sequence = getSequence();

            // A copy is posted so subscribers do not share the list that later triggers change.
            BusProvider.getInstance().post(new SequenceTopic(new ArrayList<SequenceNode>(sequence), true));
        }
    }

    /**
     * Posts the saved conversation, decoded from the compressed player data, so it can be shown
     * before the bridge has replayed anything. The JSON must be an object with a "sequence" array.
     * A decompression failure yields "", which skips the post.
     */
    private void loadCurrentSequenceFile(SaveData data) {

        Gson gson;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(SequenceNode.class, new SequenceNodeDeserializer());

        gson = gsonBuilder.create();

        String playerData;
        try {
            playerData = Utils.decompress(data.playerData);
        } catch (Exception e) {
            playerData = "";
            Log.d(TAG,"Error while attempting to decompress player data");
            e.printStackTrace();
        }

        JsonParser parser = new JsonParser();
        if (!playerData.isEmpty() && parser.parse(playerData) != null) {
            JsonArray sequenceArray = parser.parse(playerData)
                    .getAsJsonObject().get("sequence").getAsJsonArray();
            Type listType = new TypeToken<ArrayList<SequenceNode>>() {
            }.getType();
            List<SequenceNode> shortNodesList = gson.fromJson(sequenceArray, listType);
            ArrayList<SequenceNode> list = new ArrayList<>(shortNodesList);

            BusProvider.getInstance().post(new SequenceTopic(list, true));
        }
    }

    /**
     * Builds categories straight from the asset JSON without the bridge, keyed by identifier, with
     * a later duplicate replacing an earlier one. Only IOException is caught. startManager later
     * replaces this map with the bridge's categories.
     */
    private void speedLoadCategories(SaveData data) {
        Log.d(TAG, "speedLoadCategories() called with: language = [" + data.language + "]");
        try {
            String json = loadTextFromAsset(categoriesAssetForLocale.get(data.language));

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Category.class, new CategoryDeserializer());
            Gson gson = gsonBuilder.create();
            Type listType = new TypeToken<ArrayList<Category>>() {
            }.getType();
            ArrayList<Category> categoriesList = gson.fromJson(json, listType);

            categories = new HashMap<>();
            for (Category cat : categoriesList) {
                categories.put(cat.identifier, cat);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startManager(SaveData holder) {
        // The new Exception() is passed only so the log shows the calling stack.
        Log.d(TAG, "startManager() called with: holder = [" + holder + "]", new Exception());
        // Read before saveData is replaced, so this requires an earlier saveData. Through
        // initWithSaveFile the two languages are equal and the language block below is skipped;
        // through updatetoSaveFile a save with a different language makes the assets reload.
        String currentLanguage = saveData.language;

        try {
            saveData = holder;

            loadCurrentSequenceFile(holder);

            // The string, waypoint and category assets load only the first time after reset(),
            // while strings is still null.
            if (strings == null) {
                loadStrings(loadTextFromAsset(stringAssetForLocale.get(saveData.language)));
                loadWaypoints(loadTextFromAsset(waypointsAssetForLocale.get(saveData.language)));
                speedLoadCategories(holder);
            }

            // The engine script is evaluated only once per bridge start, and the category
            // definitions go in right after it in the save's language.
            if (!isBridgeStarted()) {
                Log.d(TAG, "startManager: not started, calling start bridge and start engine");
                jsBridge.startBridgeWithJSFile(loadTextFromAsset(ENGINE_ASSET));

                jsBridge.startEngineWithCategoriesDef(
                        loadTextFromAsset(categoriesAssetForLocale.get(saveData.language)),
                        saveData.language);
            }

            if (!currentLanguage.equalsIgnoreCase(holder.language)) {
                try {

                    loadWaypoints(loadTextFromAsset(waypointsAssetForLocale.get(holder.language)));
                    jsBridge.changeLanguage(holder.language, loadTextFromAsset(categoriesAssetForLocale.get(holder.language)));
                    jsBridge.loadCategoriesDef(loadTextFromAsset(categoriesAssetForLocale.
                            get(holder.language)), holder.language);
                    speedLoadCategories(holder);
                    loadStrings(loadTextFromAsset(stringAssetForLocale.get(holder.language)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Empty player data or game data is left out, so the bridge keeps its own fresh state.
            if(saveData.playerData.length != 0){
                jsBridge.setPlayerDataFull(saveData.playerData);
            }
            if(!saveData.gameData.equals("")){
                jsBridge.setGameDataFull(saveData.gameData);
                updateGameStateData(saveData);
            }

            gameOverState = jsBridge.getGameOverState();

            categories = jsBridge.fetchCategories();
            // The full sequence is fetched last, after the save data is in the bridge, so that the
            // flags processNodes sets match the restored story.
            sequence = getSequence();
            BusProvider.getInstance().post(new EngineStartedTopic());
        }
        catch (IOException e) {
            Log.e(TAG, "startManager: EXCEPTION", e);
            e.printStackTrace();
        }
    }

    public String lookUpWord(String word) {
        // Returns null for an unknown word or before the strings are loaded.
        return strings != null ? strings.get(word) : null;
    }

    public ArrayList<Action> getChoices(String identifier){
        Category category = categories.get(identifier);

        // Copies the category's action array into a new list, so callers may change it freely.
        return new ArrayList<Action>(Arrays.asList(category.array));
    }

    public void triggerWaypoint(String waypoint) {
        triggerWaypointInternal(waypoint, false);
    }

    public void triggerWaypointForce(String waypoint) {
        triggerWaypointInternal(waypoint, true);
    }

    /**
     * When the bridge is not running, this returns without triggering, scheduling or saving.
     */
    private void triggerWaypointInternal(String waypoint, boolean force) {
        if (!isBridgeStarted()) {
            Log.e(TAG, "triggerWaypointInternal: JS Bridge not started, returning after trigger waypoint");
            return;
        }

        if (force) {
            jsBridge.triggerWaypointForce(waypoint);
        }
        else {
            jsBridge.triggerWaypoint(waypoint);
        }

        ArrayList<SequenceNode> differentialSequence = retrieveAndBroadcastSequence();

        // All pending alarms and notifications are cancelled before scheduling, so only the nodes
        // from this trigger stay scheduled.
        if (schedulerInterface != null) {
            schedulerInterface.cancelAllAlarms();
            schedulerInterface.cancelAllNotifications();
            schedulerInterface.scheduleNotifications(new ScheduleTopic(differentialSequence));
        }

        save();

    }

    /**
     * Returns only the nodes fetched after the trigger, while the cached sequence grows to the
     * full list. For example, a sequence of 5 nodes asks the bridge for nodes from index 4 on and
     * drops the cached node 4 before appending them. An empty sequence asks from index 0.
     */
    private ArrayList<SequenceNode> retrieveAndBroadcastSequence() {
        ArrayList<SequenceNode> differentialSequence;

        if(sequence == null) {
            sequence = getSequence();
        }
        // the last known node is fetched again and replaced by the fresh copy
        if (sequence.size() == 0) {
            differentialSequence = jsBridge.getSequence(sequence.size());
        } else {
            differentialSequence = jsBridge.getSequence(sequence.size() - 1);
            sequence.remove(sequence.size() - 1);
        }
        // This must run before addAll so that the isSystem flags and the scheduled animation and
        // marker posts apply to the new nodes. isSystenFlag carries over from earlier calls, so a
        // choice node takes whatever the last interface or end-interface node set.
        this.processNodesOnTrigger(differentialSequence);

        sequence.addAll(differentialSequence);

        // The full sequence is posted as a copy, but the caller receives only the differential
        // part for scheduling.
        BusProvider.getInstance().post(new SequenceTopic(new ArrayList<SequenceNode>(sequence)));
        return differentialSequence;
    }

    private void processNodes(ArrayList<SequenceNode> sequence) {
        // The time is taken once, so every node's delay is measured from the same moment.
        long currentTime = System.currentTimeMillis();

        // Nodes must be walked in order, because interface and end-interface nodes switch the
        // system flag that later choice nodes copy.
        for (SequenceNode node : sequence) {
            switch (node.getType()) {
                case SequenceNode.NodeTypeChoice:
                    node.isSystem = isSystenFlag;
                    break;

                case SequenceNode.NodeTypeCountdown:
                    node.isSystem = true;
                    break;

                // system flag on
                case SequenceNode.NodeTypeInterface:
                    isSystenFlag = true;
                    break;

                // system flag off
                case SequenceNode.NodeTypeEndInterface:
                    isSystenFlag = false;
                    break;


                // background animation off (hulk out) / on (hulk in)
                case SequenceNode.NodeTypeHulkOut:
                case SequenceNode.NodeTypeHulkIn:
                    // Hulk in turns the animation on and hulk out turns it off. The final copy is
                    // needed because the Runnable captures it. Nodes whose available time has
                    // already passed (delay < 0) only set the field and post nothing.
                    backgroundAnimationActive = node.getType() == SequenceNode.NodeTypeHulkIn;
                    final boolean showAnimation = backgroundAnimationActive;
                    long delay = node.getAvailableTime() - currentTime;
                    if (delay >= 0) {
                        Timber.d(showAnimation ? "hulkin" : "hulkout");
                        // The post runs on the main looper after the node's delay, so the UI
                        // switches the animation when the node becomes available, not when it is
                        // fetched.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new GameStateChangeTopic(GameStateChangeTopic.GameStateHulk, showAnimation));
                            }
                        }, delay);
                    }
                    break;

            }
        }

    }

    /**
     * This follows the same rules as processNodes and adds placement marker nodes, which are handled
     * only for nodes that arrive after a trigger or text input.
     */
    private void processNodesOnTrigger(ArrayList<SequenceNode> sequence) {
        // The hulk handling matches processNodes; placement nodes are handled only here.
        long currentTime = System.currentTimeMillis();

        for (SequenceNode node : sequence) {
            switch (node.getType()) {
                case SequenceNode.NodeTypeChoice:
                    node.isSystem = isSystenFlag;
                    break;

                case SequenceNode.NodeTypeCountdown:
                    node.isSystem = true;
                    break;

                // system flag on
                case SequenceNode.NodeTypeInterface:
                    isSystenFlag = true;
                    break;

                // system flag off
                case SequenceNode.NodeTypeEndInterface:
                    isSystenFlag = false;
                    break;


                // background animation off (hulk out) / on (hulk in)
                case SequenceNode.NodeTypeHulkOut:
                case SequenceNode.NodeTypeHulkIn:
                    backgroundAnimationActive = node.getType() == SequenceNode.NodeTypeHulkIn;
                    final boolean showAnimation = backgroundAnimationActive;
                    long delay = node.getAvailableTime() - currentTime;
                    if (delay >= 0) {
                        Timber.d(showAnimation ? "hulkin" : "hulkout");
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new GameStateChangeTopic(GameStateChangeTopic.GameStateHulk, showAnimation));
                            }
                        }, delay);
                    }
                    break;
                // marker node, announced 3 seconds after it becomes available
                case SequenceNode.NodeTypePlacement:
                    // A node available 2000 ms from now is posted after 5000 ms. A node that is
                    // already past is skipped.
                    long delayPlacement = node.getAvailableTime() - currentTime;
                    if (delayPlacement >= 0) {
                        final String marker = node.getProcessedValue();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new GameStateChangeTopic(GameStateChangeTopic.GameStatePlacement, marker));
                            }
                        }, 3000L + delayPlacement);
                    }
                    break;

            }
        }

    }

    /**
     * Null-safe, so it is false before init() and after reset(). isBridgeStarted and
     * isEngineStarted ask the bridge two different questions; startManager posts
     * EngineStartedTopic after starting the bridge.
     */
    public boolean isBridgeStarted() {
        return jsBridge != null && jsBridge.isBridgeStarted();
    }

    public boolean isEngineStarted() {
        return jsBridge != null && jsBridge.isStarted();
    }

    /**
     * Reads the whole asset as UTF-8. A missing file throws IOException.
     */
    private String loadTextFromAsset(String file) throws IOException {

        BufferedSource source = Okio.buffer(Okio.source(context.getAssets().open(file)));
        String script = source.readUtf8();
        source.close();
        return script;
    }

    /**
     * saveData is set before startManager reads its language, which keeps startManager from
     * switching languages on this path.
     */
    void initWithSaveFile(SaveData holder) {
        Log.d(TAG, "initWithSaveFile() called with: holder = [" + holder + "]");
        Log.d(TAG, "gamedata from save file: " + holder.gameData );

        saveData = holder;

        startManager(holder);
    }

    /**
     * The "first_run" preference is cleared on the first save update. With a running bridge, the
     * data is loaded into it through startManager; otherwise it is only stored and written
     * locally.
     */
    void updatetoSaveFile(SaveData data) {

        Log.d(TAG, "updatetoSaveFile() called with: data = [" + data + "]");
        if (PlayerSettings.readBoolean(context, "first_run", true)) {
            PlayerSettings.writeBoolean(context, "first_run", false);
        }

        if (isBridgeStarted()) {

            startManager(data);
        } else {
            saveLocal(data);
        }
    }

    /**
     * Writes the given data as it is, without pulling state from the bridge. The single-thread
     * executor makes writes finish in the order they were submitted.
     */
    private void saveLocal(SaveData data) {
        Log.d(TAG, "saveLocal: " + data);
        saveData = data;
        ContentManager.getInstance().savePath(currentGame);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Random generator = new Random();
                // A random name is chosen for each write, so two pending saves do not write to the
                // same temp file before the service takes them.
                String saveFile = TEMP_SAVE + generator.nextInt() + ".bin";
                try {
                    Log.d(TAG,"run: saving:" + saveFile);
                    FileOutputStream temp = context.openFileOutput(saveFile, Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(temp);
                    oos.writeObject(data);
                    oos.flush();
                    oos.close();
                    temp.close();
                } catch (Exception e) {
                    Log.d(TAG, "Problem on inital save");
                    e.printStackTrace();
                }

                Intent serviceIntent = new Intent(context, StorySaverService.class);
                serviceIntent.setData(Uri.parse("save"));
                serviceIntent.putExtra("assetPath", saveFile);
                context.startService(serviceIntent);
            }
        });
    }

    /**
     * Asks StorySaverService to load from the game's save path. Nothing is requested until a game
     * is set.
     */
    private void loadSaveFile(){
        if (currentGame == null) {
            Log.d(TAG, "No game set for engine, skipping loading save file for now");
        }
        else {
            Log.d(TAG, "loadSaveFile() called with: ", new Exception());
            Intent serviceIntent = new Intent(context, StorySaverService.class);
            serviceIntent.setData(Uri.parse("load"));
            serviceIntent.putExtra("assetPath", ContentManager.getInstance().savePath(currentGame));
            context.startService(serviceIntent);
        }
    }

    /**
     * Requires a started bridge and a non-null saveData. The state is pulled from the bridge
     * first, then updateGameStateData posts any UI state changes on the calling thread.
     */
    public void save() {
        Log.d(TAG, "save() called with: ");

        saveData.playerData = jsBridge.getPlayerDataFull();
        saveData.gameData = jsBridge.getGameDataFull();
        saveData.timestamp = System.currentTimeMillis();
        saveData.delayIndices = delayIndices.keySet().toArray(new Integer[0]);
        updateGameStateData(saveData);
        ContentManager.getInstance().savePath(currentGame);
        try {
            // Serializing to measure the size is only for this log line, and any failure is only
            // logged.
            Log.d(TAG, "save: size"+sizeof(saveData));
        }
        catch (Exception e){
            Log.e(TAG, "save: exception: "+e.toString());
        }


        // The Runnable reads the saveData field when it runs, so it writes whichever object the
        // field holds at that moment.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Random generator = new Random();
                String saveFile = TEMP_SAVE + generator.nextInt() + ".bin";
                try {
                    FileOutputStream temp = context.openFileOutput(saveFile, Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(temp);
                    oos.writeObject(saveData);
                    oos.flush();
                    oos.close();
                    temp.close();
                } catch (Exception e) {
                    Log.d(TAG, "Problem on initial save");
                    e.printStackTrace();

                }

                Intent serviceIntent = new Intent(context, StorySaverService.class);
                serviceIntent.setData(Uri.parse("save"));
                serviceIntent.putExtra("assetPath", saveFile);
                context.startService(serviceIntent);
            }
        });

    }

    /**
     * Reads "story" from the game-data JSON. Any parse error or missing "story" is logged and ends
     * the update, but changes already made in this call stay.
     */
    private void updateGameStateData(SaveData saveData) {
        //extract panic numbers for UI
        try{
            JSONObject gamedata = new JSONObject(saveData.gameData);
            JSONObject story = (JSONObject) gamedata.get("story");

            //check for deathIsSeen flag
            if(story.has("death")){
                // deathIsSeen changes only when "death" is present; without the key it keeps its
                // earlier value.
                deathIsSeen = story.getInt("death") == 1;

                if(deathIsSeen)
                    panicLevel = -2;
            }

            // The story leaving its initial UI is announced once.
            if(story.has("initial_ui")){
                boolean ui = story.getBoolean("initial_ui");
                if(initialUI && !ui){
                    BusProvider.getInstance().post(new GameStateChangeTopic(GameStateChangeTopic.GameStateInitialUI, false));
                }
                initialUI = ui;
            }

            //post deathIsSeen message
            if(deathIsSeen){
                // While death is seen, the death state is posted on every call and panic is not
                // read.
                BusProvider.getInstance().post(new GameStateChangeTopic(GameStateChangeTopic.GameStateDeath, true));
            }else if(story.has("panic")){
                //extract panic level
                int pLevel = story.getInt("panic");

                //limit panic to 0 - 10 range
                if(pLevel<0){
                    pLevel = 0;
                }else if(pLevel > 10){
                    pLevel = 10;
                }

                if(pLevel != panicLevel){
                    panicLevel = pLevel;
                    BusProvider.getInstance().post(new GameStateChangeTopic(GameStateChangeTopic.GameStatePanicLevel, panicLevel));
                }
            }

        }
        catch (Exception e){
            Timber.d("updateGameStateData Exception in extracting story data.");
        }

    }

    /**
     * Counts the bytes of the object's Java serialization; it throws if the object cannot be
     * serialized.
     */
    private static int sizeof(Object obj) throws IOException {

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream);

        objectOutputStream.writeObject(obj);
        objectOutputStream.flush();
        objectOutputStream.close();

        return byteOutputStream.toByteArray().length;
    }

    /**
     * The "rewind" and "fast_forward_enabled" preferences always take the game-over value, so
     * reaching game over turns both on.
     */
    public void setGameOverState(boolean gameOverState) {
        this.gameOverState = gameOverState;

        PlayerSettings.writeBoolean(context, "rewind", gameOverState);
        PlayerSettings.writeBoolean(context, "fast_forward_enabled", gameOverState);

        jsBridge.setGameOverState(gameOverState);
        save();
    }

    public boolean getGameOverState() {
        return gameOverState;
    }

    public List<NotificationUpdateObject> getCurrentNotifications() {
        return currentNotifications;
    }

    public void setGameSpeed(String gameSpeed) {
        jsBridge.setGameSpeed(gameSpeed);
        BusProvider.getInstance().post(new GameStateChangeTopic(GameStateChangeTopic.GameStateGameSpeed, true));
    }

    public String getGameSpeed() {
        return jsBridge.getGameSpeed();
    }

    public SaveData getSaveData() {
        return saveData;
    }

    /**
     * Runs before every rewind, so the UI leaves the death state before the story moves back.
     */
    private void willRewind() {
        if (deathIsSeen) {
            deathIsSeen = false;
            BusProvider.getInstance().post(new GameStateChangeTopic(GameStateChangeTopic.GameStateDeath, false));
        }
    }

    public boolean rewindToChoice(String choice) {
        willRewind();
        boolean result = jsBridge.rewindToChoice(choice);
        if (result) {
            save();
        }
        return result;
    }

    /**
     * Unlike the other rewinds, this neither saves nor posts a SequenceTopic.
     */
    public boolean rewindToBeginning() {
        willRewind();
        return jsBridge.rewindToBeginning();
    }
    /**
     * The SequenceTopic with a null list is posted whether or not the rewind succeeded.
     */
    public boolean rewindToWaypoint(String waypoint) {
        willRewind();
        boolean result = jsBridge.rewindToWaypoint(waypoint);
        if (result) {
            save();
        }
        BusProvider.getInstance().post(new SequenceTopic(null, true));
        return result;
    }
    public ArrayList<String> getChapters() {
        return jsBridge.getChapters();
    }
    public ArrayList<Checkpoint> getCheckpoints() {
        return jsBridge.getCheckpoints();
    }
    public boolean rewindToChapter(String chapter) {
        willRewind();
        boolean result = jsBridge.rewindToChapter(chapter);
        if (result) {
            save();
        }
        BusProvider.getInstance().post(new SequenceTopic(null, true));
        return result;
    }

    public HashMap<Integer, DelayNode> getDelayIndices() {
        return delayIndices;
    }

    public void setDelayIndices(HashMap<Integer, DelayNode> delayIndices) {
        this.delayIndices = delayIndices;
    }

    /**
     * Calls jsBridge directly rather than isBridgeStarted(), so jsBridge must not be null. Once
     * the bridge is started, it saves even when no delay was collapsed.
     */
    public boolean collapseLastDelay() {
        boolean result;
        if (!jsBridge.isBridgeStarted()) {
            result = false;
        } else {
            result = jsBridge.collapseLastDelay();
            save();
        }
        return result;
    }

    /**
     * Returns false when the story has no "initial_ui" key, and true when the game data cannot be
     * parsed. For example, an empty gameData string gives true.
     */
    public boolean useInitialUI() {
        boolean useInitialUI = false;
        try{
            JSONObject gamedata = new JSONObject(saveData.gameData);
            JSONObject story = (JSONObject) gamedata.get("story");
            if(story.has("initial_ui")){
                useInitialUI = story.getBoolean("initial_ui");
            }
        }
        catch (Exception e){
            Timber.d("updateGameStateData Exception in extracting story data.");
            useInitialUI = true;
        }
        return useInitialUI;
    }

    /**
     * Holds the message, id and style of one notification update. id has package access only and
     * is set through the constructor.
     */
    public static class NotificationUpdateObject {
        public String style = "";
        public String message;
        int id;

        public NotificationUpdateObject(String message, int id, String style) {
            this.message = message;
            this.id = id;
            this.style = style;
        }
    }

}
