/*
 * Exercises EngineManager directly, with no activities on screen. start calls newProcess, selects
 * and initializes the game, starts the engine with the phone notification scheduler and waits
 * until it reports started; the reload test relies on each start giving a new instance. Tests then
 * fire waypoints, answer inputs, collapse delays and rewind. They compare the sequence, flattened
 * by values into type:processed:input strings, along with node times and saved settings. When
 * registered on the bus, the test instance collects GameStateChangeTopic events in stateChanges in
 * the order they arrive.
 */
package com.tordazo.lifelineengine;

import static com.tordazo.lifelinebase.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.squareup.otto.Subscribe;
import com.tordazo.lifelinebase.NotificationSchedulerPhoneImpl;
import com.tordazo.lifelineengine.data.Checkpoint;
import com.tordazo.lifelineengine.data.SequenceNode;
import com.tordazo.lifelineengine.topics.GameStateChangeTopic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The story engine through EngineManager, started as StoryActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class EngineManagerTest {

    /**
     * This list only fills while the instance is registered with BusProvider, as in
     * gameDataGivesPanicDeathAndInitialUi.
     */
    private final List<GameStateChangeTopic> stateChanges = new ArrayList<>();

    @Subscribe
    public void onGameStateChange(GameStateChangeTopic topic) {
        stateChanges.add(topic);
    }

    private static EngineManager start(String game) throws Exception {
        newProcess();
        GameManager.getInstance().setGame(game);
        EngineManager em = EngineManager.getInstance(app());
        em.initializeGame(game);
        em.start(NotificationSchedulerPhoneImpl.sharedInstance(app()));
        // No story waypoint can be fired until the engine reports started.
        waitFor(em::isEngineStarted);
        return em;
    }

    private static List<String> values(EngineManager em) {
        List<String> values = new ArrayList<>();
        for (SequenceNode node : em.getSequence()) {
            values.add(node.getType() + ":" + node.getProcessedValue() + ":" + node.getInputValue());
        }
        return values;
    }

    private static SequenceNode last(EngineManager em) {
        ArrayList<SequenceNode> sequence = em.getSequence();
        // This throws IndexOutOfBoundsException on an empty sequence, so callers use it only after
        // a waypoint has added nodes.
        return sequence.get(sequence.size() - 1);
    }

    @Test
    public void storyGoesFromStartThroughChoiceInputAndWaitToGameOverAndRewinds() throws Exception {
        EngineManager em = start(GameManager.WHITEOUT1);
        long now = System.currentTimeMillis();
        em.triggerWaypoint("Start");
        assertEquals(List.of("2:Hello? Is anyone there?:", "5:wo_02:", "2:Please, answer me.:", "3:start_choice:"), values(em));
        // The first message is due 1000 ms after the waypoint and the third 3000 ms after, each
        // within 50 ms.
        assertEquals(now + 1000, em.getSequence().get(0).getAvailableTime(), 50);
        assertEquals(now + 3000, em.getSequence().get(2).getAvailableTime(), 50);
        assertEquals("Who is this?", em.getChoices("start_choice").get(1).text);

        em.triggerWaypoint("Here");
        assertEquals("3:start_choice:I'm here.", values(em).get(3));
        assertEquals("2:Thank God.:", values(em).get(4));
        SequenceNode input = last(em);
        assertEquals(SequenceNode.NodeTypeTextInput, input.getType());

        // A text input is answered through its node's own waypoint.
        em.setTextInput("Ann", input.getWaypoint());
        assertEquals("Ann", em.getSequence().get(6).getInputValue());
        assertEquals("2:Nice to meet you.:", values(em).get(7));

        em.triggerWaypoint("Wait");
        SequenceNode resting = em.getSequence().get(11);
        assertEquals(SequenceNode.NodeTypeDelay, resting.getType());
        // The node after the delay comes 90,000 + 1000 = 91,000 ms after the delay node.
        assertEquals(90000 + 1000, em.getSequence().get(12).getAvailableTime() - resting.getAvailableTime());
        // Collapsing moves the next node to the delay's own time and the last node to 1000 ms
        // after it. A second call finds no delay left and returns false.
        assertTrue(em.collapseLastDelay());
        assertEquals(resting.getAvailableTime(), em.getSequence().get(12).getAvailableTime());
        assertEquals(resting.getAvailableTime() + 1000, last(em).getAvailableTime());
        assertFalse(em.collapseLastDelay());
        assertEquals(SequenceNode.NodeTypeChapterEnd, last(em).getType());

        // Rewinding to a choice cuts the sequence back so that the choice is last and unanswered
        // again.
        assertTrue(em.rewindToChoice("ice_choice"));
        assertEquals("3:ice_choice:", values(em).get(values(em).size() - 1));
        em.triggerWaypoint("Cross");
        assertEquals("3:ice_choice:Cross it.", values(em).get(9));
        assertEquals(SequenceNode.NodeTypeGameOver, last(em).getType());
        em.setGameOverState(true);
        assertTrue(em.getGameOverState());
        // a game that is over takes no more choices
        int size = em.getSequence().size();
        em.triggerWaypoint("Wait");
        assertEquals(size, em.getSequence().size());

        ArrayList<Checkpoint> checkpoints = em.getCheckpoints();
        assertEquals(2, checkpoints.size());
        assertEquals("Named", checkpoints.get(1).node);
        assertTrue(em.rewindToChapter("Named"));
        assertEquals("2:Nice to meet you.:", values(em).get(7));
        // Rewinding to the "Named" checkpoint leaves 10 nodes, ending with the reply to the typed
        // name.
        assertEquals(10, em.getSequence().size());
        assertFalse(em.rewindToChapter("Nowhere"));

        em.setGameSpeed("Fast");
        // The speed given as "Fast" is kept as "fast".
        assertEquals("fast", em.getGameSpeed());
        long choiceTime = last(em).getAvailableTime();
        em.triggerWaypoint("Wait");
        // At fast speed the new nodes end 200 + 9000 + 100 + 100 = 9400 ms after the choice's
        // time.
        assertEquals(choiceTime + 200 + 9000 + 100 + 100, last(em).getAvailableTime());
    }

    @Test
    public void saveAndReloadGiveTheSameSequence() throws Exception {
        EngineManager em = start(GameManager.SILENT_NIGHT);
        // The default is false, so reading true shows the first-run flag is set in a new process.
        assertTrue(PlayerSettings.readBoolean(app(), "first_run_silentnight", false));
        em.triggerWaypoint("Start");
        em.triggerWaypoint("Who");
        List<String> played = values(em);
        long time = last(em).getAvailableTime();
        // settle runs before the second start, which reads back what the first engine left behind.
        settle();

        EngineManager reloaded = start(GameManager.SILENT_NIGHT);
        assertNotSame(em, reloaded);
        assertEquals(played, values(reloaded));
        assertEquals(time, last(reloaded).getAvailableTime());

        // a language that the game has no story in is not kept: the save still loads
        reloaded.changeLanguage("fr");
        settle();
        assertEquals(played, values(start(GameManager.SILENT_NIGHT)));
    }

    @Test
    public void eachStepCancelsEveryAlarmBeforeScheduling() throws Exception {
        EngineManager em = start(GameManager.WHITEOUT1);
        em.triggerWaypoint("Start");
        // three reminders a step: 35 steps take the alarms' actions round past 101
        for (int i = 0; i < 35; i++) {
            em.triggerWaypoint("Nowhere");
        }
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // After 36 steps only three alarms are scheduled, the same number one step schedules.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        settle();
    }

    @Test
    public void gameDataGivesPanicDeathAndInitialUi() throws Exception {
        EngineManager em = start(GameManager.WHITEOUT2);
        // Registering this instance routes bus events into onGameStateChange; it is unregistered
        // at 538.
        BusProvider.getInstance().register(this);
        assertTrue(em.useInitialUI());
        em.triggerWaypoint("Start");
        assertTrue(em.useInitialUI());
        em.triggerWaypoint("Here");
        em.setTextInput("Ann", "Named");
        // The test waits until two state changes have been collected, without assuming they arrive
        // at once.
        waitFor(() -> stateChanges.size() >= 2);
        assertFalse(em.useInitialUI());
        assertEquals(GameStateChangeTopic.GameStateInitialUI, stateChanges.get(0).type);
        assertEquals(GameStateChangeTopic.GameStatePanicLevel, stateChanges.get(1).type);
        // The panic level reads 3 here and -2 after the later "Cross" waypoint.
        assertEquals(3, em.panicLevel);

        em.triggerWaypoint("Cross");
        waitFor(() -> stateChanges.size() >= 3);
        assertTrue(em.deathIsSeen);
        assertEquals(-2, em.panicLevel);
        assertEquals(GameStateChangeTopic.GameStateDeath, stateChanges.get(2).type);
        BusProvider.getInstance().unregister(this);
    }

    @Test
    public void unknownNamesChangeNothing() throws Exception {
        EngineManager em = start(GameManager.WHITEOUT1);
        em.triggerWaypoint("Start");
        int size = em.getSequence().size();
        em.triggerWaypoint("Nowhere");
        assertEquals(size, em.getSequence().size());
        assertFalse(em.rewindToWaypoint("Nowhere"));
        try {
            // An unknown category throws NullPointerException instead of returning an empty list,
            // and the test relies on that.
            em.getChoices("no_such_category");
            fail("an unknown category has no choices");
        } catch (NullPointerException expected) {
        }
    }
}
