/*
 * Implements the engine interface by running a JavaScript engine script in a single Rhino scope
 * and calling its global functions by name. startBridgeWithJSFile creates the scope and evaluates
 * the script, and most other methods then forward to a script function. Java arguments become
 * script values, and results come back as strings, booleans, or JSON that Gson parses. Waypoints
 * set before the scope exists are kept as JSON and passed in right after the script loads. reset
 * drops both the scope and the waypoints, so the script must be started again.
 */
package com.tordazo.lifelineengine;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tordazo.lifelineengine.data.Category;
import com.tordazo.lifelineengine.data.CategoryDeserializer;
import com.tordazo.lifelineengine.data.Checkpoint;
import com.tordazo.lifelineengine.data.SequenceNode;
import com.tordazo.lifelineengine.data.SequenceNodeDeserializer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs engine.js in Rhino, interpreted as on Android, and calls its functions. The script's
 * clock is the app's: every call that places nodes in time passes it the current time.
 */
public class RhinoJSBridge implements JSBridgeInterface {
    /**
     * Created lazily; all script state lives in this instance's scope.
     */
    private static RhinoJSBridge instance;

    /**
     * The custom deserializers turn the script's JSON for nodes and categories into those classes;
     * all other types use Gson's defaults.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(SequenceNode.class, new SequenceNodeDeserializer())
            .registerTypeAdapter(Category.class, new CategoryDeserializer())
            .create();
    /**
     * Null until startBridgeWithJSFile runs and again after reset; isBridgeStarted reports exactly
     * this.
     */
    private ScriptableObject scope;
    // EngineManager hands the waypoints over before it starts the script; they wait here.
    private String waypoints;

    public static RhinoJSBridge getInstance() {
        if (instance == null) {
            instance = new RhinoJSBridge();
        }
        return instance;
    }

    private static Context enter() {
        Context cx = Context.enter();
        // Level -1 makes Rhino interpret scripts rather than compile them to JVM bytecode, which
        // Android cannot load.
        cx.setOptimizationLevel(-1);
        return cx;
    }

