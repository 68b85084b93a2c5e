/*
 * Runs a level-purchase screen in which each level tile either opens the countdown screen for its
 * category, when the matching unlock flag in FenviVikApp allows, or, for the buy-all tile, starts
 * an in-app purchase through BillingHelper. onCreate finds the views, wires the clicks, fills the
 * prices from preferences and restyles unlocked tiles, then starts billing setup, which finishes
 * asynchronously. launchPurchase records the SKU in pendingSku so that purchaseListener and
 * onActivityResult know which item the result belongs to. A buy-all result sets every unlock flag
 * and jumps to LevelActivity, and onDestroy releases the receiver and the helper.
 */
package com.fenvivik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.truth.or.dare.R;
import com.fenvivik.MainActivity;
import com.fenvivik.FenviVikApp;
import com.fenvivik.billing.BillingHelper;
import com.fenvivik.billing.BillingResult;
import com.fenvivik.billing.Purchase;
import com.fenvivik.billing.PurchaseReceiver;
import com.fenvivik.util.PreferenceHelper;

public class AllLevelPurchaseTwoActivity extends MainActivity implements View.OnClickListener, PurchaseReceiver.BroadcastListener {

    /**
     * Tappable tiles that all share this activity as their click listener; onClick tells them
     * apart by view id.
     */
    LinearLayout sloppyContainer, buyAllContainer, sexyContainer, extremelyHotContainer, softContainer, crazyLevelContainer,
            restoreInAppContainer, closeContainer;
    /**
     * Assigned in onCreate before bindPrices reads prices from it; openCategory also writes the
     * chosen category through it.
     */
    private PreferenceHelper prefs;
    /**
     * Price labels filled by bindPrices; applyPurchaseState may then overwrite them for unlocked
     * levels.
     */
    TextView buyAllPrice, sloppyPrice, crazyPrice, softPrice, sexyPrice, extremeHotPrice;
    /**
     * Null before onCreate and again after onDestroy, which is why every callback checks it before
     * use.
     */
    BillingHelper billingHelper;
    /**
     * Non-null only when billing setup succeeded, so onDestroy uses it to decide whether there is
     * a receiver to unregister.
     */
    PurchaseReceiver billingReceiver;
    /**
     * Empty until launchPurchase sets it; the listener compares it to the buy-all SKU, so a result
     * arriving with any other value unlocks nothing.
     */
    String pendingSku = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_level_purchase_two);
        // findViews must run first because the listener wiring, bindPrices and applyPurchaseState
        // all dereference the fields it assigns.
        findViews();
        setClickListeners();
        prefs = FenviVikApp.getInstance().getPrefsStore();
        bindPrices();
        // Runs after bindPrices so that the purchase label replaces the price text instead of
        // being replaced by it.
        applyPurchaseState();
        Log.v(TAG, "Creating IAB helper.");
        billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.enableDebugLogging(true);
        Log.v(TAG, "Starting setup.");
        // Until this callback reports success, setupDone stays unset and launchPurchase shows the
        // sign-in alert instead of starting a purchase.
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.v(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                } else {
                    // The activity may have been destroyed and the helper nulled before setup
                    // finished, in which case no receiver is registered.
                    if (billingHelper != null) {
                        billingReceiver = new PurchaseReceiver(AllLevelPurchaseTwoActivity.this);
                        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(billingReceiver, filter);
                    }
                }
            }
        });
    }

    private void findViews() {
        restoreInAppContainer = (LinearLayout) findViewById(R.id.restoreinAppContainerLL);
        closeContainer = (LinearLayout) findViewById(R.id.closeContainerLL);
        extremelyHotContainer = (LinearLayout) findViewById(R.id.extremelyHotContainerLL);
        sloppyContainer = (LinearLayout) findViewById(R.id.sloppyContainerLL);
        buyAllContainer = (LinearLayout) findViewById(R.id.BuyAllContainerLL);
        sexyContainer = (LinearLayout) findViewById(R.id.sexyContainerLL);
        softContainer = (LinearLayout) findViewById(R.id.softContainerLL);
        crazyLevelContainer = (LinearLayout) findViewById(R.id.crazyLevelContainerLL);


        crazyPrice = (TextView) findViewById(R.id.txt_Price_Crazy);
        softPrice = (TextView) findViewById(R.id.txt_Price_Soft);
        sexyPrice = (TextView) findViewById(R.id.txt_Price_Sexy);
        extremeHotPrice = (TextView) findViewById(R.id.txt_Price_ExtremeHot);
        sloppyPrice = (TextView) findViewById(R.id.txt_Price_sloppy);
        buyAllPrice = (TextView) findViewById(R.id.txt_Price_buyAll);

    }

    private void bindPrices() {
        // Both typefaces are loaded from the app's assets on every onCreate; the buy-all label
        // alone uses the extra-bold face.
        Typeface font_bold = Typeface.createFromAsset(this.getAssets(), "fonts/OpenSans-Bold.ttf");
        Typeface font_extrabold = Typeface.createFromAsset(this.getAssets(), "fonts/OpenSans-ExtraBold.ttf");
        crazyPrice.setTypeface(font_bold);
        softPrice.setTypeface(font_bold);
        sexyPrice.setTypeface(font_bold);
        extremeHotPrice.setTypeface(font_bold);
        sloppyPrice.setTypeface(font_bold);
        buyAllPrice.setTypeface(font_extrabold);

        crazyPrice.setText(prefs.getString("crazy_price"));
        softPrice.setText(prefs.getString("soft_price"));
        sexyPrice.setText(prefs.getString("sexy_price"));
        extremeHotPrice.setText(prefs.getString("extreme_hot_price"));
        sloppyPrice.setText(prefs.getString("sloppy_level_price"));
        // The buy-all label reads its text from the "hot_level_price" preference key, not from a
        // buy-all key.
        buyAllPrice.setText(prefs.getString("hot_level_price"));
    }

    private void setClickListeners() {
        restoreInAppContainer.setOnClickListener(this);
        closeContainer.setOnClickListener(this);
        extremelyHotContainer.setOnClickListener(this);
        sloppyContainer.setOnClickListener(this);
        buyAllContainer.setOnClickListener(this);
        sexyContainer.setOnClickListener(this);
        softContainer.setOnClickListener(this);
        crazyLevelContainer.setOnClickListener(this);
    }

    /**
     * Level tiles open their category only while the matching flag is false; for example, tapping
     * Soft with soundEnabled false stores "Soft" and opens CountDownTimerActivity, while with it
     * true the tap does nothing. Only the buy-all tile starts a purchase.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeContainerLL:
                // checkSalesAd runs before finish so that it still has this activity available.
                checkSalesAd();
                finish();
                break;
            case R.id.crazyLevelContainerLL:
                if(!FenviVikApp.tutorialShown) {
                    openCategory("Crazy");
                }
                break;
            case R.id.softContainerLL:
                if (!FenviVikApp.soundEnabled) {
                    openCategory("Soft");
                }
                break;
            case R.id.sexyContainerLL:
                if (!FenviVikApp.vibrationEnabled) {
                    openCategory("Sexy");
                }
                break;
            case R.id.extremelyHotContainerLL:
                if (!FenviVikApp.musicEnabled) {
                    openCategory("Extreme");

                }
                break;
            case R.id.BuyAllContainerLL:
                if (!FenviVikApp.purchased) {
                    launchPurchase("sku.tnd.buyalllevels");
                }
                break;
            case R.id.sloppyContainerLL:
                if (!FenviVikApp.firstLaunch) {
                    openCategory("Sloppy");
                }
                break;
        }
    }

    /**
     * The category travels through preferences under "Category" rather than as an intent extra, so
     * it must be written before startActivity and read from the same store on the other side.
     */
    private void openCategory(String category){
        prefs.setString("Category", category);
        Intent intent = new Intent(this, CountDownTimerActivity.class);
        startActivity(intent);
    }

    /**
     * A purchase can start only after billing setup is done; otherwise the user sees the sign-in
     * alert.
     */
    private void launchPurchase(String sku){
        Log.v(TAG, "Launching purchase flow for " + sku);

            if(billingHelper!=null && (billingHelper.setupDone)){
                try {
                    // Set before the flow starts so that purchaseListener, which fires later, sees
                    // which SKU was requested.
                    pendingSku = sku;
                    if(billingHelper!=null)
                        billingHelper.flagEndAsync();
                    // Request code 10001 is the same value onActivityResult matches on; the
                    // developer payload is empty.
                    billingHelper.launchPurchaseFlow(this, sku, 10001,
                            purchaseListener, "");
                } catch (BillingHelper.IabException ex) {
                    showError("Error launching purchase flow. Another async operation in progress.");
                }
            }else{
                showAlert("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");
            }
    }

    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {

            Log.v(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.
            try{
                if(billingHelper!=null){
                    // Among failures, only response 7 for the buy-all SKU changes state; any other
                    // failure is only logged above.
                    if (result.isFailure()) {
                        // response 7: the item is already owned
                        if(result.getResponse()==7 && pendingSku.equals("sku.tnd.buyalllevels")){
                            Log.v(TAG, "Purchase isAll Levels");
                            // These six flags are exactly the ones onClick and applyPurchaseState
                            // read, so setting all of them unlocks every tile.
                            FenviVikApp.purchased = true;FenviVikApp.musicEnabled = true;FenviVikApp.vibrationEnabled = true;FenviVikApp.soundEnabled = true;FenviVikApp.tutorialShown = true;FenviVikApp.firstLaunch = true;
                            openLevelScreen();
                        }
                    }
                    else if (!verifyPurchase(purchase)) {
                        showError("Error purchasing. Authenticity verification failed.");
                    }

                    else {
                        // A successful purchase of any SKU other than buy-all is logged but
                        // changes no flag.
                        Log.v(TAG, "Purchase successful.");
                        if (pendingSku.equals("sku.tnd.buyalllevels")) {
                            Log.v(TAG, "Purchase isAll Levels");
                            FenviVikApp.purchased = true;FenviVikApp.musicEnabled = true;FenviVikApp.vibrationEnabled = true;FenviVikApp.soundEnabled = true;FenviVikApp.tutorialShown = true;FenviVikApp.firstLaunch = true;
                            openLevelScreen();
                        }
                    }

                }
            }catch(Exception e){e.printStackTrace();}
        }
    };

    boolean verifyPurchase(Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    /**
     * When a result with request code 10001 and RESULT_OK arrives and setup is done, the purchase
     * flow is launched again for the stored pendingSku.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper!=null && requestCode == 10001 && resultCode == RESULT_OK) {
            if(billingHelper!=null && (billingHelper.setupDone)){
                try {
                    billingHelper.flagEndAsync();
                    billingHelper.launchPurchaseFlow(this, pendingSku, 10001,
                            purchaseListener, "");
                } catch (BillingHelper.IabException ex) {
                    ex.printStackTrace();
                }
            }else{
                showAlert("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");
            }
        }
    }

    /**
     * CLEAR_TOP brings an existing LevelActivity to the front and removes the activities above it,
     * and finish() removes this screen so Back does not return here.
     */
    private void openLevelScreen() {
            Intent intent = new Intent(this, LevelActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
    }

    /**
     * When purchased is true, all six labels become purchase_lbl at size 8, underlined and white,
     * except buy-all, which is red. Otherwise each level is restyled by its own flag:
     * firstLaunch→Sloppy, vibrationEnabled→Sexy, musicEnabled→Extreme Hot, soundEnabled→Soft,
     * tutorialShown→Crazy.
     */
    private void applyPurchaseState() {
        if (FenviVikApp.purchased) {
            crazyPrice.setText(R.string.purchase_lbl);
            softPrice.setText(R.string.purchase_lbl);
            extremeHotPrice.setText(R.string.purchase_lbl);
            sexyPrice.setText(R.string.purchase_lbl);
            sloppyPrice.setText(R.string.purchase_lbl);
            buyAllPrice.setText(R.string.purchase_lbl);

            crazyPrice.setTextSize(8);
            softPrice.setTextSize(8);
            extremeHotPrice.setTextSize(8);
            sexyPrice.setTextSize(8);
            sloppyPrice.setTextSize(8);
            buyAllPrice.setTextSize(8);

            // setPaintFlags replaces the label's whole flag set with only the underline flag,
            // rather than adding underline to the existing flags.
            crazyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            softPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            extremeHotPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            sexyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            sloppyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            buyAllPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            crazyPrice.setTextColor(getResources().getColor(R.color.colorWhite));
            softPrice.setTextColor(getResources().getColor(R.color.colorWhite));
            extremeHotPrice.setTextColor(getResources().getColor(R.color.colorWhite));
            sexyPrice.setTextColor(getResources().getColor(R.color.colorWhite));
            sloppyPrice.setTextColor(getResources().getColor(R.color.colorWhite));
            buyAllPrice.setTextColor(getResources().getColor(R.color.red));
        } else {
            if (FenviVikApp.firstLaunch) {
                sloppyPrice.setText(R.string.purchase_lbl);
                sloppyPrice.setTextSize(8);
                sloppyPrice.setTextColor(getResources().getColor(R.color.colorWhite));
                sloppyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
            if (FenviVikApp.vibrationEnabled) {
                sexyPrice.setText(R.string.purchase_lbl);
                sexyPrice.setTextSize(8);
                sexyPrice.setTextColor(getResources().getColor(R.color.colorWhite));
                sexyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
            if (FenviVikApp.musicEnabled) {
                extremeHotPrice.setText(R.string.purchase_lbl);
                extremeHotPrice.setTextSize(8);
                extremeHotPrice.setTextColor(getResources().getColor(R.color.colorWhite));
                extremeHotPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
            if (FenviVikApp.soundEnabled) {
                softPrice.setText(R.string.purchase_lbl);
                softPrice.setTextSize(8);
                softPrice.setTextColor(getResources().getColor(R.color.colorWhite));
                softPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
            if (FenviVikApp.tutorialShown) {
                crazyPrice.setText(R.string.purchase_lbl);
                crazyPrice.setTextSize(8);
                crazyPrice.setTextColor(getResources().getColor(R.color.colorWhite));
                crazyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }
    
    /**
     * Shared log tag for every message this activity writes.
     */
    static final String TAG = "TruthAndDare";

    /**
     * Implements the listener method with only a log line; it does not query inventory or change
     * any state.
     */
    @Override
    public void initAppLovin() {
        Log.v(TAG, "Received broadcast notification. Querying inventory.");
    }

    /**
     * Logs at error level, then shows the same text to the user with an "Error: " prefix.
     */
    void showError(String message){
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        showAlert("Error: " + message);
    }


    /**
     * The neutral OK button has a null listener, so tapping it only dismisses the dialog.
     */
    void showAlert(String message){
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.v(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered only if setup registered it; disposing and nulling the
        // helper makes any late purchase callback skip its work through the null checks, and
        // exceptions from either step are printed and swallowed.
        super.onDestroy();
        try {
            if(billingReceiver!=null){
                unregisterReceiver(billingReceiver);
            }
            Log.d(TAG, "Destroying helper.");
            if (billingHelper != null) {
                billingHelper.dispose();
                billingHelper = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
