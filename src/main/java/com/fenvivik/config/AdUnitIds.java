/*
 * Gson model for one element of AppConfig's AdmobKey list. It has the same four JSON keys as
 * AdUnitIdSet and stores each value as received.
 */
package com.fenvivik.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvivik.crypto.AesDecryptor;

public class AdUnitIds {

    @Expose
    @SerializedName("Banner")
    private String banner;
    @Expose
    @SerializedName("InterstitialLaunch")
    private String interstitialLaunch;
    @Expose
    @SerializedName("InterstitialShare")
    private String interstitialShare;
    @Expose
    @SerializedName("InterstitialCancel")
    private String interstitialCancel;

    /**
     * Every getter calls AesDecryptor.decrypt on the raw field each time it is used. Callers that
     * need a value repeatedly should keep the returned string.
     */
    public String getBanner() { return AesDecryptor.decrypt(banner); }
    public String getInterstitialLaunch() { return AesDecryptor.decrypt(interstitialLaunch); }
    public String getInterstitialShare() { return AesDecryptor.decrypt(interstitialShare); }
    public String getInterstitialCancel() { return AesDecryptor.decrypt(interstitialCancel); }
}
