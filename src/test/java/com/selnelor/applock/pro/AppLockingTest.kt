/*
 * Robolectric tests of the lock flow. LockAccessibilityService is fed window-state events, and the
 * intent it starts shows whether a lock screen was asked for. LockScreenActivity is driven through
 * its PinView and its fake-crash dialog. MainActivity's permission dialog is checked against the
 * accessibility setting.
 */
package com.selnelor.applock.pro

import android.app.Dialog
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.selnelor.applock.pro.service.LockAccessibilityService
import com.selnelor.applock.pro.ui.lock.LockScreenActivity
import com.selnelor.applock.pro.ui.lock.PinView
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.utils.DialogPermission
import com.selnelor.applock.pro.utils.MLPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class AppLockingTest : AppTestBase() {
    private val locked = "com.example.mail"

    private val keyboard = "com.example.keyboard"

    /**
     * Sends one window-state-changed event for the package and window class, then returns the next
     * started intent, or null when the service started nothing.
     */
    private fun windowOf(service: LockAccessibilityService, packageName: String, window: String = "$packageName.Main"): Intent? {
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            this.packageName = packageName
            className = window
        })
        return nextStarted()
    }

    /** A ticked app in front gets the lock screen; the right key lets it through until another app's activity comes up. */
    @Test
    fun tickedAppIsLockedUntilUnlocked() {
        setLock("pin", "1234")
        listOf(locked, "com.example.launcher").forEach { install(it, it) }
        // The keyboard package has no launcher activity.
        install(keyboard, "Keyboard", category = null)
        // An app is ticked by storing true under its package in the apps store.
        MLPreferences.getPrefsApps(app).edit().putBoolean(locked, true).apply()
        val service = Robolectric.setupService(LockAccessibilityService::class.java)
        // A window from an unticked app starts nothing.
        assertNull(windowOf(service, "com.example.launcher"))
        val lockIntent = windowOf(service, locked)!!
        assertEquals(LockScreenActivity::class.java.name, lockIntent.component!!.className)

        val lock = Robolectric.buildActivity(LockScreenActivity::class.java, lockIntent).setup().get()
        val pad = find<PinView>(lock.window.decorView)!!
        // A wrong key leaves the lock screen open. The right one finishes it.
        type(pad, "1111K")
        assertFalse(lock.isFinishing)
        type(pad, "1234K")
        assertTrue(lock.isFinishing)
        assertNull("still in front after the unlock", windowOf(service, locked))
        // A soft-input window counts neither as a lock trigger nor as leaving the unlocked app.
        assertNull(windowOf(service, keyboard, "android.inputmethodservice.SoftInputWindow"))
        assertNull("a keyboard window keeps the unlock", windowOf(service, locked))
        assertNull(windowOf(service, "com.example.launcher"))
        // Because the launcher came to the front in between, the ticked app is locked again on its
        // return.
        assertEquals(LockScreenActivity::class.java.name, windowOf(service, locked)!!.component!!.className)
    }

    /** In fake-crash mode the lock screen first says the app has stopped; OK goes home, a long press shows the lock. */
    @Test
    fun fakeCrashComesFirst() {
        setLock("pin", "1234")
        // la_mode in the settings store selects the fake-crash dialog.
        prefs.edit().putString("la_mode", "fake-crash").apply()
        val intent = Intent(app, LockScreenActivity::class.java).putExtra(LockScreenActivity.EXTRA_PACKAGE, locked)
        Robolectric.buildActivity(LockScreenActivity::class.java, intent).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!
        // The message is filled with the package name passed as EXTRA_PACKAGE.
        assertEquals(app.getString(R.string.fake_crash_message, locked), message.text.toString())
        // A long press on the message dismisses the dialog and leaves the lock screen behind it.
        message.performLongClick()
        assertFalse(dialog.isShowing)

        // A second activity brings up a fresh dialog, used to test the OK path.
        val second = Robolectric.buildActivity(LockScreenActivity::class.java, intent).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
        // OK starts a home intent and finishes the lock screen.
        assertEquals(Intent.CATEGORY_HOME, nextStarted()!!.categories.single())
        assertTrue(second.isFinishing)
    }

    /** The main screen asks for the accessibility service while it is off, and not once it is on. */
    @Test
    fun permissionDialogFollowsAccessibility() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(ShadowDialog.getShownDialogs().any { it is DialogPermission && it.isShowing })
        // The reset clears the list of shown dialogs, so the second check sees only the new
        // activity's dialogs.
        ShadowDialog.reset()
        enableAccessibility()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(ShadowDialog.getShownDialogs().any { it is DialogPermission })
    }
}
