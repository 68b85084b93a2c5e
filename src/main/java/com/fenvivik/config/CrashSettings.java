/*
 * Gson model for an entry of the ManagingAppCrash list, holding a single crashOnShare value kept
 * as a string.
 */
package com.fenvivik.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CrashSettings {

    @Expose
    @SerializedName("crashOnShare")
    private String crashOnShare;

    public String getCrashOnShare() { return crashOnShare; }
}
