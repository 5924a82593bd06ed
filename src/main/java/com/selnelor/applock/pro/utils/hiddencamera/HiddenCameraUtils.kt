package com.selnelor.applock.pro.utils.hiddencamera

import android.content.Context
import android.os.Build
import android.provider.Settings

object HiddenCameraUtils {
    /** Whether the app may draw over other apps; always granted before Android 6. */
    @JvmStatic
    fun canOverDrawOtherApps(context: Context?): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}
