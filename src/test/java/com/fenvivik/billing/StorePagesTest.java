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

import com.android.vending.billing.StandInBillingService;
import com.fenvivik.FenviVikApp;
import com.fenvivik.activity.AllLevelPurchaseThreeActivity;
import com.fenvivik.activity.DialogUpgradeCustomCard;
import com.fenvivik.activity.LevelActivity;
import com.truth.or.dare.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StorePagesTest {

    @Before
    public void setUp() {
        StandInBillingService.reset();
        FenviVikApp.firstLaunch = false;
        FenviVikApp.musicEnabled = false;
        FenviVikApp.rated = false;
    }

    private static void bindStandIn() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()),
                new StandInBillingService().onBind(bind));
    }

    private static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static Activity tap(Class<? extends Activity> page, int viewId) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        activity.findViewById(viewId).performClick();
        return activity;
    }

    @Test
    public void withoutBillingServiceThePageShowsItsSetupError() {
        Robolectric.buildActivity(AllLevelPurchaseThreeActivity.class).setup();
        assertTrue(latestAlert().contains("Problem setting up in-app billing"));
    }

    @Test
    public void unpaidBuyIsRefusedAndUnlocksNothing() {
        bindStandIn();
        Activity page = tap(AllLevelPurchaseThreeActivity.class, R.id.SloppyContainerLL);
        assertNull(latestAlert());
        assertFalse(FenviVikApp.firstLaunch);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    @Test
    public void ownedSkuSetsThePageFlagAndReturnsToTheLevels() {
        bindStandIn();
        StandInBillingService.markOwned("sku.tnd.extremelyhot");
        StandInBillingService.markOwned("sku.tnd.customcards");
        assertReturnsToLevels(tap(AllLevelPurchaseThreeActivity.class, R.id.extremelyHotContainerLL));
        assertTrue(FenviVikApp.musicEnabled);
        assertReturnsToLevels(tap(DialogUpgradeCustomCard.class, R.id.PurchaseCustomCardLL));
        assertTrue(FenviVikApp.rated);
    }

    private static void assertReturnsToLevels(Activity page) {
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