    /**
     * Enters a Rhino context on the current thread and always exits it in finally; synchronized
     * keeps two threads from running the script in the one scope at the same time. The function is
     * looked up on the scope, so this needs the scope that startBridgeWithJSFile creates.
     */
    private synchronized Object call(String function, Object... args) {
        Context cx = enter();
        try {
            Object[] jsArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // Strings, numbers and booleans pass to the script as script values, and other
                // objects are wrapped as Java objects.
                jsArgs[i] = Context.javaToJS(args[i], scope);
            }
            return ScriptableObject.callMethod(cx, scope, function, jsArgs);
        } finally {
            Context.exit();
        }
    }

    private synchronized Object evaluate(String source, String name) {
        Context cx = enter();
        try {
            // Line numbering starts at 1, so script errors point to lines of the named source.
            return cx.evaluateString(scope, source, name, 1, null);
        } finally {
            Context.exit();
        }
    }

    private String callString(String function, Object... args) {
        // This follows JavaScript's string conversion, so undefined becomes "undefined" and null
        // becomes "null".
        return Context.toString(call(function, args));
    }

    private boolean callBoolean(String function, Object... args) {
        // This follows JavaScript truthiness, so undefined, null, 0 and NaN give false.
        return Context.toBoolean(call(function, args));
    }

    private static double now() {
        // Milliseconds since the epoch, widened to double because the script sees every number as
        // a double.
        return System.currentTimeMillis();
    }

    @Override
    public synchronized boolean startBridgeWithJSFile(String script) {
        Context cx = enter();
        try {
            // Each start makes a fresh scope with the standard objects, so any earlier script
            // state is discarded.
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
        // The script's functions must be defined at top level for the later calls to find them on
        // the scope.
        evaluate(script, "engine.js");
        // Waypoints handed over before the start are passed in now that the script's setWaypoints
        // exists; they stay stored, so a later restart passes them again.
        if (waypoints != null) {
            call("setWaypoints", waypoints);
        }
        return true;
    }

    @Override
    public synchronized void setWaypoints(HashMap<String, HashMap<String, String>[]> waypoints) {
        // Stored as JSON even when the scope exists, so that a later start can pass them in again.
        this.waypoints = gson.toJson(waypoints);
        if (scope != null) {
            call("setWaypoints", this.waypoints);
        }
    }

    @Override
    public synchronized void reset() {
        // After this, the next start passes no waypoints until setWaypoints is called again.
        scope = null;
        waypoints = null;
    }

    @Override
    public Object processJSCommand(String command) {
        // jsToJava turns the script's result into a plain Java value where it can, such as a
        // String or a Double.
        return Context.jsToJava(evaluate(command, "command"), Object.class);
    }

    @Override
    public boolean startEngineWithCategoriesDef(String categoriesDef, String language) {
        return callBoolean("startEngine", categoriesDef, language);
    }

    @Override
    public boolean isBridgeStarted() {
        return scope != null;
    }

    @Override
    public boolean isStarted() {
        // The scope is checked first, so asking before the script is loaded returns false instead
        // of calling into a null scope.
        return scope != null && callBoolean("isStarted");
    }

    @Override
    public Object categories() {
        return call("categoriesJSON");
    }

    @Override
    public HashMap<String, Category> fetchCategories() {
        // Parsed from the script's JSON list and keyed by identifier; a later category with the
        // same identifier replaces an earlier one.
        ArrayList<Category> list = gson.fromJson(callString("categoriesJSON"),
                new TypeToken<ArrayList<Category>>() {}.getType());
        HashMap<String, Category> map = new HashMap<>();
        for (Category category : list) {
            map.put(category.identifier, category);
        }
        return map;
    }

    @Override
    public boolean loadCategoriesDef(String categoriesDef, String language) {
        return callBoolean("loadCategoriesDef", categoriesDef, language);
    }

    @Override
    public boolean changeLanguage(String language, String categoriesDef) {
        // The arguments are swapped to match the order loadCategoriesDef takes.
        return loadCategoriesDef(categoriesDef, language);
    }

    @Override
    public boolean setLanguage(String language) {
        return callBoolean("setLanguage", language);
    }

    @Override
    public boolean triggerWaypoint(String waypoint) {
        return callBoolean("triggerWaypoint", waypoint, now());
    }

    @Override
    public boolean triggerWaypointForce(String waypoint) {
        return callBoolean("triggerWaypointForce", waypoint, now());
    }

    @Override
    public void requestWaypoint(String waypoint) {
        // A request triggers the waypoint at once, and the success flag is dropped.
        triggerWaypoint(waypoint);
    }

    @Override
    public void setTextInput(String text, String waypoint) {
        call("setTextInput", text, waypoint, now());
    }

    @Override
    public ArrayList<SequenceNode> getSequence() {
        return getSequence(0);
    }

    @Override
    public ArrayList<SequenceNode> getSequence(int from) {
        // from is the first node index to return, so 0 gives the whole sequence.
        return gson.fromJson(callString("getSequence", from),
                new TypeToken<ArrayList<SequenceNode>>() {}.getType());
    }

    @Override
    public String getSimpleSequence() {
        return callString("getSimpleSequence");
    }

    @Override
    public boolean collapseLastDelay() {
        return callBoolean("collapseLastDelay", now());
    }

    @Override
    public byte[] getPlayerDataFull() {
        try {
            // Utils compresses the script's player data string; an IOException is rethrown
            // unchecked, so callers never get partial data.
            return Utils.compress(callString("getPlayerData"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean setPlayerDataFull(byte[] data) {
        try {
            // If decompression fails, the method returns false without calling the script.
            return callBoolean("setPlayerData", Utils.decompress(data));
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getGameDataFull() {
        return callString("getGameData");
    }

    @Override
    public boolean setGameDataFull(String data) {
        return callBoolean("setGameData", data);
    }

    @Override
    public boolean getGameOverState() {
        return callBoolean("getGameOverState");
    }

    @Override
    public void setGameOverState(boolean gameOver) {
        call("setGameOverState", gameOver);
    }

    @Override
    public String getGameSpeed() {
        return callString("getGameSpeed");
    }

    @Override
    public boolean setGameSpeed(String speed) {
        return callBoolean("setGameSpeed", speed);
    }

    @Override
    public ArrayList<String> getChapters() {
        return gson.fromJson(callString("getChapters"), new TypeToken<ArrayList<String>>() {}.getType());
    }

    @Override
    public ArrayList<Checkpoint> getCheckpoints() {
        return gson.fromJson(callString("getCheckpoints"), new TypeToken<ArrayList<Checkpoint>>() {}.getType());
    }

    @Override
    public Object getVariable(String name) {
        // Parsed by Gson as Object, so numbers come back as Double, objects as maps and arrays as
        // lists.
        return gson.fromJson(callString("getVariable", name), Object.class);
    }

    @Override
    public boolean setSettingValue(Object value, String name) {
        return callBoolean("setSettingValue", value, name);
    }

    @Override
    public boolean setPurchasedKey(String key) {
        return callBoolean("setPurchasedKey", key);
    }

    @Override
    public boolean rewindToBeginning() {
        // Unlike the rewinds to a chapter or a waypoint, this rewind and the rewind to a choice
        // pass no time to the script.
        return callBoolean("rewindToBeginning");
    }

    @Override
    public boolean rewindToChapter(String chapter) {
        return callBoolean("rewindToChapter", chapter, now());
    }

    @Override
    public boolean rewindToChoice(String choice) {
        return callBoolean("rewindToChoice", choice);
    }

    @Override
    public boolean rewindToWaypoint(String waypoint) {
        return callBoolean("rewindToWaypoint", waypoint, now());
    }

    @Override
    public boolean processJSFile(String script) {
        // Runs extra code in the same scope, so its definitions add to or replace the engine's. It
        // returns true whatever the script does, and script errors surface as Rhino exceptions.
        evaluate(script, "script");
        return true;
    }

    @Override
    public String stringify(String expression) {
        // The expression is pasted into the source unquoted, so it must be valid JavaScript; the
        // result is its JSON text, or "undefined" when JSON.stringify returns undefined.
        return Context.toString(evaluate("JSON.stringify(" + expression + ")", "stringify"));
    }
}
