/*
 * Root Gson model of the configuration JSON. Each top-level key maps to a list of entry models
 * defined alongside it in this package. Every list starts null and stays null when its key is
 * missing, so callers must check for null, and for an empty list, before reading an element such
 * as the first.
 */
package com.fenvivik.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfig {

    @Expose
    @SerializedName("AdmobKey")
    private List<AdUnitIds> admobKeys = null;
    @Expose
    @SerializedName("FacebookKey")
    private List<AdUnitIdSet> facebookKeys = null;
    /**
     * Parsed with element type Object, so Gson fills this list and the AppoDeal list with generic
     * maps, lists, strings, numbers and booleans. Neither list has a getter.
     */
    @Expose
    @SerializedName("AppLovinKey")
    private List<Object> appLovinKeys = null;
    @Expose
    @SerializedName("AppoDeal")
    private List<Object> appoDealKeys = null;
    @Expose
    @SerializedName("ManagingAd")
    private List<AdSettings> managingAds = null;
    @Expose
    @SerializedName("FanTurningOffOn")
    private List<FanPopup> fanPopups = null;
    @Expose
    @SerializedName("ManagingAppCrash")
    private List<CrashSettings> appCrashSettings = null;
    @Expose
    @SerializedName("ManagingStorePage")
    private List<StorePageConfig> storePages = null;
    @Expose
    @SerializedName("GoatInBox")
    private List<GoatEntry> goatInBox = null;

    public List<AdUnitIds> getAdmobKeys() { return admobKeys; }
    public List<AdUnitIdSet> getFacebookKeys() { return facebookKeys; }
    public List<AdSettings> getManagingAds() { return managingAds; }
    public List<FanPopup> getFanPopups() { return fanPopups; }
    public List<CrashSettings> getAppCrashSettings() { return appCrashSettings; }
    public List<StorePageConfig> getStorePages() { return storePages; }
    public List<GoatEntry> getGoatInBox() { return goatInBox; }
}
