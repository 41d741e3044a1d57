/*
 * Wraps the default shared preferences for string values. apply saves in the background and
 * reports no failure, though a read made right afterwards already sees the new value.
 */
package com.bravolin.dailyrecharge.Utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * <h1>PreferencesUtils</h1>
 * Reads and writes the app's saved strings.
 */
public class PreferencesUtils
{
    public static String getStringPreference(Context context, String key, String defaultValue)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void saveStringPreference(Context context, String key, String value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
