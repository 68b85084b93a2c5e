package com.fenvivik.util;

import android.util.Log;

import com.fenvivik.FenviVikApp;

public class DebugLog
{

    public static void debugLog(String message)
    {

        // Logs only after the app has set its analytics flag.
        if (FenviVikApp.analyticsInitialized) {
            Log.v("log_tag", message);
        }


    }

}
