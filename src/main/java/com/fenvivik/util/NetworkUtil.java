/*
 * Reports network connectivity, the device's Android id, and a short code for the app's chosen
 * language.
 */
package com.fenvivik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

public class NetworkUtil {


    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and reports both available and connected. With
        // no active network, the first test ends the chain.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager
                .getActiveNetworkInfo().isAvailable() && connectivityManager
                .getActiveNetworkInfo().isConnected();
    }


    public static String getAndroidId(Context ctx) {

        return Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }


    /**
     * Maps the stored current_locale, default en, to a code. For example, ja gives JAP, and any
     * value not listed gives EN.
     */
    public static String getLocaleCode() {

        String currentLocale = PreferenceHelper.getStringOrDefault("current_locale", "en");

        if (currentLocale.equals("en")) {

            return "EN";

        } else if (currentLocale.equals("zh")) {

            return "CH";

        } else if (currentLocale.equals("ja")) {

            return "JAP";

        } else if (currentLocale.equals("es")) {

            return "SP";

        } else if (currentLocale.equals("ru")) {

            return "RSA";

        } else if (currentLocale.equals("de")) {

            return "GER";

        } else if (currentLocale.equals("fr")) {

            return "FR";

        } else {

            return "EN";
        }

    }
}
