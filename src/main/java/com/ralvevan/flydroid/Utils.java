/*
 * Reads settings through PurchaseActivity.activity as the Context, so a purchase screen must have
 * been created first. getCacheConfig looks in the default shared preferences and falls back on
 * getConfig, which looks up a string resource by name.
 */
package com.ralvevan.flydroid;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings: its own, shipped as string resources, and the site's, as cached on the device.
 */
public class Utils {

    /**
     * The app's own setting of that name, or "" where it has none.
     */
    public static String getConfig(String name) {
        Context context = PurchaseActivity.activity;
        // getIdentifier gives 0 when no string resource has that name, which becomes "".
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The site's setting of that name as cached in the app's preferences, or the app's own while
     * none is cached.
     */
    public static String getCacheConfig(String name) {
        // The fallback getConfig runs on every call, even when a cached value exists.
        return PreferenceManager.getDefaultSharedPreferences(PurchaseActivity.activity)
                .getString(name, getConfig(name));
    }
}
