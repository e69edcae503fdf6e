/*
 * Reads and writes string and boolean values in the private SharedPreferences file "setting",
 * which is separate from LocalData's database table of the same name.
 */
package com.ralbezo.core.booklib.cache;

import android.content.Context;

/**
 * Settings kept in the app's SharedPreferences.
 */
public class SettingHelper {
    private static final String NAME = "setting";

    public static void SetSettingValue(Context ctx, String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is dropped.
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static void SetSettingValue(Context ctx, String key, String value) {
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String GetSettingValue(Context ctx, String key, String defaultvalue) {
        // Returns defaultvalue when the key is absent.
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultvalue);
    }
}
