package com.fenvivik.ads;

/**
 * An interface for classes which can release resources.
 **/
public interface Releasable  {

    /**
     * Cleans up the resources used by the releasable instance
     **/
    public void cleanUp();
}
