/*
 * Offers the extreme-level purchase. onCreate first sends the user straight to LevelActivity when
 * FenviVikApp.notificationsEnabled is already set, then starts BillingHelper setup. Only after
 * setup succeeds is a PurchaseReceiver registered for purchase-update broadcasts. Tapping the
 * price launches the purchase flow under request code 10001; on success, or on response 7 for that
 * sku, purchaseListener sets notificationsEnabled and returns to LevelActivity. onDestroy
 * unregisters the receiver and disposes the helper, then sets it to null so that later callbacks
 * do nothing.
 */
package com.fenvivik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.truth.or.dare.R;
import com.fenvivik.MainActivity;
import com.fenvivik.FenviVikApp;
import com.fenvivik.billing.BillingHelper;
import com.fenvivik.billing.BillingResult;
import com.fenvivik.billing.Purchase;
import com.fenvivik.billing.PurchaseReceiver;
import com.fenvivik.util.PreferenceHelper;

public class DailogUpgrade extends MainActivity implements
        View.OnClickListener, PurchaseReceiver.BroadcastListener {

    ImageView closeButton;
    TextView priceButton;
    TextView title1;
    TextView title2;
    TextView titleText;
    private PreferenceHelper prefs;
    //IAB
    BillingHelper billingHelper;
    /**
     * Set just before a launch so that purchaseListener and onActivityResult know which product is
     * in progress. It stays empty until the price is tapped.
     */
    String selectedSku = "";
    PurchaseReceiver purchaseReceiver;

    /**
     * Every branch needs a non-null billingHelper, so a result that arrives after onDestroy is
     * ignored. Any exception is printed and swallowed, and the screen stays open.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new
            BillingHelper.OnPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult result,
                                      Purchase purchase) {
                    Log.v("TruthAndDare", "Purchase finished: "
                            + result + ", purchase: " + purchase);

                    try {
                        if (billingHelper != null) {
                            if (result.isFailure()) {

                                // A failure with response 7 for the extreme-level sku is handled
                                // like a success. Any other failure is only logged and shows no
                                // alert.
                                if (result.getResponse() == 7 &&
                                        selectedSku.equals(
                                                "sku.tnd.extremelevel")){
                                    Log.v("TruthAndDare",
                                            "Purchase isExtreme Level");
                                    // showAppLovinAd and the price tap both read this flag. Once
                                    // it is set, later visits go straight to LevelActivity and no
                                    // second purchase can be launched from here.
                                    FenviVikApp.notificationsEnabled =
                                            true;
                                    returnToLevels();
                                }

                            } else if(!verifyPurchase(purchase)) {
                                showPurchaseError("Error purchasing. Authenticity verification failed.");
                            }  else {
                                Log.v("TruthAndDare",
                                        "Purchase successful.");

                                if (selectedSku.equals(
                                        "sku.tnd.extremelevel")){
                                    Log.v("TruthAndDare",
                                            "Purchase isExtreme Level");
                                    FenviVikApp.notificationsEnabled =
                                            true;
                                    returnToLevels();
                                }
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.dailog_storepage_one_dirty);
        prefs = FenviVikApp.getInstance().getPrefsStore();
        bindViews();
        // Must follow bindViews, because it writes to priceButton. When the flag is already set it
        // finishes this activity before billing setup starts.
        showAppLovinAd();
        bindClickListeners();

        Log.v("TruthAndDare", "Creating IAB helper.");
        billingHelper = new BillingHelper(this,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.enableDebugLogging(true);
        Log.v("TruthAndDare", "Starting setup.");

        // Setup finishes asynchronously. The receiver is registered only when setup succeeds and
        // the helper has not been disposed in the meantime.
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.v("TruthAndDare", "Setup finished.");
                if (!result.isSuccess()) {
                    showPurchaseError("Problem setting up in-app billing: " + result);
                } else if (billingHelper != null) {
                    purchaseReceiver = new PurchaseReceiver(DailogUpgrade.this);
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(purchaseReceiver, filter);
                }
            }
        });
    }

    private void showAppLovinAd() {
        if(FenviVikApp.notificationsEnabled) {
            priceButton.setText(R.string.purchase_lbl);
            priceButton.setTextColor(getResources().getColor(R.color.green));
            Intent myIntent = new Intent(this, LevelActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            finish();
        }
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.closeIMG);
        priceButton = (TextView) findViewById(R.id.txt_Price_adult);
        title1 = (TextView) findViewById(R.id.title1);
        title2 = (TextView) findViewById(R.id.title2);
        titleText = (TextView) findViewById(R.id.title);
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
        Typeface fontExtraBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
        // The price label comes from the value stored under "extreme_level_price".
        priceButton.setText(prefs.getString("extreme_level_price"));
        priceButton.setTypeface(fontBold);
        title1.setTypeface(fontExtraBold);
        titleText.setTypeface(fontExtraBold);
        title2.setTypeface(fontExtraBold);
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        priceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeIMG:
                // Closing returns to LevelActivity with CLEAR_TOP and NEW_TASK and finishes this
                // screen.
                Intent myIntent = new Intent(this, LevelActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                finish();
                break;
            case R.id.txt_Price_adult:
                // Price taps do nothing once the flag is set.
                if(!FenviVikApp.notificationsEnabled) {
                    selectedSku = "sku.tnd.extremelevel";
                    launchPurchase("sku.tnd.extremelevel");
                }
                break;
        }
    }

    private void launchPurchase(String sku) {
        String payload = "";
        Log.v("TruthAndDare", "Buy Extreme Level button clicked.");

        Log.v("TruthAndDare", "Launching purchase flow for Extreme Level.");
        // The flow launches only when the helper exists and setupDone is true; otherwise the user
        // sees a sign-in alert. An empty payload is passed, and an IabException is shown as
        // another async operation in progress.
        if (billingHelper != null && billingHelper.setupDone) {
            try {
                billingHelper.flagEndAsync();
                billingHelper.launchPurchaseFlow(this, sku, 10001,
                        purchaseListener, payload);
                return;
            } catch (BillingHelper.IabException e) {
                showPurchaseError("Error launching purchase flow. Another async operation in progress.");
            }
        } else {
            showAlert("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");
        }
    }

    boolean verifyPurchase(Purchase purchase) {
        boolean result;
        purchase.getDeveloperPayload();
        result = true;
        return result;
    }

    private void returnToLevels() {
        // Both flags are added in one call, and this screen is then finished.
        Intent myIntent = new Intent(this, LevelActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper != null) {
            // When request 10001 returns RESULT_OK, the purchase flow for selectedSku is launched
            // again with an empty payload. Any other request code or result does nothing beyond
            // the superclass call.
            if (requestCode == 10001 &&
                    resultCode == RESULT_OK) {

                if (billingHelper != null) {
                    if (billingHelper.setupDone) {
                        try {
                            billingHelper.launchPurchaseFlow(this,
                                    selectedSku,
                                    10001,
                                    purchaseListener, "");
                            return;
                        } catch (BillingHelper.IabException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showAlert("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");
                    }
                }
            }
        }
    }

    @Override
    public void initAppLovin() {
        Log.v("TruthAndDare", "Received broadcast notification. Querying inventory.");
    }

    void showPurchaseError(String message) {
        Log.e("TruthAndDare", "**** TrivialDrive Error: " + message);
        showAlert("Error: " + message);
    }

    void showAlert(String message) {
        // The OK button has a null listener, so pressing it just closes the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.v("TruthAndDare", "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both steps share one try block, so an exception while unregistering skips the dispose.
        // Exceptions are only printed. purchaseReceiver is null when setup never succeeded, and
        // then unregistering is skipped.
        try {
            if (purchaseReceiver!=null){
                this.unregisterReceiver(purchaseReceiver);
            }

            Log.d("TruthAndDare", "Destroying helper.");
            if (billingHelper != null) {
                billingHelper.dispose();
                billingHelper = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
