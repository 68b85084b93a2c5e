/*
 * Checks the help screen with Robolectric: by default its adsView frame holds one
 * NativeExpressAdView, the cart opens AllLevelPurchaseThreeActivity and back finishes the screen.
 * With adsRemoved set the frame stays empty, and for a premium user it is also GONE.
 */
package com.fenvivik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.fenvivik.FenviVikApp;
import com.google.android.gms.ads.NativeExpressAdView;
import com.truth.or.dare.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

    @After
    public void resetFlags() {
        // These flags are static, so they outlive the test and would leak into later tests unless
        // cleared here.
        FenviVikApp.adsRemoved = FenviVikApp.premiumUser = false;
    }

    /**
     * Builds a new screen on each call, so it sees the flags as they are set just before the call.
     */
    private static FrameLayout adFrame() {
        return Robolectric.buildActivity(HelpActivity.class).setup().get().findViewById(R.id.adsView);
    }

    @Test
    public void helpShowsTheBannerUnlessPurchasedAndItsCartAndBackWork() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        FrameLayout ads = help.findViewById(R.id.adsView);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof NativeExpressAdView);
        assertEquals("AllLevelPurchaseThreeActivity", LevelScreenTest.opens(help, R.id.cartIMG));
        help.findViewById(R.id.backIMG).performClick();
        assertTrue(help.isFinishing());

        FenviVikApp.adsRemoved = true;
        assertEquals(0, adFrame().getChildCount());
        FenviVikApp.adsRemoved = false;
        FenviVikApp.premiumUser = true;
        FrameLayout hidden = adFrame();
        assertEquals(0, hidden.getChildCount());
        assertEquals(View.GONE, hidden.getVisibility());
    }
}
