/*
 * The application stores itself in a static field when it is created, so code without a Context
 * can still reach the app context and its private preference file. The public static flags are
 * plain in-memory booleans that the screens read and set, and they start false in each new
 * process.
 */
package com.fenvivik;

import android.app.Application;
import android.content.Context;

import com.fenvivik.util.PreferenceHelper;

/**
 * The application: gives the screens its context and preference store, and holds the purchase and
 * setting flags the screens read and set while the app runs.
 */
public class FenviVikApp extends Application {

    public static boolean adsRemoved, premiumUser, rated, notificationsEnabled, purchased, musicEnabled,
            vibrationEnabled, soundEnabled, tutorialShown, firstLaunch, analyticsInitialized;

    private static FenviVikApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance and getAppContext return null until this assignment has run.
        instance = this;
    }

    public static FenviVikApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * The preference file PreferenceHelper's static methods use.
     */
    public PreferenceHelper getPrefsStore() {
        // Each call wraps a new PreferenceHelper around the same named file, so a value written
        // through one helper is seen by the others.
        return new PreferenceHelper(getSharedPreferences("FenviVikPreference", MODE_PRIVATE));
    }
}
