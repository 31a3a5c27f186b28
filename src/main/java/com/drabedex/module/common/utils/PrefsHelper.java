/*
 * Wraps one private preferences file as a process-wide singleton. init builds the instance from a
 * context and getInstance hands it out, so init must run before any getInstance call, or that call
 * returns null.
 */
package com.drabedex.module.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * PrefsHelper: the app's shared preferences
 ***/
public class PrefsHelper {
    private static PrefsHelper instance;
    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new PrefsHelper(context);
    }

    public static PrefsHelper getInstance() {
        return instance;
    }

    /**
     * A key that was never stored reads as 0.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * apply returns before the value reaches disk, but later reads through the same preferences
     * see the new value at once.
     */
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
