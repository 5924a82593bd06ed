package com.selnelor.applock.pro.service

import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import com.selnelor.applock.pro.ui.lock.LockScreenActivity
import com.selnelor.applock.pro.utils.MLPreferences

/**
 * Brings up the lock screen when an activity of a ticked app comes to the front, unless that app was
 * unlocked and no other app's activity has come to the front since.
 */
class LockAccessibilityService : AccessibilityService() {
    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        val packageName = event.packageName?.toString() ?: return
        if (packageName == this.packageName || packageName == unlockedPackage) return
        // Keyboards, the status bar and system dialogs are no activity of their package: they neither lock nor end an unlock.
        val activity = event.className?.toString() ?: return
        if (runCatching { packageManager.getActivityInfo(ComponentName(packageName, activity), 0) }.isFailure) return
        unlockedPackage = null
        if (!MLPreferences.getPrefsApps(this).getBoolean(packageName, false)) return
        if (MLPreferences.getPreferences(this).getString("locking_type", null).isNullOrEmpty()) return
        startActivity(Intent(this, LockScreenActivity::class.java)
            .putExtra(LockScreenActivity.EXTRA_PACKAGE, packageName)
            .putExtra(LockScreenActivity.EXTRA_ACTIVITY, activity)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    override fun onInterrupt() {}

    companion object {
        /** The app last unlocked on the lock screen, until another app's activity comes to the front. */
        var unlockedPackage: String? = null
    }
}
