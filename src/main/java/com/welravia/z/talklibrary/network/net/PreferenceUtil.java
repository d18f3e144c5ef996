/*
 * Static wrapper over one private SharedPreferences file named "talk", shared across the process.
 * init must run before any get or put call, because preferences stays null until then. Each put
 * calls commit, which blocks until the value is written. The get and put methods are synchronized
 * on the class; init is not.
 */
package com.welravia.z.talklibrary.network.net;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static SharedPreferences preferences;

    public static synchronized int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static synchronized String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Calling init again replaces the reference. Because the file name stays the same, the stored
     * data is the same.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("talk", Context.MODE_PRIVATE);
    }

    public static synchronized void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static synchronized boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static synchronized void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static synchronized void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
