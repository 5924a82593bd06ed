package com.selnelor.applock.pro.utils

import android.content.Intent
import android.content.pm.PackageManager

object KUtil {
    /** Request code that every onActivityResult checks for a newly created global pattern. */
    const val PATTERN_CODE = 48

    /** Request code for creating a pattern: 48 for the global one (index -1), then one per app. */
    fun getPatternCode(appIndex: Int): Int = PATTERN_CODE + appIndex + 1

    /** Packages of the installed home screens. */
    fun getLauncherPackages(pm: PackageManager): List<String> =
        pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)
            .map { it.activityInfo.packageName }
}
