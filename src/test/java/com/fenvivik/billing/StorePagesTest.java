package com.fenvivik.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.fenvivik.FenviVikApp;
import com.fenvivik.activity.AllLevelPurchaseThreeActivity;
import com.fenvivik.activity.AllLevelPurchaseTwoActivity;
import com.fenvivik.activity.CountDownTimerActivity;
import com.fenvivik.activity.DailogUpgrade;
import com.fenvivik.activity.DailogUpgradeTwo;
import com.fenvivik.activity.DialogStorePageOneCC;
import com.fenvivik.activity.DialogUpgradeCustomCard;
import com.fenvivik.activity.LevelActivity;
import com.truth.or.dare.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StorePagesTest {

    /**
     * The flags that buying all levels sets, separated by single spaces, because flags() splits
     * them on one space.
     */
    private static final String ALL_LEVELS = "purchased musicEnabled vibrationEnabled soundEnabled tutorialShown firstLaunch";

    /** page, buy view, SKU it buys, flags an owned SKU sets; the first six rows name each page once, the rest are other SKUs. */
    private static final Object[][] BUYS = {
            {AllLevelPurchaseTwoActivity.class, R.id.BuyAllContainerLL, "sku.tnd.buyalllevels", ALL_LEVELS},
            {AllLevelPurchaseThreeActivity.class, R.id.extremelyHotContainerLL, "sku.tnd.extremelyhot", "musicEnabled"},
            {DailogUpgrade.class, R.id.txt_Price_adult, "sku.tnd.extremelevel", "notificationsEnabled"},
            {DailogUpgradeTwo.class, R.id.txt_Price_adult, "sku.tnd.extremelevel", "notificationsEnabled"},
            {DialogStorePageOneCC.class, R.id.btn_card_custom_price, "sku.tnd.customcards", "rated"},
            {DialogUpgradeCustomCard.class, R.id.PurchaseCustomCardLL, "sku.tnd.customcards", "rated"},
            {AllLevelPurchaseThreeActivity.class, R.id.BuyAllContainerLL, "sku.tnd.buyalllevels", ALL_LEVELS},
            {DialogStorePageOneCC.class, R.id.btn_pro_price, "sku.tnd.gopro", "adsRemoved"},
            {DialogUpgradeCustomCard.class, R.id.PurchaseCustomLL, "sku.tnd.gopro", "adsRemoved"},
    };
    /**
     * Loops that visit each page once stop at this index, so the first six rows of BUYS must stay
     * six distinct pages. Rows from index six on are only used by the owned-SKU test.
     */
    private static final int PAGES = 6;

    /**
     * Runs both before and after each test, so flags or owned SKUs left by one test never reach
     * the next one.
     */
    @Before
    @After
    public void resetState() throws Exception {
        StandInBillingService.reset();
        // Clears every public boolean field through reflection with a null target. This only works
        // while those fields are static, because an instance field would throw here.
        for (Field flag : FenviVikApp.class.getFields()) {
            if (flag.getType() == boolean.class) {
                flag.setBoolean(null, false);
            }
        }
    }

    private static void bindStandIn() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()),
                new StandInBillingService().onBind(bind));
    }

    private static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no dialog was shown. A dialog that has no message gives the text "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static Activity tap(Class<? extends Activity> page, int viewId) {
        // setup() takes the page through create, start and resume, so the page's billing setup has
        // already run before the click.
        Activity activity = Robolectric.buildActivity(page).setup().get();
        activity.findViewById(viewId).performClick();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> page(Object[] row) {
        // Column 0 of a BUYS row always holds an Activity class, so the unchecked cast holds for
        // every row.
        return (Class<? extends Activity>) row[0];
    }

    /** The FenviVikApp flags that are set. */
    private static Set<String> setFlags() {
        // A TreeSet sorts the names, so the comparison with flags() does not depend on the order
        // reflection lists the fields in.
        Set<String> set = new TreeSet<>();
        try {
            for (Field flag : FenviVikApp.class.getFields()) {
                if (flag.getType() == boolean.class && flag.getBoolean(null)) {
                    set.add(flag.getName());
                }
            }
        } catch (IllegalAccessException e) {
            // Rethrown as an AssertionError so the helper can be called without a throws clause.
            throw new AssertionError(e);
        }
        return set;
    }

    private static Set<String> flags(String names) {
        // For example, "purchased musicEnabled" gives {musicEnabled, purchased}, and a repeated
        // name counts once.
        return new TreeSet<>(Arrays.asList(names.split(" ")));
    }

    private static void assertReturnsToLevels(Activity page) {
        Intent next = shadowOf(page).getNextStartedActivity();
        // Uses the page name as the failure message. If nothing was started, next is null and the
        // test fails with a NullPointerException instead of an assertion message.
        assertEquals(page.getClass().getSimpleName(), LevelActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutBillingServiceEveryPageShowsItsSetupError() {
        // The bound is inclusive. The extra pass, where i equals PAGES, checks
        // CountDownTimerActivity, which has no BUYS row.
        for (int i = 0; i <= PAGES; i++) {
            Class<? extends Activity> page = i < PAGES ? page(BUYS[i]) : CountDownTimerActivity.class;
            // Clears the previous page's dialog, so latestAlert can only return this page's alert.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(page).setup();
            String alert = latestAlert();
            assertTrue(page.getSimpleName() + ": " + alert, alert != null && alert.contains("Problem setting up in-app billing"));
        }
    }

    @Test
    public void unpaidBuyIsRefusedOnEveryPageAndItsCloseButtonLeaves() {
        bindStandIn();
        for (int i = 0; i < PAGES; i++) {
            // The view id is stored as a boxed Integer in the Object table and is unboxed here.
            Activity page = tap(page(BUYS[i]), (Integer) BUYS[i][1]);
            String name = page.getClass().getSimpleName();
            // Nothing is owned, so the buy is refused without any sign: no alert, no flag set, no
            // navigation, and the page stays open.
            assertNull(name, latestAlert());
            assertTrue(name, setFlags().isEmpty());
            assertNull(name, shadowOf(page).getNextStartedActivity());
            assertFalse(name, page.isFinishing());
            if (page.findViewById(R.id.closeContainerLL) != null) {
                // the level pages close through checkSalesAd, whose ad stand-in never has an ad loaded
                page.findViewById(R.id.closeContainerLL).performClick();
                assertNull(name, shadowOf(page).getNextStartedActivity());
                assertTrue(name, page.isFinishing());
            } else {
                page.findViewById(R.id.closeIMG).performClick();
                assertReturnsToLevels(page);
            }
        }
    }

    @Test
    public void ownedSkuSetsThePageFlagsAndReturnsToTheLevels() throws Exception {
        bindStandIn();
        for (Object[] row : BUYS) {
            // Needed because rows share SKUs and flags. Without it, the second buyalllevels row
            // would start with the first row's flags already set.
            resetState();
            StandInBillingService.markOwned((String) row[2]);
            Activity page = tap(page(row), (Integer) row[1]);
            // For example, the buyalllevels row expects exactly the six ALL_LEVELS flags, and any
            // extra or missing flag fails with the page and SKU in the message.
            assertEquals(page(row).getSimpleName() + " " + row[2], flags((String) row[3]), setFlags());
            assertReturnsToLevels(page);
        }
    }

    @Test
    public void boughtItemsShowPurchasedAndBuyNothingAgain() throws Exception {
        bindStandIn();
        // Columns are page, flag already set, price text view, view to tap, and SKU. For
        // DailogUpgradeTwo the price view is also the buy view.
        Object[][] bought = {
                {AllLevelPurchaseThreeActivity.class, "firstLaunch", R.id.txt_Price_Sloppy, R.id.SloppyContainerLL, "sku.tnd.sloppy"},
                {AllLevelPurchaseTwoActivity.class, "purchased", R.id.txt_Price_buyAll, R.id.BuyAllContainerLL, "sku.tnd.buyalllevels"},
                {DailogUpgradeTwo.class, "notificationsEnabled", R.id.txt_Price_adult, R.id.txt_Price_adult, "sku.tnd.extremelevel"},
        };
        String purchased = RuntimeEnvironment.getApplication().getString(R.string.purchase_lbl);
        for (Object[] row : bought) {
            // Sets the page's flag and marks the SKU owned before the page is built, so the page
            // starts in its bought state.
            FenviVikApp.class.getField((String) row[1]).setBoolean(null, true);
            StandInBillingService.markOwned((String) row[4]);
            Activity page = Robolectric.buildActivity(page(row)).setup().get();
            // A bought item shows the purchase_lbl text in place of its price.
            assertEquals(page(row).getSimpleName(), purchased, ((TextView) page.findViewById((Integer) row[2])).getText().toString());
            page.findViewById((Integer) row[3]).performClick();
            // Tapping a bought item starts nothing and leaves the page open.
            assertNull(page(row).getSimpleName(), shadowOf(page).getNextStartedActivity());
            assertFalse(page.isFinishing());
        }
    }

    @Test
    public void levelTapOpensTheCountdownOfferThatBuysTheLevelOrClosesAtZero() {
        // The offer page reads the level price from this preference key.
        FenviVikApp.getInstance().getPrefsStore().setString("sloppy_level_price", "$0.99");
        bindStandIn();
        // Tapping Sloppy on this page opens the countdown offer instead of buying, so firstLaunch
        // stays false.
        Activity levels = tap(AllLevelPurchaseTwoActivity.class, R.id.sloppyContainerLL);
        Intent offerIntent = shadowOf(levels).getNextStartedActivity();
        assertEquals(CountDownTimerActivity.class.getName(), offerIntent.getComponent().getClassName());
        assertFalse(FenviVikApp.firstLaunch);

        // Built with the started intent, so the offer gets the level passed by the levels page.
        Activity offer = Robolectric.buildActivity(CountDownTimerActivity.class, offerIntent).setup().get();
        assertEquals("Sloppy", ((TextView) offer.findViewById(R.id.levelNameTXT)).getText().toString());
        assertEquals("$0.99", ((TextView) offer.findViewById(R.id.levelPriceTXT)).getText().toString());
        // Still open after 59 s of looper time but finishing after 61 s. The countdown therefore
        // ends between those two points, and when it does, the offer closes without starting any
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(offer.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(offer.isFinishing());
        assertNull(shadowOf(offer).getNextStartedActivity());

        // A new offer built from the same intent starts a new countdown.
        offer = Robolectric.buildActivity(CountDownTimerActivity.class, offerIntent).setup().get();
        // The first tap comes before the SKU is owned, so it is refused and the offer stays open.
        offer.findViewById(R.id.buyButtonTXT).performClick();
        assertFalse(FenviVikApp.firstLaunch);
        assertFalse(offer.isFinishing());
        StandInBillingService.markOwned("sku.tnd.sloppy");
        offer.findViewById(R.id.buyButtonTXT).performClick();
        // Owning sku.tnd.sloppy sets only firstLaunch, the same flag the bought-items table pairs
        // with that SKU.
        assertEquals(flags("firstLaunch"), setFlags());
        assertReturnsToLevels(offer);
    }

}
