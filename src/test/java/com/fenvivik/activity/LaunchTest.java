/*
 * Drives the splash screen through its launch paths. A local QuestionServer stands in for the
 * question source, reached through the "questions_url" preference. An empty database downloads
 * questions before going on, and no network or a failed download shows a Retry dialog. A filled
 * database waits out a delay instead. Each path ends in Dexter's permission screen asking for
 * GET_ACCOUNTS, then LevelActivity with the splash finishing. Network state comes from the shadow
 * ConnectivityManager, and a Google account is registered on the shadow AccountManager before each
 * test.
 */
package com.fenvivik.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenvivik.AppManager;
import com.fenvivik.StartApp;
import com.fenvivik.database.DatabaseHelper;
import com.fenvivik.model.Question;
import com.fenvivik.stubs.QuestionServer;
import com.fenvivik.util.NetworkUtil;
import com.fenvivik.util.PreferenceHelper;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Replaced within a test when the server is stopped and started again, so tearDown stops
     * whichever one is current.
     */
    private QuestionServer server;

    @Before
    public void setUp() throws Exception {
        server = new QuestionServer(0);
        server.start();
        // The splash reads its download address from this preference, so it must point at this
        // run's server before any splash is built.
        PreferenceHelper.saveString("questions_url", server.getUrl());
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("player@example.com", "com.google"));
        setNetwork(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise a connected Wi-Fi network is reported.
        shadowOf(connectivity).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The host starts Dexter's activity, the user grants GET_ACCOUNTS; the splash must open the levels. */
    private static void grantAccountsAndExpectLevels(SplashActivity splash, Intent dexterIntent) {
        assertEquals(DexterActivity.class.getName(), dexterIntent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, dexterIntent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, request.requestedPermissions);
        // The grant must come before the result callback so that a permission check made in the
        // callback passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // An all-zero result array means PERMISSION_GRANTED for the single requested permission.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[1]);
        // Dexter reports back to the splash, which must then start the levels screen and finish
        // itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emptyDatabaseDownloadsQuestionsThenAsksForAccountsAndOpensLevels() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent handed on is the splash's next start, which the helper checks is Dexter's
        // screen.
        Intent dexter = StartApp.awaitStarted(splash);
        DatabaseHelper database = AppManager.getDatabase();
        assertTrue(database.getQuestionCount() > 0);
        // Category "1" must hold truth questions after the download, not just any rows.
        assertFalse(database.getTruthQuestions("1").isEmpty());
        grantAccountsAndExpectLevels(splash, dexter);
    }

    @Test
    public void noNetworkOrAFailedDownloadOffersRetryWhichDownloadsOnceReachable() throws Exception {
        setNetwork(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the Retry click posted, so the second dialog exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        // While offline, Retry only shows another dialog and never leaves the splash.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Connected, but the server is down: the failed download offers Retry too.
        setNetwork(true);
        server.stop();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog failed = null;
        // The failed download arrives some time after the click, so this polls up to 100 times, 50
        // ms apart. It takes only a dialog that is new and titled "Download failed".
        for (int i = 0; i < 100 && failed == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            failed = ShadowAlertDialog.getLatestAlertDialog();
            failed = failed != again && "Download failed".equals(String.valueOf(shadowOf(failed).getTitle())) ? failed : null;
        }
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A fresh server may listen on a new address, so the preference is saved again before
        // Retry.
        server = new QuestionServer(0);
        server.start();
        PreferenceHelper.saveString("questions_url", server.getUrl());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dexter = StartApp.awaitStarted(splash);
        assertTrue(AppManager.getDatabase().getQuestionCount() > 0);
        grantAccountsAndExpectLevels(splash, dexter);
    }

    @Test
    public void filledDatabaseOpensLevelsAfterTheSplashDelayOfTheScreenInFront() {
        Question question = new Question();
        question.setQuestionText("Stored before launch?");
        question.setQuestionType("truth");
        question.setCategoryId("1");
        // With one question stored, the splash skips the download and only waits.
        AppManager.getDatabase().addQuestion(question);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The screen turns a second in: only the new screen goes on, a full delay after it came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SplashActivity splash = controller.recreate().get();
        // The recreated screen waits its own full 3000 ms. At 2900 ms nothing has started, so the
        // first screen's earlier timer must not lead on, and the 100 ms after that brings the
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        grantAccountsAndExpectLevels(splash, shadowOf(splash).getNextStartedActivity());
        // No download happened, so the count is still the single question stored above.
        assertEquals(1, AppManager.getDatabase().getQuestionCount());
    }

    @Test
    public void localeChoosesTheServerLanguageAndTheTable() throws Exception {
        // Each row is a stored locale, the server language code and the table name. An unknown
        // locale such as "xx" falls back to EN.
        String[][] cases = {{"fr", "FR", "questions_FR"}, {"zh", "CH", "questions_CH"}, {"xx", "EN", "questions_EN"}};
        for (String[] c : cases) {
            PreferenceHelper.saveString("current_locale", c[0]);
            assertEquals(c[1], NetworkUtil.getLocaleCode());
            assertEquals(c[2], AppManager.getDatabase().getQuestionTable());
        }
        PreferenceHelper.saveString("current_locale", "fr");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent dexter = StartApp.awaitStarted(splash);
        // The French download lands in the FR table. Switching the locale to "en" reads the empty
        // EN table, so no truth questions are found.
        assertTrue(AppManager.getDatabase().getTruthQuestions("1").get(0).getQuestionText().startsWith("Quel"));
        PreferenceHelper.saveString("current_locale", "en");
        assertTrue(AppManager.getDatabase().getTruthQuestions("1").isEmpty());
        grantAccountsAndExpectLevels(splash, dexter);
    }
}
