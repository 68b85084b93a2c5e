/*
 * Tests the game screen in Robolectric. Levels are chosen either through the level screen or by
 * setting the locale config directly, and questions are added straight to the database. Taps are
 * turned into the short name of the page they start. Cards are read from the top child of the card
 * stack after idle has run a second of paused frames. The tests check drawing, the tap counters
 * that open purchase and upgrade pages, the cart and player rules, and sharing a card as a
 * picture. tearDown clears the static flags and settings that the tests change.
 */
package com.fenvivik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvivik.AppManager;
import com.fenvivik.FenviVikApp;
import com.fenvivik.MainActivity;
import com.fenvivik.Touch;
import com.fenvivik.config.AppConfig;
import com.fenvivik.model.Question;
import com.fenvivik.util.ImageSaver;
import com.fenvivik.util.PreferenceHelper;
import com.google.gson.Gson;
import com.truth.or.dare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePlayActivityTest {

    /**
     * The storage permission that sharing asks for.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void setUp() {
        // The screen's buttons pulse for ever; frames then come only as the test's clock moves.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Purchase flags, the chosen level, ad settings and the last saved file name are static,
        // so they are reset after every test.
        FenviVikApp.purchased = FenviVikApp.adsRemoved = FenviVikApp.premiumUser = false;
        FenviVikApp.rated = FenviVikApp.notificationsEnabled = false;
        AppManager.getLocaleConfig().setLevelId(null);
        AppManager.getLocaleConfig().setLevelName(null);
        MainActivity.adsSettings = null;
        ImageSaver.lastFileName = null;
    }

    /** A second of frames. */
    static void idle() {
        // Twenty 50 ms steps advance the looper clock by one second and run whatever frames and
        // posts fall due.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void addQuestion(String level, String type, String text) {
        Question q = new Question();
        // The question text doubles as its id, and the level id is stored as its category.
        q.setQuestionId(text);
        q.setQuestionText(text);
        q.setQuestionType(type);
        q.setCategoryId(level);
        AppManager.getDatabase().addQuestion(q);
    }

    static PreferenceHelper prefs() {
        return FenviVikApp.getInstance().getPrefsStore();
    }

    /** Opens the level from the level screen and the game screen it starts. */
    private static GamePlayActivity playFromLevels(int levelButton) {
        Activity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        levels.findViewById(levelButton).performClick();
        Intent game = shadowOf(levels).getNextStartedActivity();
        assertEquals(GamePlayActivity.class.getName(), game.getComponent().getClassName());
        // The level button must start the game screen, which is then built from that exact intent.
        return shown(Robolectric.buildActivity(GamePlayActivity.class, game).setup().get());
    }

    /** The game screen with the level chosen as the level screen chooses it. */
    private static GamePlayActivity play(String id, String name) {
        // Sets the level as the level screen would before starting the game.
        AppManager.getLocaleConfig().setLevelId(id);
        AppManager.getLocaleConfig().setLevelName(name);
        return shown(Robolectric.buildActivity(GamePlayActivity.class).setup().get());
    }

    /** The screen after its first frames, as the player sees it before tapping. */
    static <T extends Activity> T shown(T activity) {
        idle();
        return activity;
    }

    /** Taps the view and names the page it starts, or null. */
    static String tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The greedy pattern strips everything up to the last dot, so ".activity.LevelActivity"
        // becomes "LevelActivity".
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /**
     * One entry per tap, null where nothing was started, so a list shows which tap in a series
     * opened a page.
     */
    static List<String> taps(Activity activity, int viewId, int times) {
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            pages.add(tap(activity, viewId));
        }
        return pages;
    }

    static ViewGroup topCard(Activity activity) {
        ViewGroup stack = activity.findViewById(R.id.swipeCardView);
        // The last child of the stack is drawn on top.
        return (ViewGroup) stack.getChildAt(stack.getChildCount() - 1);
    }

    static String topText(Activity activity) {
        TextView label = topCard(activity).findViewById(R.id.questionLBL);
        if (label == null) {
            // A card with no question, such as the empty-level card, has only an instruction
            // label.
            label = topCard(activity).findViewById(R.id.instructionLBL);
        }
        return label.getText().toString();
    }

    static String draw(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
        return topText(activity);
    }

    /** A finger drags the top card toward truth; only the truth and dare buttons may swipe it. */
    static String dragByHand(Activity activity) {
        View stack = activity.findViewById(R.id.swipeCardView);
        // Drags right from x = 100 to 10 pixels short of the stack's right edge.
        Touch.drag(stack, 100, stack.getWidth() - 10);
        idle();
        return topText(activity);
    }

    @Test
    public void truthAndDareDrawTheLevelsQuestionsOntoTheTopCard() {
        addQuestion("2", "truth", "Hard truth");
        addQuestion("2", "dare", "Hard dare");
        addQuestion("1", "truth", "Easy truth");
        GamePlayActivity game = playFromLevels(R.id.hardLevelTXT);

        assertEquals("Hard truth", draw(game, R.id.truthIMG));
        assertEquals("Hard dare", draw(game, R.id.dareIMG));
        assertEquals("Hard truth", draw(game, R.id.truthIMG));
        assertEquals("Hard dare", draw(game, R.id.dareIMG));
        // The drag leaves the top card as it was after the last button draw.
        assertEquals("Hard dare", dragByHand(game));
        assertEquals("AddPlayerScreenActivity", tap(game, R.id.multiPlayerTXT));

        GamePlayActivity empty = play("4", "Crazy");
        // A level with no questions shows the no-question card instead.
        assertEquals(game.getString(R.string.no_question_card), draw(empty, R.id.dareIMG));
    }

    @Test
    public void tapCountersOpenPurchaseAndUpgradePagesPerLevel() {
        // Easy and Hard: every fifth tap (the persisted "Count") opens the level purchase page.
        assertEquals(Arrays.asList(null, null, null, null, "AllLevelPurchaseTwoActivity"),
                taps(play("1", "Easy"), R.id.truthIMG, 5));
        // With HotlevelStorePage at 1 the counted tap on Hard opens the Three page instead of the
        // Two page, and Count goes back to 0.
        prefs().setInt("HotlevelStorePage", 1);
        prefs().setInt("Count", 4);
        assertEquals("AllLevelPurchaseThreeActivity", tap(play("2", "Hard"), R.id.dareIMG));
        assertEquals(0, prefs().getInt("Count"));
        // Bought, or another level: no page.
        FenviVikApp.purchased = true;
        assertEquals(Arrays.asList(null, null, null, null, null), taps(play("1", "Easy"), R.id.truthIMG, 5));
        FenviVikApp.purchased = false;
        prefs().setInt("Count", 4);
        // Crazy has no counted page even when Count is already at 4.
        assertNull(tap(play("4", "Crazy"), R.id.truthIMG));

        // Dirty: the fifth taps open the purchase page; the twelfth on one screen sets Show_Alert,
        // which then opens the upgrade page until notifications are on.
        prefs().setInt("HotlevelStorePage", 0);
        prefs().setInt("Count", 0);
        GamePlayActivity dirty = play("3", "Dirty");
        // On Dirty, taps 5 and 10 open the purchase page and tap 12 opens the upgrade page.
        assertEquals(Arrays.asList(null, null, null, null, "AllLevelPurchaseTwoActivity",
                null, null, null, null, "AllLevelPurchaseTwoActivity", null, "DailogUpgrade"),
                taps(dirty, R.id.truthIMG, 12));
        assertTrue(prefs().getBoolean("Show_Alert"));
        prefs().setInt("ExtremeStorePage", 1);
        // With ExtremeStorePage at 1 the upgrade page becomes its second variant.
        assertEquals("DailogUpgradeTwo", tap(dirty, R.id.dareIMG));
        FenviVikApp.notificationsEnabled = true;
        assertNull(tap(dirty, R.id.dareIMG));
    }

    @Test
    public void playerGameLinkRule() {
        PreferenceHelper.saveBoolean("Show_Alert", true);
        // With Show_Alert set, Easy still opens the player screen while Dirty and Soft open the
        // upgrade page until levels are bought.
        assertEquals("AddPlayerScreenActivity", tap(play("1", "Easy"), R.id.multiPlayerTXT));
        assertEquals("DailogUpgrade", tap(play("3", "Dirty"), R.id.multiPlayerTXT));
        assertEquals("DailogUpgrade", tap(play("5", "Soft"), R.id.multiPlayerTXT));
        FenviVikApp.purchased = true;
        assertEquals("AddPlayerScreenActivity", tap(play("5", "Soft"), R.id.multiPlayerTXT));
    }

    @Test
    public void cartRuleOnOneScreen() {
        GamePlayActivity game = play("1", "Easy");
        // Without premium, rating or notifications the cart opens the purchase page.
        assertEquals("AllLevelPurchaseThreeActivity", tap(game, R.id.cartIMG));
        FenviVikApp.premiumUser = FenviVikApp.rated = FenviVikApp.notificationsEnabled = true;
        assertNull(tap(game, R.id.cartIMG));
        // Premium together with rating and notifications starts no page and shows this alert
        // instead.
        assertEquals("You Already Purchased Simple Pack.", alertMessage());
        // Cleared so the next check cannot read the earlier dialog.
        ShadowAlertDialog.reset();
        FenviVikApp.premiumUser = false;
        FenviVikApp.adsRemoved = true;
        // No-ads alone is enough for the same alert.
        assertNull(tap(game, R.id.cartIMG));
        assertEquals("You Already Purchased Simple Pack.", alertMessage());
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static GamePlayActivity gameWithQuestionCard() {
        addQuestion("1", "truth", "Share me");
        GamePlayActivity game = play("1", "Easy");
        assertEquals("Share me", draw(game, R.id.truthIMG));
        return game;
    }

    @Test
    public void shareAsksPermissionThenSavesThePngAndOpensTheChooserOrTellsItCannotSave() throws Exception {
        GamePlayActivity game = gameWithQuestionCard();
        topCard(game).findViewById(R.id.shareIMG).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // Sharing asks for only the storage permission, under request code 2.
        assertEquals(2, request.requestCode);
        assertEquals(Arrays.asList(WRITE), Arrays.asList(request.requestedPermissions));

        // The host grants it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        game.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = awaitChooser(game);
        // The file name is TOD, a four-digit group and five dash-separated two-digit groups,
        // ending in .png.
        assertTrue(ImageSaver.lastFileName.matches("TOD\\d{4}(-\\d{2}){5}\\.png"));
        File png = new File(Environment.getExternalStorageDirectory(), "FenviVik/" + ImageSaver.lastFileName);
        assertTrue(png.length() > 0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The chooser wraps a send of the saved PNG by its file URI.
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Returning from the chooser must leave the screen usable for the next share.
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, null);

        // A file where the folder should be: the picture cannot be saved, and the user is told.
        File folder = png.getParentFile();
        for (File f : folder.listFiles()) f.delete();
        folder.delete();
        // A plain file now stands where the folder must be created, so saving fails.
        assertTrue(folder.createNewFile());
        topCard(game).findViewById(R.id.shareIMG).performClick();
        // The chooser still opens after the failed save, and the toast tells the user.
        awaitChooser(game);
        assertEquals("Picture cannot save to gallery", ShadowToast.getTextOfLatestToast());
    }

    /** Idles while the card is saved in the background, until the share chooser opens. */
    private static Intent awaitChooser(Activity game) throws InterruptedException {
        Intent chooser = null;
        // Each round sleeps 50 ms and then idles one looper second, for at most 100 rounds.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            idle();
            Intent next = shadowOf(game).getNextStartedActivity();
            // Started intents that are not a chooser are taken off the queue and ignored.
            chooser = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
        }
        assertNotNull(chooser);
        return chooser;
    }

    @Test
    public void shareShowsTheRationaleWhoseOkAsksAndTheCrashSwitchExits() {
        GamePlayActivity game = gameWithQuestionCard();
        // Marks the permission as one that needs an explanation first.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        topCard(game).findViewById(R.id.shareIMG).performClick();
        idle();
        DialogFragment rationale = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("dialog");
        TextView message = rationale.getDialog().findViewById(android.R.id.message);
        assertEquals(game.getString(R.string.read_write_external_storage_permission_message), message.getText().toString());
        // No permission is requested until the explanation's OK is tapped.
        assertNull(shadowOf(game).getLastRequestedPermission());
        // Its OK asks for the permission, and the game stays open for the answer.
        ((android.support.v7.app.AlertDialog) rationale.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(game).getLastRequestedPermission().requestCode);
        assertFalse(game.isFinishing());

        // These ad settings turn the share-crash switch on for the next screen.
        MainActivity.adsSettings = new Gson().fromJson("{\"ManagingAppCrash\":[{\"crashOnShare\":\"1\"}]}", AppConfig.class);
        GamePlayActivity other = gameWithQuestionCard();
        topCard(other).findViewById(R.id.shareIMG).performClick();
        // With the switch on, tapping share finishes the screen.
        assertTrue(other.isFinishing());
    }
}
