/*
 * Gson model for one entry of AppConfig's ManagingAd list. @Expose marks each field for Gson
 * setups that skip unannotated fields. Every value is kept as a string, counts and on/off flags
 * included, so callers must parse them themselves.
 */
package com.fenvivik.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdSettings {

    @Expose
    @SerializedName("BannerType")
    private String bannerType;
    @Expose
    @SerializedName("CancelScreenAdType")
    private String cancelScreenAdType;
    @Expose
    @SerializedName("InAppCloseCount")
    private String inAppCloseCount;
    @Expose
    @SerializedName("IsShareScreenAdOn")
    private String shareScreenAdOn;
    @Expose
    @SerializedName("IsLaunchScreenAdOn")
    private String launchScreenAdOn;
    @Expose
    @SerializedName("IsBackgroundScreenAdOn")
    private String backgroundScreenAdOn;

    public String getBannerType() { return bannerType; }
    public String getCancelScreenAdType() { return cancelScreenAdType; }
    public String getInAppCloseCount() { return inAppCloseCount; }
    public String getShareScreenAdOn() { return shareScreenAdOn; }
    public String getLaunchScreenAdOn() { return launchScreenAdOn; }
    public String getBackgroundScreenAdOn() { return backgroundScreenAdOn; }
}
