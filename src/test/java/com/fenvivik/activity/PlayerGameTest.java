/*
 * Covers the multiplayer flow. Players are seeded, edited, added and swipe-deleted on
 * AddPlayerScreenActivity, with their count kept between 2 and 30. The turn screen and
 * PlayerTaskActivity go to MultiPlayerWheelActivity on a tap or an accelerometer shake. The wheel
 * settles on a player whose name prefixes the task question. Shared state lives in the database,
 * the locale config, static FenviVikApp flags and the "MultiplayCount" and "AdsCount" values in
 * the prefs store. That store decides when a turn opens a purchase page or stays put. Time is
 * advanced by hand on the main looper so animations and delayed posts run in order.
 */
package com.fenvivik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvivik.Touch;
import com.fenvivik.AppManager;
import com.fenvivik.FenviVikApp;
import com.fenvivik.database.DatabaseHelper;
import com.fenvivik.model.Player;
import com.fenvivik.model.Question;
import com.truth.or.dare.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerGameTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true); // frames come with time, as on a device: the task screen pulses forever
        // Static purchase flags and the stored level and player persist across tests, so each
        // starts from a known state.
        FenviVikApp.adsRemoved = false;
        FenviVikApp.premiumUser = false;
        AppManager.getLocaleConfig().setLevelId(null);
        AppManager.getLocaleConfig().setLevelName(null);
        AppManager.getLocaleConfig().setSelectedPlayerName(null);
    }

    /** Lets time pass in small steps, so that work posted on the way runs when due. */
    private static void idle(long ms) {
        // Steps are 10 ms, so idle(100) runs ten looper steps. A length that is not a multiple of
        // 10 rounds up to the next step.
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Builds the expected screen with the started intent, so any extras it carries reach the
        // new screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static RecyclerView.ViewHolder row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.playersCardsRV);
        // Scrolling and letting time pass makes the list bind the row. Without it,
        // findViewHolderForAdapterPosition can return null for rows off screen.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void tapAddPlayer(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.playersCardsRV);
        // The list has one more row than there are players, and the last row is the add button.
        row(screen, list.getAdapter().getItemCount() - 1).itemView.performClick();
        SystemClock.sleep(2); // a real tap comes later than the last one: new players get new ids
    }

    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (Player p : AppManager.getDatabase().getPlayers()) names.add(p.getPlayerName());
        return names;
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one was dismissed. Otherwise it reads the
        // standard message view.
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** A real shake: the accelerometer swinging back and forth on every axis, three times each way. */
    private static void shake() {
        SensorManager sm = sensors();
        long t = SystemClock.elapsedRealtimeNanos();
        for (int i = 0; i < 6; i++) {
            float g = i % 2 == 0 ? 15f : -15f;
            // Nanosecond timestamps 50 ms apart, so the six swings span 300 ms.
            t += 50_000_000L;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{g, g, g}).setTimestamp(t).build());
        }
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static void addAccelerometer() {
        // Without a registered accelerometer, getDefaultSensor finds none, for the screen and for
        // shake() alike.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private static void addQuestion(String levelId, String type, String text) {
        Question q = new Question();
        // The id combines type and level, for example "truth3", so each type and level pair gets
        // its own id.
        q.setQuestionId(type + levelId);
        q.setQuestionText(text);
        q.setQuestionType(type);
        q.setCategoryId(levelId);
        q.setCategoryName("Level" + levelId);
        AppManager.getDatabase().addQuestion(q);
    }

    @Test
    public void playersScreenSeedsRenamesAddsSwipeDeletesAndNavigates() {
        AddPlayerScreenActivity screen = Robolectric.buildActivity(AddPlayerScreenActivity.class).setup().get();
        // A fresh screen seeds two players with empty names.
        assertEquals(Arrays.asList("", ""), storedNames());

        EditText second = (EditText) row(screen, 1).itemView.findViewById(R.id.playerNameET);
        // On Done the name is trimmed before storing, so "  Bea " is saved as "Bea".
        second.setText("  Bea ");
        second.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("", "Bea"), storedNames());

        tapAddPlayer(screen);
        assertEquals(3, AppManager.getDatabase().getPlayerCount());
        RecyclerView list = screen.findViewById(R.id.playersCardsRV);
        // Three players plus the add row gives four items.
        assertEquals(4, list.getAdapter().getItemCount());

        View swipe = row(screen, 1).itemView;
        View delete = swipe.findViewById(R.id.deleteTXT);
        assertTrue(delete.getWidth() > 0);
        Touch.drag(swipe, swipe.getWidth() - 20, swipe.getWidth() - 220);
        idle(500);
        // After the swipe, the row's front child must rest exactly one delete-button width to the
        // left, within half a pixel, uncovering the delete button.
        assertEquals(-delete.getWidth(), ((android.view.ViewGroup) swipe).getChildAt(1).getTranslationX(), 0.5f);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle(500);
        assertEquals(2, AppManager.getDatabase().getPlayerCount());
        // Deleting the second row removes Bea and leaves the two seeded blank players.
        assertEquals(Arrays.asList("", ""), storedNames());
        assertEquals(3, list.getAdapter().getItemCount());

        screen.findViewById(R.id.helpTXT).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.backIMG).performClick();
        // Back on this screen starts GamePlayActivity rather than only finishing.
        assertEquals(GamePlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.playButtonTXT).performClick();
        follow(screen, MultiPlayerGamePlayActivity.class);
    }

    @Test
    public void playerCountStaysBetweenTwoAndThirty() {
        AddPlayerScreenActivity screen = Robolectric.buildActivity(AddPlayerScreenActivity.class).setup().get();
        // At the minimum of two players, deleting is refused with the minimum instruction and the
        // count stays 2.
        row(screen, 0).itemView.findViewById(R.id.deleteTXT).performClick();
        assertEquals(screen.getString(R.string.minimumPlayersInstruction), latestDialogText());
        assertEquals(2, AppManager.getDatabase().getPlayerCount());
        ShadowDialog.getLatestDialog().dismiss();

        for (int n = 3; n <= 30; n++) {
            tapAddPlayer(screen);
            assertEquals(n, AppManager.getDatabase().getPlayerCount());
        }
        // No dialog appears while adding up to 30.
        assertNull(latestDialogText());
        tapAddPlayer(screen);
        assertEquals(screen.getString(R.string.maximumPlayersInstruction), latestDialogText());
        assertEquals(30, AppManager.getDatabase().getPlayerCount());
        // The refused add leaves 30 players and 31 rows, counting the add row.
        assertEquals(31, ((RecyclerView) screen.findViewById(R.id.playersCardsRV)).getAdapter().getItemCount());

        View delete = row(screen, 0).itemView.findViewById(R.id.deleteTXT);
        delete.performClick();
        delete.performClick(); // a second quick tap, while the row is being removed
        // The second tap lands while the first removal is still running, but only one player is
        // removed.
        assertEquals(29, AppManager.getDatabase().getPlayerCount());
    }

    @Test
    public void turnScreenTapAndShakeOpenTheWheel() {
        addAccelerometer();
        ActivityController<MultiPlayerGamePlayActivity> first = Robolectric.buildActivity(MultiPlayerGamePlayActivity.class).setup();
        first.get().findViewById(R.id.shakeContainerLL).performClick();
        assertEquals(MultiPlayerWheelActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        // The first screen is destroyed, so only the second screen is left to react to the shake.
        first.pause().stop().destroy();

        MultiPlayerGamePlayActivity turn = Robolectric.buildActivity(MultiPlayerGamePlayActivity.class).setup().get();
        shake();
        assertEquals(MultiPlayerWheelActivity.class.getName(), shadowOf(turn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(turn.isFinishing());
        // Each of the two turns added one to this counter.
        assertEquals(2, FenviVikApp.getInstance().getPrefsStore().getInt("MultiplayCount"));
    }

    @Test
    public void wheelPicksOneOfThePlayersAndHandsItToTheTaskScreen() {
        DatabaseHelper db = AppManager.getDatabase();
        db.addPlayer(new Player("p1", "Ann"));
        // Blank or whitespace names are shown by position, so p2 and p3 appear as "Player 2" and
        // "Player 3".
        db.addPlayer(new Player("p2", " "));
        db.addPlayer(new Player("p3", ""));
        AppManager.getLocaleConfig().setLevelId("3");
        AppManager.getLocaleConfig().setLevelName("Dirty");
        addQuestion("3", "truth", "what scares you?");

        MultiPlayerWheelActivity wheel = Robolectric.buildActivity(MultiPlayerWheelActivity.class).setup().get();
        TextView chosen = wheel.findViewById(R.id.selectedPlayerTXT);
        idle(1500); // the wheel turns for a second, then comes to rest
        assertEquals(View.VISIBLE, chosen.getVisibility());
        String name = chosen.getText().toString();
        assertTrue(name, Arrays.asList("Ann", "Player 2", "Player 3").contains(name));
        // The name is shown but nothing has started yet; the wheel goes on to the task screen only
        // later.
        assertNull(shadowOf(wheel).getNextStartedActivity());

        idle(2000);
        PlayerTaskActivity task = follow(wheel, PlayerTaskActivity.class);
        task.findViewById(R.id.truthIMG).performClick();
        // The task text is the chosen name, a comma and the question.
        assertEquals(name + ", what scares you?", ((TextView) task.findViewById(R.id.playerQuestionTXT)).getText().toString());
    }

    @Test
    public void taskScreenAsksTheChosenPlayerAndMovesOn() {
        addAccelerometer();
        AppManager.getLocaleConfig().setSelectedPlayerName("Bea");
        AppManager.getLocaleConfig().setLevelId("2");
        AppManager.getLocaleConfig().setLevelName("Hard");
        addQuestion("2", "dare", "sing a song");
        // The question from another level and the truth of the same level must not be picked for a
        // level 2 dare.
        addQuestion("1", "dare", "other level");
        addQuestion("2", "truth", "a truth");

        ActivityController<PlayerTaskActivity> first = Robolectric.buildActivity(PlayerTaskActivity.class).setup();
        PlayerTaskActivity task = first.get();
        task.findViewById(R.id.dareIMG).performClick();
        assertEquals("Bea, sing a song", ((TextView) task.findViewById(R.id.playerQuestionTXT)).getText().toString());
        task.findViewById(R.id.shakeContainerLL).performClick();
        assertEquals(MultiPlayerWheelActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
        first.pause().stop().destroy();

        task = Robolectric.buildActivity(PlayerTaskActivity.class).setup().get();
        task.findViewById(R.id.truthIMG).performClick();
        shake();
        assertEquals(MultiPlayerWheelActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());

        task = Robolectric.buildActivity(PlayerTaskActivity.class).setup().get();
        task.findViewById(R.id.homeIMG).performClick();
        // Home and fresh game both ask for confirmation first, and only the positive button moves
        // on.
        ShadowDialog.getLatestDialog().findViewById(R.id.PostiveButtonTXT).performClick();
        assertEquals(LevelActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());

        task = Robolectric.buildActivity(PlayerTaskActivity.class).setup().get();
        task.findViewById(R.id.freshGameTXT).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.PostiveButtonTXT).performClick();
        assertEquals(AddPlayerScreenActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
        // Fresh game returns to the player list and closes the task screen.
        assertTrue(task.isFinishing());
    }

    /**
     * One turn on a fresh screen: its outcome (W wheel, P purchase page, - stays) and the stored
     * counters after it.
     */
    private static String turns(Class<? extends Activity> screenClass, int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each turn gets a new screen, while the counters persist in the prefs store between
            // turns.
            ActivityController<? extends Activity> host = Robolectric.buildActivity(screenClass).setup();
            Activity screen = host.get();
            // The task screen is given a truth first, as a player would, before its turn is taken.
            if (screenClass == PlayerTaskActivity.class) screen.findViewById(R.id.truthIMG).performClick();
            screen.findViewById(R.id.shakeContainerLL).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            String cls = next == null ? "" : next.getComponent().getClassName();
            // A wheel start gives "W" and the purchase page "P". Nothing started gives "-", and
            // any other screen gives its full class name.
            out.append(cls.equals(MultiPlayerWheelActivity.class.getName()) ? "W"
                    : cls.equals(AllLevelPurchaseThreeActivity.class.getName()) ? "P" : next == null ? "-" : cls);
            if (next == null) assertFalse(screen.isFinishing());
            // Each entry reads outcome, MultiplayCount, "/" and AdsCount, for example "W2/2".
            out.append(FenviVikApp.getInstance().getPrefsStore().getInt("MultiplayCount")).append('/')
                    .append(FenviVikApp.getInstance().getPrefsStore().getInt("AdsCount")).append(' ');
            // Destroying the screen keeps its listeners from reacting during later turns.
            host.pause().stop().destroy();
        }
        return out.toString().trim();
    }

    @Test
    public void turnScreenCountersOpenPurchaseEveryThirdAndAdOnFifth() {
        // MultiplayCount goes 1, 2, then its third turn opens the purchase page and resets it to
        // 0. AdsCount rises only on wheel turns: 1, 2, 2, 3, 4, 4. On the seventh turn nothing
        // starts and both reset to 0, and the eighth turn starts over at 1/1.
        assertEquals("W1/1 W2/2 P0/2 W1/3 W2/4 P0/4 -0/0 W1/1", turns(MultiPlayerGamePlayActivity.class, 8));
        FenviVikApp.adsRemoved = true;
        // Continuing from 1/1: with ads removed, the third turn opens the wheel instead of the
        // purchase page and still resets MultiplayCount.
        assertEquals("W2/2 W0/2", turns(MultiPlayerGamePlayActivity.class, 2));
        FenviVikApp.premiumUser = true;
        FenviVikApp.getInstance().getPrefsStore().setInt("AdsCount", 4);
        // A premium user at AdsCount 4 goes to the wheel and both counters reset.
        assertEquals("W0/0", turns(MultiPlayerGamePlayActivity.class, 1));
    }

    @Test
    public void taskScreenCountersOpenPurchaseEveryThirdAndAdOnFifth() {
        // The task screen must keep the same counters and outcomes as the turn screen, step for
        // step.
        assertEquals("W1/1 W2/2 P0/2 W1/3 W2/4 P0/4 -0/0 W1/1", turns(PlayerTaskActivity.class, 8));
        FenviVikApp.adsRemoved = true;
        assertEquals("W2/2 W0/2", turns(PlayerTaskActivity.class, 2));
        FenviVikApp.premiumUser = true;
        FenviVikApp.getInstance().getPrefsStore().setInt("AdsCount", 4);
        assertEquals("W0/0", turns(PlayerTaskActivity.class, 1));
    }
}
