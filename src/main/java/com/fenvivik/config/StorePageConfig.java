/*
 * Gson model for an entry of the ManagingStorePage list, holding a page name and an option, both
 * as strings.
 */
package com.fenvivik.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StorePageConfig {

    @Expose
    @SerializedName("StorePageName")
    private String storePageName;
    @Expose
    @SerializedName("StorePageOption")
    private String storePageOption;

    public String getStorePageName() { return storePageName; }
    public String getStorePageOption() { return storePageOption; }
}
