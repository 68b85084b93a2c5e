package com.fenvivik.ads;

/**
 * A callback that receives a boolean flag
 **/
public interface BooleanCallback {
    /**
     * What true means is decided by each caller.
     */
    public void onResult(boolean result);
}
