// Stand-in for Google Mobile Ads (not served): no ad ever loads, so onAdClosed is never called.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
