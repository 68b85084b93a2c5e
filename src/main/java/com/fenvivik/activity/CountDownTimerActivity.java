/*
 * A single-level sales page. onCreate reads the level from the Category preference, shows that
 * level's name and stored price, starts a countdown and begins billing setup. Tapping buy launches
 * the Play purchase flow for the SKU that bindOffer chose. A purchase that is already owned sets
 * the level's FenviVikApp flag and returns to LevelActivity. When the countdown ends, the page may
 * show an interstitial and then closes. onDestroy cancels the timer and unbinds billing.
 */
package com.fenvivik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.truth.or.dare.R;
import com.fenvivik.MainActivity;
import com.fenvivik.FenviVikApp;
import com.fenvivik.billing.BillingHelper;
import com.fenvivik.billing.BillingResult;
import com.fenvivik.billing.Purchase;
import com.fenvivik.util.PreferenceHelper;

/**
 * A timed offer for the one level stored in the "Category" preference; the page closes when the
 * countdown ends.
 */
public class CountDownTimerActivity extends MainActivity implements View.OnClickListener {

    static final String TAG = "TruthAndDare";
    /**
     * At 60000 ms the offer lasts one minute and ticks once a second.
     */
    static final long OFFER_DURATION_MS = 60000;

    TextView levelName, levelPrice, countDownText;
    TextView buyButton;
    private PreferenceHelper prefs;
    BillingHelper billingHelper;
    CountDownTimer countDownTimer;
    String category;
    /**
     * Stays empty if Category matches none of the five cases; the name and price are then left
     * unset as well.
     */
    String pendingSku = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down_timer);
        levelName = (TextView) findViewById(R.id.levelNameTXT);
        levelPrice = (TextView) findViewById(R.id.levelPriceTXT);
        countDownText = (TextView) findViewById(R.id.countDownTXT);
        buyButton = (TextView) findViewById(R.id.buyButtonTXT);
        buyButton.setOnClickListener(this);
        prefs = FenviVikApp.getInstance().getPrefsStore();
        category = prefs.getString("Category");
        // Must run after the views are found, because setOffer writes into them.
        bindOffer();
        startCountDown();
        Log.v(TAG, "Creating IAB helper.");
        billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup is asynchronous. Until onSetupFinished reports success, setupDone stays false and
        // a tap on buy shows the sign-in alert instead.
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.v(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                }
            }
        });
    }

    /**
     * Shows the level's name and price and picks its SKU, as the purchase pages name them.
     */
    private void bindOffer() {
        // The case labels are the same strings unlockLevel switches on, so the level offered here
        // is the one that gets unlocked.
        switch (category) {
            case "Crazy":
                setOffer(R.string.crazy, "crazy_price", "sku.tnd.crazy");
                break;
            case "Soft":
                setOffer(R.string.soft, "soft_price", "sku.tnd.soft");
                break;
            case "Sexy":
                setOffer(R.string.sexy, "sexy_price", "sku.tnd.sexy");
                break;
            case "Extreme":
                setOffer(R.string.extreme, "extreme_hot_price", "sku.tnd.extremelyhot");
                break;
            case "Sloppy":
                setOffer(R.string.sloppy, "sloppy_level_price", "sku.tnd.sloppy");
                break;
        }
    }

    private void setOffer(int nameRes, String priceKey, String sku) {
        levelName.setText(nameRes);
        levelPrice.setText(prefs.getString(priceKey));
        pendingSku = sku;
    }

    private void startCountDown() {
        // The timer ticks every 1000 ms, and onFinish fires after 60000 ms unless onDestroy
        // cancels it first.
        countDownTimer = new CountDownTimer(OFFER_DURATION_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds. For example, 59001 ms shows 60
                // and 1 ms shows 1. Only onFinish writes the final 0.
                countDownText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                countDownText.setText("0");
                // An ended offer closes the page even when nothing was bought. An ad shows only if
                // one has loaded.
                checkSalesAd();
                finish();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buyButtonTXT) {
            launchPurchase();
        }
    }

    private void launchPurchase() {
        Log.v(TAG, "Launching purchase flow for " + pendingSku);
        // setupDone is true only after isBillingSupported answered 0.
        if (billingHelper != null && billingHelper.setupDone) {
            try {
                // Clears any stale in-progress flag first, so an earlier flow that never reported
                // back cannot block this launch with IabException.
                billingHelper.flagEndAsync();
                // 10001 is the request code that onActivityResult matches; the empty string goes
                // out as the developer payload.
                billingHelper.launchPurchaseFlow(this, pendingSku, 10001, purchaseListener, "");
            } catch (BillingHelper.IabException ex) {
                showError("Error launching purchase flow. Another async operation in progress.");
            }
        } else {
            showAlert("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");
        }
    }

    /**
     * BillingHelper calls this only when it could not start the buy intent. It passes a Purchase
     * built from the SKU and payload it was given.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.v(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // Any exception while unlocking or showing an alert is only printed, which leaves the
            // page open.
            try {
                if (billingHelper != null) {
                    // A failure with response 7 still unlocks the level. Any other failure ends
                    // here and nothing is shown.
                    if (result.isFailure()) {
                        // response 7: the item is already owned
                        if (result.getResponse() == 7) {
                            unlockLevel();
                        }
                    } else if (!verifyPurchase(purchase)) {
                        showError("Error purchasing. Authenticity verification failed.");
                    } else {
                        Log.v(TAG, "Purchase successful.");
                        unlockLevel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    boolean verifyPurchase(Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper != null && requestCode == 10001 && resultCode == RESULT_OK) {
            if (billingHelper.setupDone) {
                try {
                    billingHelper.flagEndAsync();
                    billingHelper.launchPurchaseFlow(this, pendingSku, 10001, purchaseListener, "");
                } catch (BillingHelper.IabException ex) {
                    ex.printStackTrace();
                }
            } else {
                showAlert("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");
            }
        }
    }

    /**
     * Sets the bought level's flag and returns to the levels.
     */
    private void unlockLevel() {
        // Each case sets the flag that LevelActivity.isUnlocked reads for that level; for example,
        // Crazy sets tutorialShown.
        switch (category) {
            case "Crazy":
                FenviVikApp.tutorialShown = true;
                break;
            case "Soft":
                FenviVikApp.soundEnabled = true;
                break;
            case "Sexy":
                FenviVikApp.vibrationEnabled = true;
                break;
            case "Extreme":
                FenviVikApp.musicEnabled = true;
                break;
            case "Sloppy":
                FenviVikApp.firstLaunch = true;
                break;
        }
        Intent intent = new Intent(this, LevelActivity.class);
        // CLEAR_TOP returns to an existing LevelActivity by closing the screens above it, rather
        // than stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    void showError(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        showAlert("Error: " + message);
    }

    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.v(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from showing an ad or calling finish after the page
        // is gone.
        countDownTimer.cancel();
        try {
            Log.d(TAG, "Destroying helper.");
            if (billingHelper != null) {
                // Nulling the field makes the purchase listener and onActivityResult skip their
                // work afterwards.
                billingHelper.dispose();
                billingHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
