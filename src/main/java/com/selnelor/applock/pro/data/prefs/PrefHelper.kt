/*
 * Declares the settings contract that AppPrefHelper backs with SharedPreferences.
 */
package com.selnelor.applock.pro.data.prefs

interface PrefHelper {
    var numberOpenApp: Int
    var valueToRate: Int
    var idDeveloper: String
    var intervalShowAds: Int
    var linkNewApp: String
    var isRated: Boolean
    var oldUser: Boolean
}
