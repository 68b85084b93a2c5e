/*
 * Exercises LevelActivity's level buttons, the custom cards button and the cart, and the cart on
 * HelpActivity too. Each tap reports the next started screen through the shared opens helper,
 * which HelpScreenTest also uses. The first three levels always open GamePlayActivity and store
 * their id and name in the locale config. Each of the five paid levels opens only when its own
 * static purchase flag on FenviVikApp is set, otherwise a purchase page. The cart shows an
 * "already purchased" alert instead of the purchase page only for the full pack or removed ads.
 * All of these flags are static, so they are cleared before and after every test.
 */
package com.fenvivik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.fenvivik.AppManager;
import com.fenvivik.FenviVikApp;
import com.truth.or.dare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {
    /**
     * Index order matches NAMES. A level's id is its index plus one, and indexes 3 to 7 are the
     * paid levels.
     */
    private static final int[] LEVELS = {R.id.easyLevelTXT, R.id.hardLevelTXT, R.id.dirtyLevelTXT, R.id.crazyLevelTXT,
            R.id.softLevelTXT, R.id.sexyLevelTXT, R.id.sloppyLevelTXT, R.id.extremeLevelTXT};
    private static final String[] NAMES = {"Easy", "Hard", "Dirty", "Crazy", "Soft", "Sexy", "Sloppy", "Extreme"};

    @Before
    @After
    public void resetFlags() {
        // Clears the five per-level purchase flags at once.
        setPaidFlags(-1);
        FenviVikApp.premiumUser = FenviVikApp.rated = FenviVikApp.notificationsEnabled = FenviVikApp.adsRemoved = false;
        AppManager.getLocaleConfig().setLevelId(null);
        AppManager.getLocaleConfig().setLevelName(null);
    }

    /** Sets only the purchase flag of paid level {@code index} (0 = Crazy ... 4 = Extreme); -1 clears all. */
    private static void setPaidFlags(int index) {
        // The paid levels Crazy, Hard-to-reach Soft and on read these five fields in this order,
        // so only the field at the given index is set true.
        FenviVikApp.tutorialShown = index == 0;
        FenviVikApp.soundEnabled = index == 1;
        FenviVikApp.vibrationEnabled = index == 2;
        FenviVikApp.firstLaunch = index == 3;
        FenviVikApp.musicEnabled = index == 4;
    }

    /** Taps the view and gives the simple name of the screen it starts, or null. */
    static String opens(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Strips the package: "com.fenvivik.activity.GamePlayActivity" becomes "GamePlayActivity".
        // Each call takes the next started intent, so a tap that starts nothing gives null.
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void levelsOpenTheGameOrTheirPurchasePageAndCustomCardsAndCart() {
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertEquals("GamePlayActivity", opens(levels, R.id.easyLevelTXT));
        // The free level stores its id and name before the game opens.
        assertEquals("1", AppManager.getLocaleConfig().getLevelId());
        assertEquals("Easy", AppManager.getLocaleConfig().getLevelName());

        assertEquals("AllLevelPurchaseTwoActivity", opens(levels, R.id.crazyLevelTXT));
        // With this stored page value set to 1, a locked level opens purchase page three instead
        // of page two.
        FenviVikApp.getInstance().getPrefsStore().setInt("HotlevelStorePage", 1);
        assertEquals("AllLevelPurchaseThreeActivity", opens(levels, R.id.crazyLevelTXT));
        // A locked tap leaves the level id unchanged, so it is still Easy's "1".
        assertEquals("1", AppManager.getLocaleConfig().getLevelId());
        // Crazy's purchase flag, so the next tap goes into the game.
        FenviVikApp.tutorialShown = true;
        assertEquals("GamePlayActivity", opens(levels, R.id.crazyLevelTXT));
        assertEquals("Crazy", AppManager.getLocaleConfig().getLevelName());

        assertEquals("CustomCardPlayActivity", opens(levels, R.id.customCardsTXT));
        assertEquals("AllLevelPurchaseThreeActivity", opens(levels, R.id.cartIMG));
    }

    @Test
    public void eachPaidLevelUnlocksWithItsOwnFlagOnly() {
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        for (int flag = -1; flag < 5; flag++) {
            setPaidFlags(flag);
            for (int level = 0; level < LEVELS.length; level++) {
                // For example, with flag 2 only Sexy (index 5) opens among the paid levels, while
                // Crazy (index 3) gets the purchase page.
                boolean open = level < 3 || level - 3 == flag;
                String message = NAMES[level] + " with flag " + flag;
                assertEquals(message, open ? "GamePlayActivity" : "AllLevelPurchaseTwoActivity", opens(levels, LEVELS[level]));
                if (open) {
                    assertEquals(message, String.valueOf(level + 1), AppManager.getLocaleConfig().getLevelId());
                    assertEquals(message, NAMES[level], AppManager.getLocaleConfig().getLevelName());
                }
            }
        }
    }

    @Test
    public void cartOnLevelAndHelpScreensSaysPurchasedOnlyForTheFullPackOrAdsRemoved() {
        // premiumUser, rated, notificationsEnabled, adsRemoved, already purchased
        boolean[][] cases = {{false, false, false, false, false}, {true, true, true, false, true},
                {false, false, false, true, true}, {true, true, false, false, false}, {true, false, true, false, false}};
        // Both screens must treat the cart the same way.
        for (Class<? extends Activity> screenClass : new Class[]{LevelActivity.class, HelpActivity.class}) {
            for (boolean[] c : cases) {
                FenviVikApp.premiumUser = c[0];
                FenviVikApp.rated = c[1];
                FenviVikApp.notificationsEnabled = c[2];
                FenviVikApp.adsRemoved = c[3];
                Activity screen = Robolectric.buildActivity(screenClass).setup().get();
                String started = opens(screen, R.id.cartIMG);
                // The latest alert may come from an earlier case, after it was dismissed below, so
                // the else branch accepts a non-showing one.
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                // Purchased only when premiumUser, rated and notificationsEnabled are all true, or
                // when adsRemoved is set. Leaving out either rated or notificationsEnabled still
                // opens the purchase page.
                if (c[4]) {
                    assertNull(started);
                    assertTrue(alert.isShowing());
                    assertEquals("You Already Purchased Simple Pack.", shadowOf(alert).getMessage().toString());
                    alert.dismiss();
                } else {
                    assertEquals(screenClass.getSimpleName(), "AllLevelPurchaseThreeActivity", started);
                    assertTrue(alert == null || !alert.isShowing());
                }
            }
        }
    }
}
