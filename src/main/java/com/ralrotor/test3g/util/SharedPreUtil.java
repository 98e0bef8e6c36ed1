package com.ralrotor.test3g.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide SharedPreferences store. MainApplication calls init with the app's context when the
 * program starts; getInstance is usable after that.
 */
public class SharedPreUtil {
    private static final String PREF_NAME = "test3g";
    private static SharedPreUtil instance;
    private final SharedPreferences preferences;

    private SharedPreUtil(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SharedPreUtil(context.getApplicationContext());
    }

    public static SharedPreUtil getInstance() {
        return instance;
    }

    /**
     * Stores a long under the key.
     */
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
