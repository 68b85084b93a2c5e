/*
 * Shows the extreme level upgrade dialog and runs its in-app purchase. onCreate binds the views
 * and switches the price label to its purchased state if FenviVikApp.notificationsEnabled is
 * already set. It then starts BillingHelper setup asynchronously, and only a successful setup
 * registers the PurchaseReceiver. Tapping the price stores the SKU in pendingSku and launches the
 * purchase flow with request code 10001; purchaseListener reads pendingSku back to set the flag
 * and move to LevelActivity. onDestroy unregisters the receiver and disposes the helper, nulling
 * it so that late callbacks do nothing.
 */
package com.fenvivik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.truth.or.dare.R;
import com.fenvivik.FenviVikApp;
import com.fenvivik.MainActivity;
import com.fenvivik.billing.BillingHelper;
import com.fenvivik.billing.BillingResult;
import com.fenvivik.billing.Purchase;
import com.fenvivik.billing.PurchaseReceiver;
import com.fenvivik.util.PreferenceHelper;

public class DailogUpgradeTwo extends MainActivity implements
        OnClickListener, PurchaseReceiver.BroadcastListener {

    TextView titleText, adultPriceText, titleOne, titleTwo, titleThree;
    BillingHelper billingHelper;
    PurchaseReceiver purchaseReceiver;
    ImageView closeImage;
    /**
     * SKU of the purchase in progress, set just before each launch. It starts empty, so the equals
     * checks in purchaseListener match nothing until a purchase has been started, and
     * onActivityResult relaunches with whatever it holds.
     */
    String pendingSku = "";
    private PreferenceHelper prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailog_storepage_two_dirty);
        // prefs must be assigned before initViews, because initViews reads the stored price from
        // it.
        prefs = FenviVikApp.getInstance().getPrefsStore();

        // initViews must run first, because showAppLovinAd and bindClickListeners both use
        // adultPriceText, which would still be null otherwise.
        initViews();
        showAppLovinAd();
        bindClickListeners();

        Log.v("TruthAndDare", "Creating IAB helper.");
        billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.enableDebugLogging(true);
        Log.v("TruthAndDare", "Starting setup.");
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        billingHelper
                .startSetup(new BillingHelper.OnSetupFinishedListener() {
                    public void onSetupFinished(BillingResult result) {
                        Log.v("TruthAndDare", "Setup finished.");
                        // A failed setup returns before registering the receiver, so
                        // purchaseReceiver stays null and onDestroy skips unregistering it.
                        if (!result.isSuccess()) {
                            showError("Problem setting up in-app billing: "
                                    + result);
                            return;
                        }
                        // Listen for purchase updates once billing is set up.
                        if (billingHelper != null) {
                            // billingHelper is null here if onDestroy ran before setup finished,
                            // and then no receiver is registered on a dying activity.
                            purchaseReceiver = new PurchaseReceiver(
                                    DailogUpgradeTwo.this);
                            IntentFilter filter = new IntentFilter(
                                    "com.android.vending.billing.PURCHASES_UPDATED");
                            DailogUpgradeTwo.this.registerReceiver(
                                    purchaseReceiver, filter);
                        }
                    }
                });
    }

    private void showAppLovinAd() {
        // When the flag is already set, this overwrites the price that initViews just wrote with
        // the purchased label in green. The price click handler also checks this flag, so that tap
        // then does nothing.
        if (FenviVikApp.notificationsEnabled) {
            adultPriceText.setText(R.string.purchase_lbl);
            adultPriceText.setTextColor(getResources().getColor(
                    R.color.green));
        }

    }


    private void initViews() {
        closeImage = (ImageView) findViewById(R.id.closeIMG);
        adultPriceText = (TextView) findViewById(R.id.txt_Price_adult);
        titleOne = (TextView) findViewById(R.id.title1);
        titleTwo = (TextView) findViewById(R.id.title2);
        titleThree = (TextView) findViewById(R.id.title3);
        titleText = (TextView) findViewById(R.id.title);

        Typeface fontBold = Typeface.createFromAsset(getAssets(),
                "fonts/OpenSans-Bold.ttf");
        Typeface fontExtraBold = Typeface.createFromAsset(getAssets(),
                "fonts/OpenSans-ExtraBold.ttf");

        // The price comes from the preference key "extreme_level_price" and is shown as stored,
        // with no formatting.
        adultPriceText.setText(prefs.getString("extreme_level_price"));
        adultPriceText.setTypeface(fontBold);

        titleOne.setTypeface(fontExtraBold);
        titleText.setTypeface(fontExtraBold);
        titleTwo.setTypeface(fontExtraBold);
        titleThree.setTypeface(fontExtraBold);
    }

    private void bindClickListeners() {
        closeImage.setOnClickListener(this);
        adultPriceText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeIMG:
                // Close returns to LevelActivity. CLEAR_TOP removes any activities stacked above
                // an existing LevelActivity, and finish takes this dialog off the back stack.
                Intent intent = new Intent(DailogUpgradeTwo.this,
                        LevelActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;

            case R.id.txt_Price_adult:
                // The purchase starts only while the flag is unset, so an owned level cannot be
                // bought again from here. pendingSku is set before the launch so the listener
                // knows which product finished.
                if (!FenviVikApp.notificationsEnabled) {
                    pendingSku = "sku.tnd.extremelevel";
                    startPurchase("sku.tnd.extremelevel");
                }
                break;
        }
    }

    private void startPurchase(String purchaseItemID) {
        //launch the extreme level purchase UI flow.
        //We will be notified of completion via purchaseListener
        Log.v("TruthAndDare", "Buy Extreme Level button clicked.");
        Log.v("TruthAndDare", "Launching purchase flow for Extreme Level.");

        // setupDone is false when setup has not finished yet or has failed, and in both cases the
        // user gets the sign-in alert instead of a purchase flow.
        if (billingHelper != null && billingHelper.setupDone) {

            try {
                // flagEndAsync is called before every launch. If the launch still throws
                // IabException, an error alert is shown and pendingSku keeps the requested SKU.
                if (billingHelper != null)
                    billingHelper.flagEndAsync();
                billingHelper.launchPurchaseFlow(
                        DailogUpgradeTwo.this, purchaseItemID, 10001,
                        purchaseListener, "");
            } catch (BillingHelper.IabException e) {
                showError("Error launching purchase flow. Another async operation in progress.");
            }
        } else {
            showAlert("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");
        }
    }

    // Callback for when a purchase is finished
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.v("TruthAndDare", "Purchase finished: " + result + ", purchase: "
                    + purchase);
            // if we were disposed of in the meantime, quit.
            try {
                if (billingHelper != null) {
                    if (result.isFailure()) {
                        // A failed result with response code 7 is handled the same way as a
                        // success. For example, with pendingSku "sku.tnd.extremelevel" and a
                        // failure carrying 7, the flag becomes true and LevelActivity opens. Any
                        // other failure is only logged.
                        if (result.getResponse() == 7) {
                            if (pendingSku
                                    .equals("sku.tnd.extremelevel")) {
                                Log.v("TruthAndDare", "Purchase isExtreme Level");
                                FenviVikApp.notificationsEnabled = true;
                                navigateToLevel();
                            }
                        }
                    } else if (!verifyPurchase(purchase)) {
                        showError("Error purchasing. Authenticity verification failed.");
                    } else {
                        Log.v("TruthAndDare", "Purchase successful.");
                        // Only the extreme level SKU is acted on; a successful result for any
                        // other pendingSku is logged and nothing else happens.
                        if (pendingSku
                                .equals("sku.tnd.extremelevel")) {
                            Log.v("TruthAndDare", "Purchase isExtreme Level");
                            FenviVikApp.notificationsEnabled = true;
                            navigateToLevel();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the developer payload and returns true for any non-null purchase. A null purchase
     * throws here, and that exception is caught by the listener's catch block.
     */
    boolean verifyPurchase(Purchase purchase) {

        purchase.getDeveloperPayload();
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper == null)
            return;

        // Only request code 10001 with RESULT_OK is acted on; in that case the purchase flow is
        // launched again for pendingSku. Other request codes and result codes return without doing
        // anything.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                if (billingHelper != null && billingHelper.setupDone) {

                    try {
                        billingHelper.flagEndAsync();
                        billingHelper.launchPurchaseFlow(
                                DailogUpgradeTwo.this, pendingSku, 10001,
                                purchaseListener, "");
                    } catch (BillingHelper.IabException e) {
                        e.printStackTrace();
                    }
                } else {
                    showAlert("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");
                }

            }
        }
    }

    @Override
    public void initAppLovin() {
        // Only logs when called through the BroadcastListener interface; no inventory query is
        // made here.
        Log.v("TruthAndDare", "Received broadcast notification. Querying inventory.");
    }


    /**
     * Used after an owned or completed purchase. finish removes this dialog, so Back from
     * LevelActivity does not return to the store.
     */
    private void navigateToLevel() {
        Intent intent = new Intent(this, LevelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    void showError(String errorMessage) {
        // Logs at error level, then reuses showAlert with an "Error: " prefix.
        Log.e("TruthAndDare", "**** TrivialDrive Error: " + errorMessage);
        showAlert("Error: " + errorMessage);
    }

    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener means the OK button only dismisses the dialog.
        bld.setNeutralButton("OK", null);
        Log.v("TruthAndDare", "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The receiver is non-null only after a successful setup, so unregisterReceiver is
            // called only for a receiver that was actually registered.
            if (purchaseReceiver != null) {
                unregisterReceiver(purchaseReceiver);
            }
            Log.d("TruthAndDare", "Destroying helper.");
            if (billingHelper != null) {
                billingHelper.dispose();
                // Setting the helper to null makes purchaseListener and onActivityResult return
                // early for any callback that arrives after disposal.
                billingHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
