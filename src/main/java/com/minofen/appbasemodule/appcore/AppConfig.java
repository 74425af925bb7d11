/*
 * A single app-wide store of boolean flags in the private preferences file "app_config"; init must
 * run before any get or put, since both use the preferences it opens.
 */
package com.minofen.appbasemodule.appcore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small settings store (SharedPreferences). init(Context) runs in Application.onCreate.
 */
public class AppConfig {
    public static final AppConfig instance = new AppConfig();
    private static final String PREF_NAME = "app_config";
    private SharedPreferences preferences;

    private AppConfig() {
    }

    public void init(Context context) {
        // Uses the application context, so no Activity is held.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, and the new value can be read at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
