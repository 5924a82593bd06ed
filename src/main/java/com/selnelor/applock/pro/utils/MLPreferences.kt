/*
 * Each getter opens one named, private SharedPreferences file. Android hands back the same
 * instance for the same name within a process, so edits made through one getter are seen by any
 * later call.
 */
package com.selnelor.applock.pro.utils

import android.content.Context
import android.content.SharedPreferences

/** The four preference stores: settings, the global key, per-app locks and keys, ticked apps. */
object MLPreferences {
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences = get(context, "ml_preferences")

    @JvmStatic
    fun getPreferencesKeys(context: Context): SharedPreferences = get(context, "ml_keys")

    @JvmStatic
    fun getPreferencesKeysPerApp(context: Context): SharedPreferences = get(context, "ml_keys_per_app")

    @JvmStatic
    fun getPrefsApps(context: Context): SharedPreferences = get(context, "ml_apps")

    private fun get(context: Context, name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
