/*
 * Shows an upgrade screen with two in-app products, fills in their stored prices, and runs the
 * purchase for whichever row is tapped. onCreate binds the views, then creates the billing helper
 * and starts its asynchronous setup. Only when setup succeeds is a receiver for purchase-update
 * broadcasts registered. A tap goes through onClick to startPurchase, which passes the sku to the
 * helper with purchaseListener as the callback. That listener sets a static FenviVikApp flag for
 * the sku and returns to LevelActivity, while onDestroy unregisters the receiver and nulls the
 * helper so late callbacks stop early.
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

public class DialogUpgradeCustomCard extends MainActivity implements
		View.OnClickListener, PurchaseReceiver.BroadcastListener {
	BillingHelper iabHelper;
	TextView cardPriceText, proPriceText;
	LinearLayout purchaseProLayout;
	LinearLayout customCardLayout;
	ImageView closeButton;
	int emojiCodeOne = 0x1F60A, emojiCodeTwo = 0x1F60A, emojiCodeThree = 0x1F60A,
			emojiCodeFour = 0x1F60A, emojiCodeFive = 0x1F60A;

	String emojiCodeSix = "U+1F61C";
	String emojiCodeSeven = "U+1F60F";
	String emojiCodeEight = "U+1F60D";

	PurchaseReceiver purchaseReceiver;
	private PreferenceHelper prefs;

	/**
	 * Treats a new purchase and response code 7 (already owned) the same way: each sku maps to one
	 * static flag, so a restore still unlocks the product. Any other failure only produces the log
	 * line and no dialog.
	 */
	BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			Log.v("TruthAndDare", "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (iabHelper == null)
				return;

			if (result.isFailure()) {
				// 7: item already owned
				if (result.getResponse() == 7) {
					if (purchase.getSku().equals("sku.tnd.customcards")) {
						Log.v("TruthAndDare", "Purchase isCustom Cards");
						FenviVikApp.rated = true;
						returnToLevel();
					}
					if (purchase.getSku().equals("sku.tnd.gopro")) {
						Log.v("TruthAndDare", "Purchase isPRO");
						FenviVikApp.adsRemoved = true;
						returnToLevel();
					}
				}
			} else if (!verifyPurchase(purchase)) {
				showError("Error purchasing. Authenticity verification failed.");
			} else {
				Log.v("TruthAndDare", "Purchase successful.");
				if (purchase.getSku().equals("sku.tnd.customcards")) {
					Log.v("TruthAndDare", "Purchase isCustom Cards");
					FenviVikApp.rated = true;
					returnToLevel();
				}
				if (purchase.getSku().equals("sku.tnd.gopro")) {
					Log.v("TruthAndDare", "Purchase isPRO");
					FenviVikApp.adsRemoved = true;
					returnToLevel();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_card_upgrade);
		prefs = FenviVikApp.getInstance().getPrefsStore();

		// bindViews must run first because updatePurchaseLabel and setListeners use the fields it
		// assigns, and updatePurchaseLabel must come after it so its label replaces the price
		// text.
		bindViews();

		updatePurchaseLabel();
		setListeners();

		Log.v("TruthAndDare", "Creating IAB helper.");
		// Base64-encoded public key of the app in Google Play
		iabHelper = new BillingHelper(this,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		iabHelper.enableDebugLogging(true);
		Log.v("TruthAndDare", "Starting setup.");
		// The receiver is registered only on a successful setup, so purchaseReceiver stays null
		// after a failure and onDestroy then skips unregistering it.
		iabHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				Log.v("TruthAndDare", "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					showError("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (iabHelper == null)
					return;

				// Register broadcast receiver
				purchaseReceiver = new PurchaseReceiver(
						DialogUpgradeCustomCard.this);
				IntentFilter filter = new IntentFilter(
						"com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(purchaseReceiver, filter);
			}
		});
	}

	private void bindViews() {
		closeButton = (ImageView) findViewById(R.id.closeIMG);
		cardPriceText = (TextView) findViewById(R.id.txt_card_custom_price);
		proPriceText = (TextView) findViewById(R.id.txt_custom_price);
		customCardLayout = (LinearLayout) findViewById(R.id.PurchaseCustomCardLL);
		purchaseProLayout = (LinearLayout) findViewById(R.id.PurchaseCustomLL);

		Typeface regularFont = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Regular.ttf");

		// Each label joins a localized prefix with a price read from preferences, for example
		// unlock_cc text + " : " + the value stored under "custom_card_price".
		cardPriceText.setText(getString(R.string.unlock_cc) + " : "
				+ prefs.getString("custom_card_price"));
		proPriceText.setText(getString(R.string.limited_offer) + " : "
				+ prefs.getString("pro_price"));
		cardPriceText.setTypeface(regularFont);
		proPriceText.setTypeface(regularFont);

	}

	private void setListeners() {
		closeButton.setOnClickListener(this);
		customCardLayout.setOnClickListener(this);
		purchaseProLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// A purchase row acts only while its FenviVikApp flag is false, so tapping an owned
		// product does nothing. Close reopens LevelActivity with the activities above it cleared.
		switch (view.getId()) {
		case R.id.closeIMG:
			Intent intent = new Intent(DialogUpgradeCustomCard.this,
					LevelActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			break;

		case R.id.PurchaseCustomCardLL:
			if (!FenviVikApp.rated)
				startPurchase("sku.tnd.customcards");
			break;

		case R.id.PurchaseCustomLL:
			if (!FenviVikApp.adsRemoved)
				startPurchase("sku.tnd.gopro");
			break;
		}

	}

	private void startPurchase(String sku) {
		Log.v("TruthAndDare", "Buy Custom Card button clicked.");

		Log.v("TruthAndDare", "Launching purchase flow for Custom Card.");

		// setupDone stays false until the asynchronous setup completes, so a tap before then shows
		// a dialog instead of launching a purchase.
		if (iabHelper == null || !iabHelper.setupDone) {
			dialog("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");
		} else {
			// flagEndAsync runs before every launch; if launchPurchaseFlow still throws
			// IabException, an error dialog is shown instead.
			try {
				if (iabHelper != null) {
					iabHelper.flagEndAsync();
				}
				iabHelper.launchPurchaseFlow(this, sku, 10001, purchaseListener, "");
			} catch (BillingHelper.IabException e) {
				showError("Error launching purchase flow. Another async operation in progress.");
			}
		}
	}

	boolean verifyPurchase(Purchase purchase) {
		// The developer payload is read but not checked.
		purchase.getDeveloperPayload();
		return true;
	}

	/**
	 * CLEAR_TOP removes the activities above an existing LevelActivity, and finish closes this
	 * screen even if it was not among them.
	 */
	private void returnToLevel() {
		Intent intent = new Intent(this, LevelActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void updatePurchaseLabel() {

		// When notificationsEnabled is set, the custom-card price text is replaced by purchase_lbl
		// in green.
		if (FenviVikApp.notificationsEnabled) {
			cardPriceText.setText(R.string.purchase_lbl);
			cardPriceText.setTextColor(getResources().getColor(R.color.green));
		}
	}

	// this is called when purchase changes.
	@Override
	public void initAppLovin() {
		// Only logs; nothing is queried or refreshed when the broadcast arrives.
		Log.v("TruthAndDare", "Received broadcast notification. Querying inventory.");
	}

	/**
	 * Logs at error level and shows the same text in a dialog, prefixed with "Error: ".
	 */
	void showError(String error) {
		Log.e("TruthAndDare", "**** TrivialDrive Error: " + error);
		dialog("Error: " + error);
	}

	void dialog(String msg) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(msg);
		// A null listener means OK only dismisses the dialog.
		bld.setNeutralButton("OK", null);
		Log.v("TruthAndDare", "Showing alert dialog: " + msg);
		bld.create().show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Exceptions are caught and printed so teardown never throws out of onDestroy, but a
		// failed unregister skips disposing the helper.
		try {
			if (purchaseReceiver != null)
				unregisterReceiver(purchaseReceiver);

			Log.d("TruthAndDare", "Destroying helper.");
			if (iabHelper != null) {
				iabHelper.dispose();
				iabHelper = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
