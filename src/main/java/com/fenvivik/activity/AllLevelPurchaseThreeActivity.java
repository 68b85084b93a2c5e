/*
 * Shows a sales page for level packs. It fills each row with a stored price, marks levels that are
 * already unlocked, and starts an in-app purchase when a locked row is tapped. onCreate binds the
 * views and listeners and fills prices from PreferenceHelper. It then creates a BillingHelper and
 * starts its asynchronous setup, which records the outcome in the "IsSetUpDone" preference and
 * registers a PurchaseReceiver. A tap stores the SKU in pendingSku before launching the flow with
 * request code 10001, and mPurchaseFinishedListener later reads pendingSku to decide which static
 * FenviVikApp flags to set before opening LevelActivity. onDestroy unregisters the receiver and
 * disposes the helper.
 */
package com.fenvivik.activity;

import android.app.Activity;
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

public class AllLevelPurchaseThreeActivity extends MainActivity implements View.OnClickListener, PurchaseReceiver.BroadcastListener {

    /**
     * Created in onCreate and set to null in onDestroy; every asynchronous callback checks it for
     * null first, because setup and purchase results can arrive after the activity has been
     * destroyed.
     */
    BillingHelper mHelper;
  
  
    /**
     * SKU of the most recently launched purchase. It starts empty, so the equals checks in the
     * purchase callback match nothing until a row is tapped, and each launch overwrites it, so
     * only the last launch is remembered.
     */
    String pendingSku ="";
    /**
     * Stays null unless setup finishes without failure while mHelper is still set, which is why
     * onDestroy unregisters it only when non-null.
     */
    PurchaseReceiver mBroadcastReceiver;
    LinearLayout restoreContainer;
    LinearLayout closeContainer;
    LinearLayout extremelyHotContainer;
    LinearLayout sloppyContainer;
    LinearLayout buyAllContainer;
    LinearLayout  sexyContainer;
    LinearLayout  softContainer;
    LinearLayout  crazyContainer;
 
