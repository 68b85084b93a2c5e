/*
 * Holds the process-wide objects the screens share. One is a single DatabaseHelper tied to the
 * application context. The other is one LocaleConfig that carries the chosen level and player from
 * one screen to the next.
 */
package com.fenvivik;

import android.content.Context;

import com.fenvivik.database.DatabaseHelper;

/**
 * Gives the screens the app's one database and the one level/player selection.
 */
public class AppManager {

    private static DatabaseHelper database;
    private static Context databaseContext;
    private static final LocaleConfig localeConfig = new LocaleConfig();

    /**
     * The database over the current application context, opened again when the application changes.
     */
    public static DatabaseHelper getDatabase() {
        Context context = FenviVikApp.getAppContext();
        // A different context object forces a new helper, not only a null field. So the cached
        // helper always wraps the context that getAppContext returns now.
        if (database == null || databaseContext != context) {
            database = new DatabaseHelper(context);
            databaseContext = context;
        }
        return database;
    }

    public static LocaleConfig getLocaleConfig() {
        return localeConfig;
    }
}
