/*
 * Runs the screen between turns. A tap on the shake container and a shake from the library
 * detector do the same thing: each increments two counters stored in PreferenceHelper under
 * "MultiplayCount" and "AdsCount", then opens the wheel, the purchase screen or an interstitial.
 * onCreate reads the premiumUser and adsRemoved flags on FenviVikApp to decide whether the banner
 * shows and whether an interstitial is loaded, and both turn handlers repeat that check before
 * calling showInterstitial. The library detector is created in onCreate, started in onResume,
 * stopped in onStop and destroyed in onDestroy.
 */
package com.fenvivik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.truth.or.dare.R;
import com.fenvivik.FenviVikApp;
import com.fenvivik.listener.AccelerationListener;
import com.fenvivik.sensor.ShakeDetector;
import com.fenvivik.util.DebugLog;
import com.fenvivik.util.PreferenceHelper;
import com.fenvivik.util.QuestionState;

/**
 * Screen shown between turns. Each tap on the shake container, and the shake callback, advance two
 * stored counters and then open the wheel, the purchase screen or an interstitial.
 */
public class MultiPlayerGamePlayActivity extends com.fenvivik.MainActivity implements View.OnClickListener {


    ImageView backButton, cartButton;
    /**
     * Both callbacks are empty, so the in-package ShakeDetector that onResume starts with this
     * listener changes no counter; only the library detector's OnShake does.
     */
    AccelerationListener shakeListener;
    LinearLayout shakeContainer, adsContainer;
    InterstitialAd interstitialAd;
    private PreferenceHelper prefs;
    /**
     * Working copies of the stored counters. Each handler rereads them from prefs before changing
     * them, so the stored values, not these fields, carry the count from turn to turn and across
     * new instances of this screen.
     */
    int multiplayCount = 0, adsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_player_game_play);
        prefs = FenviVikApp.getInstance().getPrefsStore();

        shakeListener = new AccelerationListener() {
            @Override
            public void onShake(float force) {
            }

            @Override
            public void onAcceleration(float x, float y, float z) {
            }
        };

        // Binds the views, so it must run before setClickListeners and before adsContainer is
        // used below.
        bindViews();
        setClickListeners();
        // The banner container is hidden when either adsRemoved or premiumUser is set, and is
        // shown only when both are false.
        if (FenviVikApp.adsRemoved) {
            adsContainer.setVisibility(View.GONE);
        } else if (FenviVikApp.premiumUser) {
            adsContainer.setVisibility(View.GONE);
        } else {
            adsContainer.setVisibility(View.VISIBLE);
        }

        // The interstitial is skipped only when both flags are set. With just one flag set it is
        // still loaded, even though the banner is hidden.
        if (FenviVikApp.adsRemoved && FenviVikApp.premiumUser) {
            interstitialAd = null;
        } else {
            loadInterstitialAd();
        }

        // The native ad is added to adsContainer and requested whatever the container's
        // visibility, so a hidden container only keeps it off screen.
        NativeExpressAdView mAdView = new NativeExpressAdView(MultiPlayerGamePlayActivity.this);
        mAdView.setAdSize(new AdSize(280, 132));
        mAdView.setAdUnitId(QuestionState.bannerAdUnitId);

        adsContainer.addView(mAdView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);

        com.github.tbouron.shakedetector.library.ShakeDetector.create(this, new com.github.tbouron.shakedetector.library.ShakeDetector.OnShakeListener() {
            @Override
            public void OnShake() {

                // Both counters are read, incremented and written back before any branch runs. On
                // the purchase and interstitial paths the other counter's increment is then
                // undone, so only the counter that fired resets. From stored 0 and 0, turns go 1,1
                // wheel; 2,2 wheel; then multiplay reaches 3, resets to 0, and ads drops back to 2
                // for the purchase screen (or the wheel if adsRemoved); 1,3 wheel; 2,4 wheel; 0,4
                // purchase; then 1,5 resets ads to 0 and multiplay back to 0 for the interstitial.
                // MultiplayCount == 3 is tested first, so it wins when both would fire.
                multiplayCount = prefs.getInt("MultiplayCount");
                multiplayCount = multiplayCount + 1;

                adsCount = prefs.getInt("AdsCount");
                adsCount = adsCount + 1;


                prefs.setInt("MultiplayCount", multiplayCount);
                prefs.setInt("AdsCount", adsCount);


                Log.d("count multiplay", String.valueOf(multiplayCount));
                Log.d("count Ads", String.valueOf(adsCount));

                if (multiplayCount == 3) {
                    multiplayCount = 0;
                    prefs.setInt("MultiplayCount", multiplayCount);

                    adsCount = prefs.getInt("AdsCount");
                    adsCount = adsCount - 1;
                    prefs.setInt("AdsCount", adsCount);

                    Log.d("count reset", String.valueOf(multiplayCount));


                    if (FenviVikApp.adsRemoved) {
                        openWheel();
                    } else {
                        openPurchase();
                    }
                } else {
                    // This branch runs only when multiplayCount is not 3. A count of 5 resets the
                    // ad counter and takes back the increment just made to MultiplayCount, so this
                    // turn does not count towards the purchase prompt.
                    if (adsCount == 5) {
                        adsCount = 0;

                        Log.d("Ad_Counter reset", String.valueOf(adsCount));
                        prefs.setInt("AdsCount", adsCount);

                        multiplayCount = prefs.getInt("MultiplayCount");
                        multiplayCount = multiplayCount - 1;
                        prefs.setInt("MultiplayCount", multiplayCount);

                        // This matches the condition in onCreate, so interstitialAd is non-null
                        // here as long as both flags are unchanged since onCreate.
                        if (FenviVikApp.adsRemoved && FenviVikApp.premiumUser) {
                            openWheel();
                        } else {
                            showInterstitial();
                        }

                    } else {
                        openWheel();
                    }
                }
            }
        });

    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.backIMG);
        shakeContainer = (LinearLayout) findViewById(R.id.shakeContainerLL);
        adsContainer = (LinearLayout) findViewById(R.id.LL_Ads);
        cartButton = (ImageView) findViewById(R.id.cartIMG);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        shakeContainer.setOnClickListener(this);
        cartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIMG:
                finish();
                break;
            case R.id.shakeContainerLL:
                // Every third turn opens the purchase screen, every fifth shows an interstitial
                multiplayCount = prefs.getInt("MultiplayCount");
                multiplayCount = multiplayCount + 1;

                adsCount = prefs.getInt("AdsCount");
                adsCount = adsCount + 1;


                prefs.setInt("MultiplayCount", multiplayCount);
                prefs.setInt("AdsCount", adsCount);


                Log.d("count multiplay", String.valueOf(multiplayCount));
                Log.d("count Ads", String.valueOf(adsCount));

                // Same counter rules as the shake callback in onCreate; see the worked numbers
                // there.
                if (multiplayCount == 3) {
                    multiplayCount = 0;
                    prefs.setInt("MultiplayCount", multiplayCount);

                    adsCount = prefs.getInt("AdsCount");
                    adsCount = adsCount - 1;
                    prefs.setInt("AdsCount", adsCount);

                    Log.d("count reset", String.valueOf(multiplayCount));


                    if (FenviVikApp.adsRemoved) {
                        openWheel();
                    } else {
                        openPurchase();
                    }
                } else {
                    if (adsCount == 5) {
                        adsCount = 0;

                        Log.d("Ad_Counter reset", String.valueOf(adsCount));
                        prefs.setInt("AdsCount", adsCount);

                        multiplayCount = prefs.getInt("MultiplayCount");
                        multiplayCount = multiplayCount - 1;
                        prefs.setInt("MultiplayCount", multiplayCount);

                        // This is the same flag check as in onCreate, which keeps interstitialAd
                        // non-null on the showInterstitial path.
                        if (FenviVikApp.adsRemoved && FenviVikApp.premiumUser) {
                            openWheel();
                        } else {
                            showInterstitial();
                        }

                    } else {
                        openWheel();
                    }
                }
                break;

            case R.id.cartIMG:
                // The alert shows when premiumUser, rated and notificationsEnabled are all set, or
                // when adsRemoved is set. Otherwise the purchase screen opens with this screen
                // still underneath it.
                if (FenviVikApp.premiumUser && FenviVikApp.rated && FenviVikApp.notificationsEnabled) {
                    showAlert("You Already Purchased Simple Pack.");
                } else {
                    if (FenviVikApp.adsRemoved) {
                        showAlert("You Already Purchased Simple Pack.");
                    } else {
                        openPurchaseFromCart();
                    }
                }
                break;

        }
    }

    private void loadInterstitialAd() {
        // Each call replaces interstitialAd with a new instance, so showInterstitial only ever
        // checks the most recently requested ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(QuestionState.interstitialAdUnitId);


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        interstitialAd.loadAd(adRequest);

        // Each onAdClosed() callback requests a fresh interstitial and replaces interstitialAd.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
    }

    private void showInterstitial() {
        // Nothing is shown unless isLoaded() returns true, and the turn then ends on this screen.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The library detector is restarted here because onStop stops it. The in-package detector
        // starts only if its availability check passes, and onPause stops it again.
        com.github.tbouron.shakedetector.library.ShakeDetector.start();
        if (ShakeDetector.isSensorAvailable(MultiPlayerGamePlayActivity.this)) {
            ShakeDetector.start(shakeListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ShakeDetector.isListening()) {
            ShakeDetector.stop();
        }
    }

    private void openWheel() {
        Intent selectNumberIntent = new Intent(MultiPlayerGamePlayActivity.this, MultiPlayerWheelActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing wheel activity in the task to the front by
        // closing those above it. finish() then removes this screen, whereas openPurchase leaves
        // it on the back stack.
        selectNumberIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(selectNumberIntent);
        finish();
    }

    private void openPurchase() {
        Intent intent = new Intent(MultiPlayerGamePlayActivity.this, AllLevelPurchaseThreeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.github.tbouron.shakedetector.library.ShakeDetector.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.github.tbouron.shakedetector.library.ShakeDetector.destroy();
    }

    private void openPurchaseFromCart() {
        Intent intent = new Intent(this, AllLevelPurchaseThreeActivity.class);
        startActivity(intent);
    }

    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener on the neutral button means the OK tap only dismisses the dialog.
        bld.setNeutralButton("OK", null);
        DebugLog.debugLog("Showing alert dialog: " + message);
        bld.create().show();
    }

}
