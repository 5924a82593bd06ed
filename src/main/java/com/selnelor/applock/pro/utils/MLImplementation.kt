/*
 * Reads the secure setting that lists enabled accessibility services as colon-separated flattened
 * component names. If the setting is unset, the service counts as disabled.
 */
package com.selnelor.applock.pro.utils

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import com.selnelor.applock.pro.service.LockAccessibilityService

object MLImplementation {
    /** True when this app's accessibility service is enabled in the system settings. */
    @JvmStatic
    fun isAccessibility(context: Context): Boolean {
        val service = ComponentName(context, LockAccessibilityService::class.java)
        val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?: return false
        // Comparing parsed ComponentNames also matches the short form with a leading dot before
        // the class name.
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == service }
    }
}
