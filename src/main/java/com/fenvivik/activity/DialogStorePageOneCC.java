/*
 * Store page that sells two products, custom cards and pro, through the same billing pattern as
 * the upgrade dialog. onCreate builds the button labels from stored prices and starts asynchronous
 * BillingHelper setup; a successful setup registers the PurchaseReceiver. Each button launches a
 * purchase only while its own FenviVikApp flag is unset: rated for custom cards, adsRemoved for
 * pro. The chosen SKU is kept in pendingSku, and purchaseListener sets the matching flag and opens
 * LevelActivity. onDestroy unregisters the receiver and disposes and nulls the helper.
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
import android.widget.Button;
import android.widget.ImageView;

import com.truth.or.dare.R;
import com.fenvivik.FenviVikApp;
import com.fenvivik.MainActivity;
import com.fenvivik.billing.BillingHelper;
import com.fenvivik.billing.BillingResult;
import com.fenvivik.billing.Purchase;
import com.fenvivik.billing.PurchaseReceiver;
import com.fenvivik.util.PreferenceHelper;

public class DialogStorePageOneCC extends MainActivity implements OnClickListener, PurchaseReceiver.BroadcastListener {
    /**
     * Holds whichever of the two SKUs was tapped last. purchaseListener and onActivityResult both
     * depend on it, so it must be set before startPurchase runs.
     */
    String pendingSku = "";
    Button customCardButton, proButton;
    ImageView closeImage;
    BillingHelper billingHelper;
    private PreferenceHelper prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailog_storepage_one_cc);
        // prefs has to be ready before bindViews, which reads both prices from it.
        prefs = FenviVikApp.getInstance().getPrefsStore();

        bindViews();

        applyPurchaseState();
        bindClickListeners();

        Log.v("TruthAndDare", "Creating IAB helper.");
        billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.enableDebugLogging(true);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.v("TruthAndDare", "Starting setup.");
        billingHelper
                .startSetup(new BillingHelper.OnSetupFinishedListener() {
                    public void onSetupFinished(BillingResult result) {
                        Log.v("TruthAndDare", "Setup finished.");
                        // On failure the method returns before the receiver is created, so
                        // purchaseReceiver stays null for onDestroy.
                        if (!result.isSuccess()) {
                            showError("Problem setting up in-app billing: "
                                    + result);
                            return;
                        }
                        // Listen for purchase updates once billing is set up.
                        if (billingHelper != null) {
                            purchaseReceiver = new PurchaseReceiver(
                                    DialogStorePageOneCC.this);
                            IntentFilter filter = new IntentFilter(
                                    "com.android.vending.billing.PURCHASES_UPDATED");
                            DialogStorePageOneCC.this.registerReceiver(
                                    purchaseReceiver, filter);
                        }
                    }
                });
    }

    /**
     * Declared after onCreate but assigned only in the setup callback. It stays null until billing
     * setup succeeds.
     */
    PurchaseReceiver purchaseReceiver;
    int emojiCode1 = 0x1F60A;
    int emojiCode2 = 0x1F60A;
    int emojiCode3 = 0x1F60A;

    int emojiCode4 = 0x1F60A;

    int emojiCode5 = 0x1F60A;

    String emojiTagOne = "U+1F61C";
    String emojiTagTwo = "U+1F60F";
    String emojiTagThree = "U+1F60D";

    private void bindViews() {

        closeImage = (ImageView) findViewById(R.id.closeIMG);

        customCardButton = (Button) findViewById(R.id.btn_card_custom_price);
        proButton = (Button) findViewById(R.id.btn_pro_price);


        Typeface fontBold = Typeface.createFromAsset(getAssets(),
                "fonts/OpenSans-Bold.ttf");
        // The label is the unlock_cc string, " :", and the stored price. For example, a stored
        // "1.99" gives "<unlock_cc> :1.99". The custom card button uses the "extreme_level_price"
        // key.
        customCardButton.setText(getString(R.string.unlock_cc)
                + " :" + prefs.getString("extreme_level_price"));

        // The pro label joins limited_offer and the "pro_price" value with "  : ", which has two
        // spaces before the colon, unlike the custom card label.
        proButton.setText(getString(R.string.limited_offer) + "  : " + prefs.getString("pro_price"));

        customCardButton.setTypeface(fontBold);
        proButton.setTypeface(fontBold);
    }

    private void bindClickListeners() {
        closeImage.setOnClickListener(this);
        customCardButton.setOnClickListener(this);
        proButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close returns to LevelActivity with CLEAR_TOP and then finishes, so this page does
            // not stay on the back stack.
            case R.id.closeIMG:
                Intent intent = new Intent(DialogStorePageOneCC.this,
                        LevelActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_card_custom_price:
                // Custom cards can be bought only while FenviVikApp.rated is false; once it is
                // set, the tap does nothing.
                if (!FenviVikApp.rated) {
                    pendingSku = "sku.tnd.customcards";
                    startPurchase("sku.tnd.customcards");
                }
                break;
            case R.id.btn_pro_price:
                // Pro is guarded separately by FenviVikApp.adsRemoved, so owning one product still
                // lets the other be bought.
                if (!FenviVikApp.adsRemoved) {
                    pendingSku = "sku.tnd.gopro";
                    startPurchase("sku.tnd.gopro");
                }
                break;
            default:
                break;
        }
    }

    private void startPurchase(String purchaseID) {
        //launch the custom card or pro purchase UI flow.
        //We will be notified of completion via purchaseListener
        Log.v("TruthAndDare", "Buy Custom Card button clicked.");
        Log.v("TruthAndDare", "Launching purchase flow for Custom Card.");


        // If setup has not finished yet or has failed, the sign-in alert is shown instead of
        // starting a purchase.
        if (billingHelper != null && billingHelper.setupDone) {

            try {
                // flagEndAsync is called before every launch. An IabException is shown as an error
                // alert, and pendingSku is left as it was.
                if (billingHelper != null)
                    billingHelper.flagEndAsync();
                billingHelper.launchPurchaseFlow(
                        DialogStorePageOneCC.this, purchaseID, 10001,
                        purchaseListener, "");
            } catch (BillingHelper.IabException e) {
                showError("Error launching purchase flow. Another async operation in progress.");
            }
        } else {
            showAlert("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper == null)
            return;

        // Only request 10001 with RESULT_OK relaunches the purchase flow for pendingSku; every
        // other result is ignored.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                if (billingHelper != null && billingHelper.setupDone) {

                    // Unlike startPurchase, flagEndAsync sits outside the try here, so only the
                    // launch call is covered by the IabException catch.
                    billingHelper.flagEndAsync();
                    try {
                        billingHelper.launchPurchaseFlow(
                                DialogStorePageOneCC.this, pendingSku, 10001,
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

    // Callback for when a purchase is finished
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        public void onPurchaseFinished(BillingResult result,
                      Purchase purchase) {
            Log.v("TruthAndDare", "Purchase finished: " + result + ", purchase: "
                    + purchase);
            // if we were disposed of in the meantime, quit.

            try {
                if (billingHelper != null) {
                    if (result.isFailure()) {

                        // Response code 7 on a failed result unlocks the product just as a success
                        // does. Both SKU checks run, but pendingSku holds only one value, so at
                        // most one flag is set.
                        if (result.getResponse() == 7) {

                            if (pendingSku
                                    .equals("sku.tnd.customcards")) {
                                Log.v("TruthAndDare", "Purchase isCustom Cards");
                                FenviVikApp.rated = true;
                                navigateToLevel();
                            }
                            if (pendingSku
                                    .equals("sku.tnd.gopro")) {
                                Log.v("TruthAndDare", "Purchase isPRO");
                                FenviVikApp.adsRemoved = true;
                                navigateToLevel();
                            }
                        }
                    } else if (!verifyPurchase(purchase)) {
                        showError("Error purchasing. Authenticity verification failed.");
                    } else {
                        Log.v("TruthAndDare", "Purchase successful.");

                        if (pendingSku
                                .equals("sku.tnd.customcards")) {
                            Log.v("TruthAndDare", "Purchase isCustom Cards");
                            // Success with "sku.tnd.customcards" sets rated; success with
                            // "sku.tnd.gopro" sets adsRemoved. Each one then navigates to
                            // LevelActivity and finishes this page.
                            FenviVikApp.rated = true;
                            navigateToLevel();
                        }
                        if (pendingSku
                                .equals("sku.tnd.gopro")) {
                            Log.v("TruthAndDare", "Purchase isPRO");
                            FenviVikApp.adsRemoved = true;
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
     * Returns true for any non-null purchase after reading its payload. A null purchase throws,
     * and that exception is caught in purchaseListener.
     */
    boolean verifyPurchase(Purchase purchase) {

        purchase.getDeveloperPayload();
        return true;
    }

    private void applyPurchaseState() {

        if (FenviVikApp.notificationsEnabled) {
        }

    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // purchaseReceiver is registered only by a successful setup, so unregistering is
            // skipped whenever setup failed or never completed.
            if (purchaseReceiver != null) {
                unregisterReceiver(purchaseReceiver);
            }
            Log.d("TruthAndDare", "Destroying helper.");
            if (billingHelper != null) {
                billingHelper.dispose();
                // A null helper makes purchaseListener and onActivityResult ignore anything that
                // arrives after the activity is gone.
                billingHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initAppLovin() {
        // The BroadcastListener callback only logs here and does not query inventory.
        Log.v("TruthAndDare", "Received broadcast notification. Querying inventory.");



    }


    void showError(String errorMessage) {
        // Logged at error level, then shown through showAlert with an "Error: " prefix.
        Log.e("TruthAndDare", "**** TrivialDrive Error: " + errorMessage);
        showAlert("Error: " + errorMessage);

    }

    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // The OK button has no listener, so tapping it only closes the dialog.
        bld.setNeutralButton("OK", null);
        Log.v("TruthAndDare", "Showing alert dialog: " + message);
        bld.create().show();
    }


    /**
     * finish after starting LevelActivity removes this page, so Back does not lead back into the
     * store.
     */
    private void navigateToLevel() {
        Intent intent = new Intent(this, LevelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


}
