/*
 * Gson model for an entry of the FanTurningOffOn list. It holds an integer FanType plus three
 * title and message pairs. When FanType is missing from the JSON, the int keeps its default of 0.
 * The text fields stay null when their keys are absent.
 */
package com.fenvivik.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FanPopup {

    /**
     * Typed as int, so a fractional or non-numeric JSON value here makes Gson fail to parse this
     * entry.
     */
    @Expose
    @SerializedName("FanType")
    private int fanType;
    @Expose
    @SerializedName("FanTitle")
    private String fanTitle;
    @Expose
    @SerializedName("FanMessage")
    private String fanMessage;
    @Expose
    @SerializedName("EmotionTitle")
    private String emotionTitle;
    @Expose
    @SerializedName("EmotionMessage")
    private String emotionMessage;
    @Expose
    @SerializedName("TyporamaTitle")
    private String typoramaTitle;
    @Expose
    @SerializedName("TyporamaMessage")
    private String typoramaMessage;

    public int getFanType() { return fanType; }
    public String getFanTitle() { return fanTitle; }
    public String getFanMessage() { return fanMessage; }
    public String getEmotionTitle() { return emotionTitle; }
    public String getEmotionMessage() { return emotionMessage; }
    public String getTyporamaTitle() { return typoramaTitle; }
    public String getTyporamaMessage() { return typoramaMessage; }
}
