package com.fenvivik.util;

/**
 * Process-wide static holder of the ad unit ids the screens load; every field starts as an empty
 * string.
 */
public class QuestionState {

    public static String bannerAdUnitId = "";
    public static String interstitialAdUnitId = "";
    public static String questionType = "";

}