    /**
     * Assigned in onCreate before setPrices runs, because setPrices reads every price string from
     * it.
     */
    private PreferenceHelper prefs;
    TextView crazyPrice;
    TextView softPrice;
    TextView sexyPrice;
    TextView extremelyHotPrice;
    TextView sloppyPrice;
    TextView buyAllPrice;
    
    
    /**
     * The order matters: findViews must fill the view fields before setClickListeners and
     * setPrices dereference them. setPrices runs before updatePurchasedLabels so owned rows
     * overwrite their price text rather than the reverse.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
  
        super.onCreate(savedInstanceState);
     
        setContentView(R.layout.sales_page_one_hotlevels);
        findViews();
        setClickListeners();
        prefs = FenviVikApp.getInstance().getPrefsStore();
       
        setPrices();
        updatePurchasedLabels();
  
        Log.v("TruthAndDare", "Creating IAB helper.");
        mHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
       
        mHelper.enableDebugLogging(true);
  
        Log.v("TruthAndDare", "Starting setup.");
        // The listener runs later, after onCreate has returned, so the receiver is not registered
        // yet when the page first appears.
        mHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
		
			@Override
			public void onSetupFinished(com.fenvivik.billing.BillingResult result) {
			    Log.v("TruthAndDare", "Setup finished.");
			    // On failure the preference is set to false and the method returns before the
			    // receiver is created, so mBroadcastReceiver stays null.
			    if (result.isFailure()) {
		                prefs.setBoolean("IsSetUpDone", false);
		                logError("Problem setting up in-app billing: " + result);
		                return;
		            }
		
		            if (result.isSuccess()) {
		                prefs.setBoolean("IsSetUpDone", true);
		            }
		            
		           
		            // If onDestroy ran while setup was pending, mHelper is null here. Registering
		            // at that point would leave a receiver that nothing unregisters.
		            if (mHelper == null) return;
		
		            // Register for broadcasts about updated purchases once setup is done.
		            mBroadcastReceiver = new PurchaseReceiver(AllLevelPurchaseThreeActivity.this);
		            // The receiver is constructed with this activity as its BroadcastListener, so
		            // its notifications come back to this class.
		            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		            registerReceiver(mBroadcastReceiver, broadcastFilter);
		        }
		    
		
          });
    } 
    
    /**
     * Each row's label is read from preferences by its own key; the buy-all row reads
     * "hot_level_price". All six labels get the bold face.
     */
    private void setPrices() {
        
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
		Typeface extraBoldFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
		
		crazyPrice.setText(prefs.getString("crazy_price"));
		 softPrice.setText(prefs.getString("soft_price"));
		 sexyPrice.setText(prefs.getString("sexy_price"));
		 extremelyHotPrice.setText(prefs.getString("extreme_hot_price") );
		 sloppyPrice.setText(prefs.getString("sloppy_level_price"));
		 buyAllPrice.setText(prefs.getString("hot_level_price"));
		
		crazyPrice.setTypeface(boldFont);
		softPrice.setTypeface(boldFont);
		sexyPrice.setTypeface(boldFont);
		extremelyHotPrice.setTypeface(boldFont);
		sloppyPrice.setTypeface(boldFont);
		buyAllPrice.setTypeface(boldFont);
        
    }
    /**
     * The casts require the sales_page_one_hotlevels layout to define these ids with these view
     * types. A missing id yields null, and the later calls in setClickListeners or setPrices would
     * then throw NullPointerException.
     */
    private void findViews() {
        restoreContainer = (LinearLayout)findViewById(R.id.restoreinAppContainerLL);
        closeContainer = (LinearLayout)findViewById(R.id.closeContainerLL);
        extremelyHotContainer= (LinearLayout)findViewById(R.id.extremelyHotContainerLL);
        sloppyContainer = (LinearLayout)findViewById(R.id.SloppyContainerLL);
        buyAllContainer = (LinearLayout)findViewById(R.id.BuyAllContainerLL);
        sexyContainer = (LinearLayout)findViewById(R.id.sexyContainerLL);
        softContainer = (LinearLayout)findViewById(R.id.softContainerLL);
        crazyContainer = (LinearLayout)findViewById(R.id.crazyLevelContainerLL);
        crazyPrice = (TextView)findViewById(R.id.txt_Price_Crazy);
        softPrice= (TextView)findViewById(R.id.txt_Price_Soft);
        sexyPrice= (TextView)findViewById(R.id.txt_Price_Sexy);
        extremelyHotPrice= (TextView)findViewById(R.id.txt_Price_ExtremeHot);
        sloppyPrice=(TextView) findViewById(R.id.txt_Price_Sloppy);
        buyAllPrice=(TextView) findViewById(R.id.txt_Price_buyAll);
    }
    /**
     * All eight rows share this activity as their listener, so onClick tells them apart by view
     * id.
     */
    private void setClickListeners() {
        restoreContainer.setOnClickListener(this);
        closeContainer.setOnClickListener(this);
        extremelyHotContainer.setOnClickListener(this);
        sloppyContainer.setOnClickListener(this);
        buyAllContainer.setOnClickListener(this);
        sexyContainer.setOnClickListener(this);
        softContainer.setOnClickListener(this);
        crazyContainer.setOnClickListener(this);
    }
    
    
    @Override
    public void onClick(View v) {
		// Each level row launches its purchase only while its matching FenviVikApp flag is false,
		// and the purchase callback sets that same flag to true. For example, after "sku.tnd.soft"
		// completes, soundEnabled is true and further taps on the soft row do nothing. The restore
		// row has no case, so its taps fall through the switch with no effect.
		switch (v.getId()) {
			case R.id.closeContainerLL:
			    checkSalesAd();
	          finish();
					break;
			case R.id.crazyLevelContainerLL:
			    if(!FenviVikApp.tutorialShown)
	            launchPurchase("sku.tnd.crazy");
					break;
			case R.id.softContainerLL:
			    if(!FenviVikApp.soundEnabled)
			    launchPurchase("sku.tnd.soft");
					break;
			case R.id.sexyContainerLL:
			    if(!FenviVikApp.vibrationEnabled)
                launchPurchase("sku.tnd.sexy");
					break;
			case R.id.extremelyHotContainerLL:
        	    if(!FenviVikApp.musicEnabled)
                launchPurchase("sku.tnd.extremelyhot");
		 			break;
			case R.id.BuyAllContainerLL:
        	    if(!FenviVikApp.purchased)
                launchPurchase("sku.tnd.buyalllevels");
			 			break;
			case R.id.SloppyContainerLL:
			    if(!FenviVikApp.firstLaunch)
                launchPurchase("sku.tnd.sloppy");
			 			break; 
			}
    }
    
