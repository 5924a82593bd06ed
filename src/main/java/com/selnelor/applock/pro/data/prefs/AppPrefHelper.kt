/*
 * Keeps app settings in a private SharedPreferences file, with one read/write property for each
 * key. Each getter reads the file on every access and falls back to a fixed default, so the class
 * caches nothing. Each setter saves with apply(), so the next getter sees the new value at once
 * while the disk write happens in the background.
 */
package com.selnelor.applock.pro.data.prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.utils.AppConstant

class AppPrefHelper(
    val context: Context,
    prefsName: String,
    val gson: Gson
) : PrefHelper {
    /**
     * The file name comes from the caller, and the DI module passes "AppLock".
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    companion object {
        const val NUMBER_OPEN_APP = "NUMBER_OPEN_APP"
        const val VALUE_TO_RATE = "VALUE_TO_RATE"
        const val ID_DEVELOPER = "ID_DEVELOPER"
        const val INTERVAL_SHOW_ADS = "INTERVAL_SHOW_ADS"
        const val LINK_NEW_APP = "LINK_NEW_APP"
        const val IS_RATED = "IS_RATED"
        const val OLD_USER = "OLD_USER"
        const val KEY_FIRST = "KEY_FIRST"
    }

    override var numberOpenApp: Int
        get() = sharedPreferences.getInt(NUMBER_OPEN_APP, 0)
        set(value) = sharedPreferences.edit().putInt(NUMBER_OPEN_APP, value).apply()
    /**
     * Reads as 2 until a value has been stored.
     */
    override var valueToRate: Int
        get() = sharedPreferences.getInt(VALUE_TO_RATE, 2)
        set(value) = sharedPreferences.edit().putInt(VALUE_TO_RATE, value).apply()
    override var idDeveloper: String
        get() {
            // The default argument covers only a missing key; a stored empty or blank string is
            // replaced by the resource below, so callers never get null or blank.
            var string =
                sharedPreferences.getString(ID_DEVELOPER, context.getString(R.string.id_develop))
            if (string.isNullOrBlank()) {
                string = context.getString(R.string.id_develop)
            }
            return string
        }
        set(value) = sharedPreferences.edit().putString(ID_DEVELOPER, value).apply()
    override var intervalShowAds: Int
        get() = sharedPreferences.getInt(INTERVAL_SHOW_ADS, AppConstant.INTERVAL_CLICK_ITEM_TO_SHOW_ADS)
        set(value) = sharedPreferences.edit().putInt(INTERVAL_SHOW_ADS, value).apply()
    override var linkNewApp: String
        get() {
            val string = sharedPreferences.getString(LINK_NEW_APP, "")
            // Null and blank values both come back as "", so a stored "  " reads as "".
            return if (string.isNullOrBlank()) "" else string
        }
        set(value) = sharedPreferences.edit().putString(LINK_NEW_APP, value).apply()

    override var isRated: Boolean
        get() = sharedPreferences.getBoolean(IS_RATED, false)
        set(value) = sharedPreferences.edit().putBoolean(IS_RATED, value).apply()

    override var oldUser: Boolean
        get() = sharedPreferences.getBoolean(OLD_USER, false)
        set(value) = sharedPreferences.edit().putBoolean(OLD_USER, value).apply()
}
