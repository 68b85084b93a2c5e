/*
 * Shows the help screen. Back closes the activity, and the cart shows an "already purchased" alert
 * or opens the pack store, depending on the app's purchase flags. A banner ad is added unless ads
 * were removed or the user is premium.
 */
package com.fenvivik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.truth.or.dare.R;
import com.fenvivik.MainActivity;
import com.fenvivik.FenviVikApp;
import com.fenvivik.util.DebugLog;

public class HelpActivity extends MainActivity implements View.OnClickListener {

    ImageView backButton, cartButton;
    FrameLayout adsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupViews();
        setupClickListeners();
    }

    /**
     * Grabs the views and shows the banner ad if app has no purchase
     */
    private void setupViews() {
        backButton = (ImageView) findViewById(R.id.backIMG);
        cartButton = (ImageView) findViewById(R.id.cartIMG);
        adsContainer = (FrameLayout) findViewById(R.id.adsView);

        // The banner needs both flags unset; if either is set, the container is removed from
        // layout.
        if (!FenviVikApp.adsRemoved && !FenviVikApp.premiumUser) {
            adsContainer.addView(getBannerView());
        } else {
            adsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Added click listener to views
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
    }

    /**
     * Handles click on views like back button, and cart button
     *
     * @param v that has being clicked
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIMG:
                finish();
                break;

            case R.id.cartIMG:
                // The alert shows when premiumUser, rated and notificationsEnabled are all set, or
                // when adsRemoved alone is set.
                if (FenviVikApp.premiumUser && FenviVikApp.rated && FenviVikApp.notificationsEnabled) {
                    showAlert("You Already Purchased Simple Pack.");
                } else if (FenviVikApp.adsRemoved) {
                    showAlert("You Already Purchased Simple Pack.");
                } else {
                    openPurchase();
                }
                break;
        }
    }

    /**
     * Opens in app purchase dialog
     */
    private void openPurchase() {
        // Opens the same store screen as the game screen's cart button.
        Intent i = new Intent(HelpActivity.this, AllLevelPurchaseThreeActivity.class);
        startActivity(i);
    }

    /**
     * alert dialog
     *
     * @param message text to show
     */
    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener means OK just dismisses the dialog.
        bld.setNeutralButton("OK", null);
        DebugLog.debugLog("Showing alert dialog: " + message);
        bld.create().show();
    }
}
