/*
 * Gson model for an entry of the GoatInBox list. It holds name, description and fingerprint text,
 * an integer status and two button labels. A missing status reads as 0, and missing text fields
 * read as null.
 */
package com.fenvivik.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GoatEntry {

    @Expose
    @SerializedName("myGoatName")
    private String goatName;
    @Expose
    @SerializedName("myGoatDescription")
    private String goatDescription;
    @Expose
    @SerializedName("myGoatFingerPrint")
    private String goatFingerPrint;
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("button1Text")
    private String button1Text;
    @Expose
    @SerializedName("button2Text")
    private String button2Text;

    public String getGoatName() { return goatName; }
    public String getGoatDescription() { return goatDescription; }
    public String getGoatFingerPrint() { return goatFingerPrint; }
    public String getButton1Text() { return button1Text; }
    public String getButton2Text() { return button2Text; }
    public int getStatus() { return status; }
}
