/*
 * The base activity every screen extends for ads. onCreate starts loading an interstitial unless
 * adsRemoved is set, and getBannerView returns a banner that is already loading. checkShareAd and
 * checkSalesAd both lead to one guarded show. The interstitial field belongs to each activity
 * instance, so each screen loads its own ad.
 */
package com.fenvivik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenvivik.config.AppConfig;
import com.fenvivik.util.QuestionState;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Base of every screen: the banner view, the interstitial shown after sharing or leaving a sales
 * page, and closing the app.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The remote config; null until it is set.
     */
    public static AppConfig adsSettings;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!FenviVikApp.adsRemoved) {
            loadInterstitialAd();
        }
    }

    /**
     * Loads an interstitial, and a new one each time the shown one is closed.
     */
    private void loadInterstitialAd() {
        // Replaces the field with a new ad object. onAdClosed calls this method again, so after
        // each close a new ad starts loading for the next show.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(QuestionState.interstitialAdUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
    }

    /**
     * A loading banner for the screen's ad frame.
     */
    public View getBannerView() {
        NativeExpressAdView adView = new NativeExpressAdView(this);
        // The size is 320 by 50 dp; the caller places the returned view in its own ad frame.
        adView.setAdSize(new AdSize(320, 50));
        adView.setAdUnitId(QuestionState.bannerAdUnitId);
        adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
        return adView;
    }

    public void exitApp() {
        // Finishes this activity and every activity below it in the task.
        finishAffinity();
    }

    /**
     * Called when the share chooser returns.
     */
    public void checkShareAd() {
        showInterstitialAd();
    }

    /**
     * Called when a sales page closes.
     */
    public void checkSalesAd() {
        showInterstitialAd();
    }

    private void showInterstitialAd() {
        // The ad shows only when ads are not removed and an ad has finished loading. Otherwise the
        // call does nothing, so callers need no checks of their own.
        if (!FenviVikApp.adsRemoved && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
