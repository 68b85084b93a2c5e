/*
 * Reads and writes values in the app's FenviVikPreference store through one static
 * SharedPreferences field. The static methods fetch that store from the application context on
 * every call and put it in the field. The instance methods use whatever the field holds, set by
 * the constructor or the latest static call, so a new instance changes what every instance reads.
 * All writes use commit, which writes synchronously.
 */
package com.fenvivik.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvivik.FenviVikApp;

public class PreferenceHelper {

    public static SharedPreferences preferences;

    /**
     * Replaces the static field for every caller, not just this instance.
     */
    public PreferenceHelper(SharedPreferences pref) {
        preferences = pref;
    }

    public static void saveString(String key, String t) {

        preferences = FenviVikApp.getAppContext().getSharedPreferences("FenviVikPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, t);
        editor.commit();

    }

    public static String getStringOrDefault(String key, String defValue) {
        preferences = FenviVikApp.getAppContext().getSharedPreferences("FenviVikPreference", Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        preferences = FenviVikApp.getAppContext().getSharedPreferences("FenviVikPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key gives false here, an empty string from getString, and 0 from getInt.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static boolean hasKey(String key) {
        preferences = FenviVikApp.getAppContext().getSharedPreferences("FenviVikPreference", Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    /**
     * Writes go to whichever store the static field holds at the time of the call.
     */
    public void setString(String key, String t) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, t);
        editor.commit();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setInt(String key, int t) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, t);
        editor.commit();
    }

    public void setBoolean(String key, boolean t) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, t);
        editor.commit();
    }






}
