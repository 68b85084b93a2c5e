// Stand-in for Google Mobile Ads (not served): no ad ever loads, so the size is not used.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Width and height are dropped, unlike the SDK's AdSize, which keeps them.
     */
    public AdSize(int width, int height) {
    }
}