     /**
      * The purchase launches only when the helper exists and reports setupDone; otherwise the
      * sign-in alert is shown instead. pendingSku is written before the launch because the finish
      * callback picks the flags to set from pendingSku, not from the returned purchase.
      */
     private void launchPurchase(String sku) {
        	 Log.v("TruthAndDare", "Launching purchase flow for " + sku);
        
            
             if(mHelper != null &&  mHelper.setupDone){
                         try {
                        	 pendingSku = sku;
                        	 // This inner null check repeats the outer condition, so it is always
                        	 // true here.
                        	 if(mHelper!=null){
                        		 mHelper.flagEndAsync();
                        	 }
                             // Request code 10001 must stay equal to the value tested in
                             // onActivityResult, or results of this flow are ignored there.
                             mHelper.launchPurchaseFlow(this, sku, 10001, mPurchaseFinishedListener,"");
                     
                         } catch (BillingHelper.IabException e) {
                             // An IabException is logged and also shown to the user as an alert
                             // through logError; pendingSku keeps the SKU that failed to launch.
                             logError("Error launching purchase flow. Another async operation in progress.");
                         }      
             }else{
                 showAlert("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");                
             }
    }
     

    
 // Callback for when a purchase is finished
    BillingHelper.OnPurchaseFinishedListener mPurchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {
        // Three outcomes unlock a level: a failure with response 7, or a success that passes
        // verifyPurchase. Any other failure does nothing and leaves the page open. Every unlocking
        // path ends in openLevelsAndFinish, and the surrounding catch prints any exception so none
        // leaves the callback.
        @Override
        public void onPurchaseFinished(com.fenvivik.billing.BillingResult result, com.fenvivik.billing.Purchase purchase) {
            Log.v("TruthAndDare", "Purchase finished: " + result + ", purchase: " + purchase);
           try{

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                // 7: item already owned
                if(result.getResponse() == 7){
                    // Buy-all sets purchased and all five per-level flags, so onClick ignores
                    // every row and updatePurchasedLabels marks them all owned.
                    if(pendingSku.equals("sku.tnd.buyalllevels")){
                        Log.v("TruthAndDare", "Purchase isAll Levels");
                        FenviVikApp.purchased= true;
                        FenviVikApp.musicEnabled = true;
                        FenviVikApp.vibrationEnabled = true;
                        FenviVikApp.soundEnabled = true;
                        FenviVikApp.tutorialShown = true;
                        FenviVikApp.firstLaunch = true;
                        openLevelsAndFinish();
                    } else{
                        // These are separate ifs rather than else-ifs, but pendingSku holds one
                        // value, so at most one matches. An empty or unknown pendingSku matches
                        // none, and the activity stays open.
                        if(pendingSku.equals("sku.tnd.crazy")){
                            Log.v("TruthAndDare", "Purchase is Crazy");
                            FenviVikApp.tutorialShown = true;
                            openLevelsAndFinish();
                        }
                        if(pendingSku.equals("sku.tnd.soft")){
                            Log.v("TruthAndDare", "Purchase is Crazy");
                            FenviVikApp.soundEnabled = true;
                            openLevelsAndFinish();
                        }
                        if(pendingSku.equals("sku.tnd.sexy")){
                            Log.v("TruthAndDare", "Purchase is Crazy");
                            FenviVikApp.vibrationEnabled = true;
                            openLevelsAndFinish();
                        }
                        if(pendingSku.equals("sku.tnd.sloppy")){
                            Log.v("TruthAndDare", "Purchase is Crazy");
                            FenviVikApp.firstLaunch = true;
                            openLevelsAndFinish();
                        }
                        if(pendingSku.equals("sku.tnd.extremelyhot")){
                            Log.v("TruthAndDare", "Purchase is Crazy");
                            FenviVikApp.musicEnabled = true;
                            openLevelsAndFinish();
                        }
                    }
                   
                }
            } else if (!verifyPurchase(purchase)) {
                // purchase has a bad signature
                logError("Error purchasing. Authenticity verification failed.");
            }else {
          
            // Only in-memory static FenviVikApp fields change on success; nothing is written to
            // prefs here.
            Log.v("TruthAndDare", "Purchase successful.");
            	// The SKU-to-flag mapping matches the failure branch above: crazy sets
            	// tutorialShown, soft sets soundEnabled, sexy sets vibrationEnabled, sloppy sets
            	// firstLaunch, and extremelyhot sets musicEnabled.
            	if(pendingSku.equals("sku.tnd.buyalllevels")){
                    Log.v("TruthAndDare", "Purchase isAll Levels");
                    FenviVikApp.purchased= true;
                    FenviVikApp.musicEnabled = true;
                    FenviVikApp.vibrationEnabled = true;
                    FenviVikApp.soundEnabled = true;
                    FenviVikApp.tutorialShown = true;
                    FenviVikApp.firstLaunch = true;
                    openLevelsAndFinish();
            	} else{
                    if(pendingSku.equals("sku.tnd.crazy")){
                        Log.v("TruthAndDare", "Purchase is Crazy");
                        FenviVikApp.tutorialShown = true;
                        openLevelsAndFinish();
                    }
                    if(pendingSku.equals("sku.tnd.soft")){
                        Log.v("TruthAndDare", "Purchase is Crazy");
                        FenviVikApp.soundEnabled = true;
                        openLevelsAndFinish();
                    }
                    if(pendingSku.equals("sku.tnd.sexy")){
                        Log.v("TruthAndDare", "Purchase is Crazy");
                        FenviVikApp.vibrationEnabled = true;
                        openLevelsAndFinish();
                    }
                    if(pendingSku.equals("sku.tnd.sloppy")){
                        Log.v("TruthAndDare", "Purchase is Crazy");
                        FenviVikApp.firstLaunch = true;
                        openLevelsAndFinish();
                    }
                    if(pendingSku.equals("sku.tnd.extremelyhot")){
                        Log.v("TruthAndDare", "Purchase is Crazy");
                        FenviVikApp.musicEnabled = true;
                        openLevelsAndFinish();
                    }
                }
            }
            
           }catch (Exception e) {
               e.printStackTrace();
           }
        }
    };
    
    boolean verifyPurchase(com.fenvivik.billing.Purchase purchase){
        purchase.getDeveloperPayload();
            return true;
    }
   


    /**
     * Only request code 10001 with RESULT_OK is acted on. It launches the purchase flow again for
     * pendingSku under the same setupDone check as launchPurchase. Cancelled results and other
     * request codes are only passed to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
        super.onActivityResult(requestCode, resultCode, data);
        
        // Once onDestroy has disposed the helper, no further billing work is attempted.
        if (mHelper == null) return;
        if (requestCode == 10001) {
           
            if (resultCode == Activity.RESULT_OK) {
                
                if(mHelper!=null && mHelper.setupDone){
                    try {
                        mHelper.flagEndAsync();
                        mHelper.launchPurchaseFlow(this, pendingSku, 10001, mPurchaseFinishedListener,"");
                
                    } catch (BillingHelper.IabException e) {
                        e.printStackTrace();
                    }      
                }else{
                    showAlert("Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.");              
                }
            }
        }
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing LevelActivity in the task and removes activities
     * above it. The finish call closes this page so Back does not return to it.
     */
    private void openLevelsAndFinish() {

        Intent levelIntent = new Intent(this, LevelActivity.class);
        levelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(levelIntent);
        finish();
    }
    
    /**
     * Called once, from onCreate, so the labels reflect the flags as they were when the page was
     * created. When purchased is true, every row including buy-all shows purchase_lbl, green and
     * underlined. Otherwise each of the five level rows is checked against its own flag, and the
     * buy-all row keeps its price.
     */
    private void updatePurchasedLabels() {
    	
        if(FenviVikApp.purchased){
        	crazyPrice.setText(R.string.purchase_lbl);
        	softPrice.setText(R.string.purchase_lbl);
        	extremelyHotPrice.setText(R.string.purchase_lbl);
        	sexyPrice.setText(R.string.purchase_lbl);
        	sloppyPrice.setText(R.string.purchase_lbl);
        	buyAllPrice.setText(R.string.purchase_lbl);
        
        	// setPaintFlags replaces the whole flag set with underline alone; it does not add
        	// underline to the flags the TextView already had.
        	crazyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        	softPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        	extremelyHotPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    	   	sexyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    	   	sloppyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    	   	buyAllPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        
    	   	crazyPrice.setTextColor(getResources().getColor(R.color.green));
    	   	softPrice.setTextColor(getResources().getColor(R.color.green));
    	   	extremelyHotPrice.setTextColor(getResources().getColor(R.color.green));
    	   	sexyPrice.setTextColor(getResources().getColor(R.color.green));
    	   	sloppyPrice.setTextColor(getResources().getColor(R.color.green));
    	   	buyAllPrice.setTextColor(getResources().getColor(R.color.green));
            
        }else{
        	if(FenviVikApp.firstLaunch){
        	sloppyPrice.setText(R.string.purchase_lbl);
        	sloppyPrice.setTextColor(getResources().getColor(R.color.green));
        	 sloppyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        	}
        	if(FenviVikApp.vibrationEnabled){
        	sexyPrice.setText(R.string.purchase_lbl);
            sexyPrice.setTextColor(getResources().getColor(R.color.green));
             sexyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        	 }
        	if(FenviVikApp.musicEnabled){
            	extremelyHotPrice.setText(R.string.purchase_lbl);
                extremelyHotPrice.setTextColor(getResources().getColor(R.color.green));
                 extremelyHotPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            	 }
        	if(FenviVikApp.soundEnabled){
            	softPrice.setText(R.string.purchase_lbl);
                softPrice.setTextColor(getResources().getColor(R.color.green));
                 softPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            	 }
        	if(FenviVikApp.tutorialShown){
            	crazyPrice.setText(R.string.purchase_lbl);
                crazyPrice.setTextColor(getResources().getColor(R.color.green));
                 crazyPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            	 }
            
        }
    }

	
	 /**
	  * Only logs a message; it neither queries inventory nor changes any field.
	  */
	 @Override
		public void initAppLovin() {
		    
		    Log.v("TruthAndDare", "Received broadcast notification. Querying inventory.");

	 }
      
    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // One try covers both cleanup steps, and any exception is printed rather than rethrown.
        try{
	        if (mBroadcastReceiver != null) {
	            unregisterReceiver(mBroadcastReceiver);
	        }
	        
	        Log.d("TruthAndDare", "Destroying helper.");
	        if (mHelper != null) {
	            mHelper.dispose();
	            // Setting the field to null after dispose makes the pending setup and purchase
	            // callbacks return early instead of using a disposed helper.
	            mHelper = null;
	        }
        }catch(Exception e){
            
        	e.printStackTrace();
        }
    }
 
    /**
     * Every error is both logged under the "TruthAndDare" tag and shown to the user in a dialog
     * with an "Error: " prefix.
     */
    void logError(String msg) {
        Log.e("TruthAndDare", "**** TrivialDrive Error: " + msg);
        showAlert("Error: " + msg);
    }

    /**
     * The dialog is built on this activity and has a single neutral OK button with no listener, so
     * tapping it only dismisses the dialog. Callers must invoke this while the activity is still
     * showing.
     */
    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.v("TruthAndDare", "Showing alert dialog: " + message);
        bld.create().show();
    }
   
}
