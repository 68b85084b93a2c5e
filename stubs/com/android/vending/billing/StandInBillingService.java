// Stand-in for Google Play's in-app billing service, which is not available here.
// It answers unpaid: billing is supported, but every buy request is refused with
// response 1 (user canceled) and no buy intent. Only a test's own markOwned(sku)
// makes a SKU owned, so that getBuyIntent answers 7 (item already owned) for it.
// It is declared in no manifest; a test binds it to BillingHelper's intent.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

public class StandInBillingService extends Service {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> ownedSkus = new HashSet<>();

    public static synchronized void markOwned(String sku) {
        ownedSkus.add(sku);
    }

    public static synchronized void reset() {
        ownedSkus.clear();
    }

    static synchronized boolean isOwned(String sku) {
        return ownedSkus.contains(sku);
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only "inapp" at version 3 or above answers 0 here; Play also answers 0 for "subs"
            // where subscriptions are supported.
            return apiVersion >= 3 && "inapp".equals(type) ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", isOwned(sku) ? RESPONSE_ITEM_ALREADY_OWNED : RESPONSE_USER_CANCELED);
            return bundle;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
