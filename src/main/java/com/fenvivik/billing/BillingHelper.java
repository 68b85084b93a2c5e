/*
 * A small client for Play's in-app billing service. startSetup binds the service; once connected,
 * it asks whether in-app items are supported, sets setupDone and reports to the listener.
 * launchPurchaseFlow asks for a buy intent and starts it for the activity's result.
 * asyncInProgress guards it so only one flow runs at a time, and the caller clears that flag with
 * flagEndAsync. dispose unbinds the service and forgets it.
 */
package com.fenvivik.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Talks to Google Play's in-app billing service (API 3): binds it, asks whether in-app
 * billing is supported, and asks it for buy intents.
 */
public class BillingHelper {

    static final String TAG = "BillingHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes belong to this helper and mark failures that happen on the client side of
     * the call.
     */
    static final int RESPONSE_REMOTE_EXCEPTION = -1001;
    static final int RESPONSE_SEND_INTENT_FAILED = -1004;

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class IabException extends Exception {
        public IabException(String message) {
            super(message);
        }
    }

    /**
     * Written in the connection callback; pages read it before they launch a purchase.
     */
    public boolean setupDone;
    private final Context context;
    private boolean debugLogging;
    private boolean asyncInProgress;
    private IInAppBillingService service;
    private ServiceConnection connection;

    /** base64Key is the app's public key in Google Play; it signs purchase data, which the pages do not read back. */
    public BillingHelper(Context context, String base64Key) {
        // Keeps the application context rather than the page, so the binding belongs to the
        // application and dispose must undo it.
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                BillingResult result;
                if (service == null) {
                    result = new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                        // setupDone is true only for response 0. Any other code leaves it false
                        // and is reported as not supported.
                        setupDone = response == RESPONSE_OK;
                        result = new BillingResult(response, setupDone ? "Setup successful." : "In-app billing v3 not supported.");
                    } catch (RemoteException e) {
                        result = new BillingResult(RESPONSE_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                logDebug("Setup finished: " + result);
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // A false return means the Play service cannot be bound. The listener gets the failure at
        // once on the calling thread, and connection is cleared so that dispose will not unbind
        // it.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String payload) throws IabException {
        // A second call before flagEndAsync throws instead of starting another buy intent.
        if (asyncInProgress) {
            throw new IabException("Another async operation is in progress.");
        }
        asyncInProgress = true;
        int response;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            // Code 0 means the bundle carries BUY_INTENT. Any other code falls through to the
            // failure report below.
            response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == RESPONSE_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
                // On success asyncInProgress stays true; the caller clears it with flagEndAsync
                // before the next launch.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException e) {
            response = RESPONSE_REMOTE_EXCEPTION;
        } catch (IntentSender.SendIntentException e) {
            response = RESPONSE_SEND_INTENT_FAILED;
        }
        // On failure the flag is cleared here so a retry can start. The listener gets the response
        // code and a Purchase built from the given SKU and payload.
        asyncInProgress = false;
        BillingResult result = new BillingResult(response, "Unable to buy item.");
        logDebug("Purchase of " + sku + " not started: " + result);
        listener.onPurchaseFinished(result, new Purchase(sku, payload));
    }

    public void dispose() {
        setupDone = false;
        if (connection != null) {
            // Unbinds only if the bind succeeded, and nulling connection makes a second dispose do
            // nothing.
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
