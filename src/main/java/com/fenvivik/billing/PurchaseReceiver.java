/*
 * A broadcast receiver that hands every broadcast to its listener's initAppLovin without reading
 * the intent or its action. Whatever filter it is registered with therefore decides what triggers
 * it.
 */
package com.fenvivik.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the store's "purchases updated" broadcast and tells the page. */
public class PurchaseReceiver extends BroadcastReceiver {

    public interface BroadcastListener {
        void initAppLovin();
    }

    private final BroadcastListener listener;

    public PurchaseReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.initAppLovin();
    }
}
