package com.tordazo.lifelinebase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.tordazo.lifelineengine.BusProvider;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.StorySaverService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of the device for the tests: it starts the app from the launcher, starts the
 * activities and services that the app asks for, lets time pass, and can end the app's process
 * (its static state) so that the next launch is a new run. The app reads the wall clock, so the
 * main looper's clock is moved on with it: time passes for real.
 */
public final class Host {
    /**
     * Each entry is "class:static field", set to null for a new process. A class or field that is
     * absent throws, failing the test.
     */
    private static final String[] SINGLETONS = {
            "com.tordazo.lifelineengine.EngineManager:ourInstance",
            "com.tordazo.lifelineengine.RhinoJSBridge:instance",
            "com.tordazo.lifelineengine.GameManager:instance",
            "com.tordazo.lifelinebase.AudioEngine:mSharedInstance",
            "com.tordazo.lifelinebase.NotificationSchedulerPhoneImpl:mSharedInstance",
            "com.tordazo.lifelinebase.VungleManager:instance",
            "com.vungle.publisher.VunglePub:instance",
            "com.crashlytics.android.answers.Answers:instance",
            "com.bigfishgames.bfglib.bfgreporting.bfgGameReporting:instance",
            "com.bigfishgames.bfglib.NSNotificationCenter:instance",
    };

    private static long lastTick;
    private static ServiceController<StorySaverService> saver;
    private static ActivityController<? extends Activity> shown;

    private Host() {
    }

    /**
     * Moves the main looper's clock on by the real time since the last tick, at most a second, and
     * runs what is due then.
     */
    public static void tick() {
        long now = System.nanoTime();
        // The step is capped at one second, so a long pause does not fire a burst of timers at
        // once. For example, 3 s of real time moves the looper on by 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Math.min(1000, TimeUnit.NANOSECONDS.toMillis(now - lastTick)),
                TimeUnit.MILLISECONDS);
        // Taken before idling, so the time spent running tasks counts toward the next tick.
        lastTick = now;
        if (shown != null) {
            // Scrolling views move only when something draws them, and here nothing else does.
            render(shown.get().getWindow().getDecorView());
        }
        runServices();
    }

    /** What drawing a frame does for scrolling views: they move on with their scroller. */
    private static void render(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                render(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process: the app's screens and static state are gone, its files and settings stay. */
    public static void newProcess() throws Exception {
        // (a screen left over from an earlier test belongs to another application: it is dropped)
        if (shown != null && shown.get().getApplication() == app() && !shown.get().isDestroyed()) {
            // Only a live screen of this application is taken down, in the order the system would
            // use.
            shown.pause().stop().destroy();
        }
        shown = null;
        for (String singleton : SINGLETONS) {
            String[] parts = singleton.split(":");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            // The next access finds null, as in a process where the class was just loaded.
            field.set(null, null);
        }
        // the event bus goes with the process: what subscribed to it then is gone
        Field subscribers = Bus.class.getDeclaredField("handlersByType");
        subscribers.setAccessible(true);
        ((Map<?, ?>) subscribers.get(BusProvider.getInstance())).clear();
        // A click turns this static flag off until a posted task turns it back on. It is set here
        // so a task lost with the old process does not block the first tap.
        Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        // Reset so the first tick does not count the time since the previous test.
        lastTick = System.nanoTime();
        // The next save intent creates a new service.
        saver = null;
        // every sound, song and video plays, for an hour
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    public static MainMenu launch() throws Exception {
        newProcess();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup runs create, start and resume, as a launch from the launcher does.
        shown = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // The launcher activity must be MainMenu; any other activity fails the cast.
        return (MainMenu) shown.get();
    }

    /** Starts the next of the app's own activities that the app asked for, as the system would. */
    public static Activity next() {
        // An array because the lambda cannot assign a local variable.
        Intent[] own = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(app()).getNextStartedActivity();
            // Intents without a component, such as store pages and links, are taken off the queue
            // and skipped.
            if (started != null && started.getComponent() != null) {
                own[0] = started;
            }
            return own[0] != null;
        });
        Intent intent = own[0];
        if (shown != null) {
            // the screen it covers stops; one that the app finished is destroyed
            shown.pause().stop();
            // Destroyed only if the app finished it. A screen still in the back stack stays
            // stopped.
            if (shown.get().isFinishing()) {
                shown.destroy();
            }
        }
        try {
            shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            return shown.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity shown last, after it was recreated too. */
    public static ActivityController<? extends Activity> shown() {
        return shown;
    }

    /** Hands the intents that the app started the save service with to the one running service. */
    public static boolean runServices() {
        boolean ran = false;
        Intent intent;
        // Drains every started service. Intents for any other service are dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (StorySaverService.class.getName().equals(intent.getComponent().getClassName())) {
                // One instance serves all intents, as the system reuses a running service.
                if (saver == null) {
                    saver = Robolectric.buildService(StorySaverService.class, intent).create();
                }
                saver.withIntent(intent).startCommand(0, 1);
                ran = true;
            }
        }
        return ran;
    }

    /** Lets the app run (main looper, services, its background threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // After 20 s of real time the assertion fails with "timed out".
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // The sleep gives background threads time to run between ticks.
            sleep(10);
            tick();
        }
    }

    /** Lets the app finish what it is doing in the background: saves written and stored. */
    public static void settle() {
        try {
            Field instance = EngineManager.class.getDeclaredField("ourInstance");
            instance.setAccessible(true);
            Object engine = instance.get(null);
            if (engine != null) {
                // the engine writes its saves on one thread, in order: wait for those queued so far
                Field executor = EngineManager.class.getDeclaredField("executor");
                executor.setAccessible(true);
                CountDownLatch written = new CountDownLatch(1);
                ((Executor) executor.get(engine)).execute(written::countDown);
                assertTrue("saves written", written.await(20, TimeUnit.SECONDS));
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        // Done after three rounds in a row, about 150 ms, with no service started and no save in
        // progress.
        int quiet = 0;
        while (quiet < 3) {
            sleep(50);
            tick();
            boolean busy = runServices();
            for (String file : app().fileList()) {
                // A file whose name starts with temp_save counts as a save still in progress.
                busy |= file.startsWith("temp_save");
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Lets the given time pass. */
    public static void advance(long millis) {
        // Real time: advance(5200) takes at least 5.2 s of the test's time.
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        while (System.nanoTime() < end) {
            sleep(10);
            tick();
        }
        // Settling afterwards means advance returns only once saves are written.
        settle();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void tap(View view) {
        // Clicking a view that a player could not see would test nothing real.
        assertTrue(view + " shown", view.isShown());
        view.performClick();
        // Runs what the click posted without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown views under root whose text is the given one. */
    public static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        // Only shown views count, so hidden copies of a text do not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    public static TextView text(View root, String text) {
        List<TextView> found = withText(root, text);
        assertTrue("\"" + text + "\" shown", !found.isEmpty());
        // The first match in depth-first order.
        return found.get(0);
    }
}
